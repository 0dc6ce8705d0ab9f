/*
 * Signs a hotel member in by one of three routes (username and password, Google sign-in, or
 * Facebook login) and funnels each into the same background POST to the stored service URL plus
 * "mblg". The static TAG_LOGIN field, set by whichever route starts, tells the background task
 * which JSON payload to build from the fields that route filled in. The payload goes through
 * DataEncryption with the stored keyid before posting. A successful reply is run through
 * DataEncryption the same way, copied into preferences, and HomeActivity is started. On create and
 * on every resume, a stored memberlogin of "true" skips this screen entirely.
 */
package com.jalvotra.hotel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalvotra.hotel.util.DataEncryption;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyApplication;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.animationView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    CallbackManager callbackManager;
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from results
     * meant for the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient mGoogleApiClient;
    private static final String TAG = "GoogleSignInActivity";
    private GoogleSignInOptions gso;

    String username, password;
    /**
     * Static, so it is shared by every instance and keeps its last value. Each login route must
     * set it before starting loginproccess, because doInBackground reads it to pick the payload.
     * Any value other than "normal" or "facebook" yields the Google payload.
     */
    private static String TAG_LOGIN = "normal";
    private MessageDialog msg;
    private AVLoadingIndicatorView loading;
    String DEBUG_TAG;
    SharedPreferences SP;
    /**
     * The Google and Facebook routes fill these in, and createdatapostgmail and
     * createdatapostfacebook read them; only the name and email of each are sent.
     */
    String idfb,namefb,emailfb,picturefb, idgmail, namegmail, emailgmail, photogmail;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getApplication().getResources().getColor(R.color.textColorPrimary));

        // Both Google objects come from the application object, so sign-in configuration is
        // shared. This activity is passed as the failure listener, which is why it implements
        // OnConnectionFailedListener.
        gso=((MyApplication)getApplication()).getGoogleSignInOptions();
        mGoogleApiClient=((MyApplication)getApplication()).getGoogleApiClient(this,this);


        //initial facebook
        callbackManager = CallbackManager.Factory.create();


        ActivityCompat.requestPermissions(LoginActivity.this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE},1);

        // If the permission is still not granted and no rationale is due, it is requested again
        // with the same request code 1. When a rationale is due, nothing is shown.
        if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            } else {
                ActivityCompat.requestPermissions(LoginActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            }
        }

        // Runs before any view setup. If a member is already logged in, it starts HomeActivity and
        // calls finish, but the rest of onCreate still runs because finish does not end this
        // method.
        initdata();

        final EditText etUser = (EditText) findViewById(R.id.input_email_member);
        final EditText etPass = (EditText) findViewById(R.id.input_pass_member);

        ImageView image=(ImageView)findViewById(R.id.imgLogo);
        LinearLayout lylogin=(LinearLayout)findViewById(R.id.formlogin);
        animationView anim=new animationView();
        anim.animationFade(image);
        anim.animationDown(lylogin);

        TextView forgotPass = (TextView)findViewById(R.id.forgotPass);
        forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(i);
                Animatoo.animateZoom(LoginActivity.this);
            }
        });
        TextView txReg1= (TextView)findViewById(R.id.txregister);
        txReg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(i);
            }
        });

        Button loginMember = (Button)findViewById(R.id.btnloginmember);
        loginMember.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Resets the shared route flag, since an earlier Google or Facebook attempt may
                // have left it set.
                TAG_LOGIN ="normal";
                username = etUser.getText().toString();
                password = etPass.getText().toString();

                Log.i("text", "username: " + username);

                // Both fields must be non-empty. Whitespace-only input passes this check and is
                // sent as typed.
                if (!username.equals("") && !password.equals("")) {

                    // The endpoint is the stored base URL with "mblg" appended; the Google and
                    // Facebook routes post to the same one.
                    String url =SP.getString("url_service", "")+"mblg";
                    new loginproccess().execute(url);



                } else {
                    msg.MessageDialog(LoginActivity.this, getResources().getString(R.string.app_name), "E-mail or Password cannot empty" );
                }

            }
        });

        Button loginGmail = (Button)findViewById(R.id.loginwithgmail);
        loginGmail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                TAG_LOGIN ="google";
                // The result comes back through onActivityResult with RC_SIGN_IN.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);

            }
        });
    }

    /**
     * The View parameter matches the signature Android requires of a layout onClick handler. The
     * callback is registered on the shared callbackManager, which only receives the login result
     * when onActivityResult forwards it. A cancelled or failed login does nothing here.
     */
    public void loginwithfb(View view){
        TAG_LOGIN ="facebook";
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                //Cuando el login es correcto
                getUserDetails(loginResult);
            }
            @Override
            public void onCancel() {
                //Cuando el usuario cancela el login
            }
            @Override
            public void onError(FacebookException error) {
                //Cuando se produce algun error
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RC_SIGN_IN is treated as Google. Every other request code is handed to the Facebook
        // callback manager, which dispatches to the callback registered in loginwithfb.
        if(requestCode==RC_SIGN_IN){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);

        }else{
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Only a successful result continues; a failed or cancelled Google sign-in is logged and
     * otherwise ignored. On success the account id, name and email are stored, and the shared
     * login task is started.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {

            GoogleSignInAccount acct = result.getSignInAccount();

            idgmail=acct.getId();
            namegmail=acct.getDisplayName();
            emailgmail=acct.getEmail();
            String url = SP.getString("url_service", "")+"mblg";
            new loginproccess().execute(url);


        }
    }

    /**
     * Builds the Google login payload. JSONObject.put removes a key whose value is null, so an
     * account without a display name sends no "nama" entry. Any exception yields an empty string,
     * which is then used as the payload.
     */
    private String createdatapostgmail(){
        try {
            JSONObject jsob = new JSONObject();

            jsob.put("nama", namegmail);
            jsob.put("email", emailgmail);
            jsob.put("account", "google");
            jsob.put("type", "login");

            return jsob.toString();

        }catch(Exception e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Same shape as the Google payload, with account set to "facebook" and the name and email
     * filled by getUserDetails.
     */
    private String createdatapostfacebook(){
        try {
            JSONObject jsob = new JSONObject();

            jsob.put("nama", namefb);
            jsob.put("email", emailfb);
            jsob.put("account", "facebook");
            jsob.put("type", "login");

            return jsob.toString();

        }catch(Exception e){
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onStop() {
        // Disconnects the Google client whenever this screen stops.
        mGoogleApiClient.disconnect();
        super.onStop();
    }
    /**
     * Asks the Graph API for the current user's id, name, email and picture, and starts the shared
     * login task once the answer arrives.
     */
    protected void getUserDetails(LoginResult loginResult){
        GraphRequest data_request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json_object, GraphResponse response) {
                        try{
                            idfb=json_object.getString("id");
                            namefb=json_object.getString("name");
                            // JSONObject.getString throws when a key is absent, so an account that
                            // does not share an email drops into the catch below before any
                            // request is sent.
                            emailfb=json_object.getString("email");
                            picturefb=json_object.getJSONObject("picture").getJSONObject("data").getString("url");

                            String url = SP.getString("url_service", "")+"mblg";
                            new loginproccess().execute(url);

                        }catch (JSONException err){
                            err.printStackTrace();
                            // Signs the user out of Facebook and clears the current access token
                            // before asking them to try another account.
                            FacebookSdk.sdkInitialize(getApplicationContext());
                            LoginManager.getInstance().logOut();
                            AccessToken.setCurrentAccessToken(null);
                            LoginManager.getInstance().logOut();
                            msg.MessageDialog(LoginActivity.this, getResources().getString(R.string.app_name), "Facebook account no have Email, Please try other account" );
                        }
                    }
                });
        // Facebook Email address
        Bundle parameters = new Bundle();
        // The fields parameter limits the response to these values. The picture is requested at
        // 120 by 120, and its URL is read from picture.data.url.
        parameters.putString("fields", "id,name,email,picture.width(120).height(120)");
        data_request.setParameters(parameters);
        data_request.executeAsync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initdata runs again here, so a login that completed while this screen was in the back
        // stack sends the user straight to HomeActivity.
        AppEventsLogger.activateApp(this.getApplication());
        initdata();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this.getApplication());
    }


    /**
     * Recreates the dialog helper and reopens the BookingSetting preferences, then checks the
     * memberlogin flag written by loginproccess. Only the exact string "true" counts; any other
     * value leaves the user on this screen.
     */
    void initdata(){

        DEBUG_TAG = "LoginActivity";
        msg = new MessageDialog();
        SP=getSharedPreferences("BookingSetting", MODE_PRIVATE);
        if (SP.getString("memberlogin", "").equals("true")) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            Animatoo.animateZoom(LoginActivity.this);
            finish();
        }
    }

    public void displayRegForm(View view){
        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
    }

    /**
     * Runs one login request: onPreExecute shows the spinner, doInBackground builds and posts the
     * payload, and onPostExecute parses the reply, stores the member data and moves on. Each
     * attempt creates a new instance, as an AsyncTask can be executed only once.
     */
    private class loginproccess extends AsyncTask<String, String, String>{

        String strResponse = "";
        JSONObject jrespon;
        /**
         * Opens the same BookingSetting file as the outer SP, so keyid read through either one is
         * the same value.
         */
        SharedPreferences sp = getSharedPreferences("BookingSetting", MODE_PRIVATE);
        JSONObject jdata=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            loading.setVisibility(View.VISIBLE);
            loading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                String hashData="";
                String dataPost="";

                // The payload depends on the route flag. The normal route sends username, password
                // and an empty level; facebook and any other value use the builders above.
                if(TAG_LOGIN.equals("normal")) {
                    JSONObject normal = new JSONObject();
                    normal.put("username", username);
                    normal.put("password", password);
                    normal.put("level", "");
                    dataPost = normal.toString();
                } else if (TAG_LOGIN.equals("facebook")) {
                    dataPost = createdatapostfacebook();
                }else {
                    dataPost = createdatapostgmail();
                }
                DataEncryption crypt = new DataEncryption();
                // Both the key and its URL-safe, unwrapped Base64 form come from the stored keyid,
                // and onPostExecute passes the same pair to parseData.
                hashData = crypt.hashData(dataPost, sp.getString("keyid", ""), Base64.encodeToString(sp.getString("keyid", "").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                Log.i("hashdatapost",hashData);

                // The POST carries two form fields: the plain keyid and the processed payload.
                List<NameValuePair> lstdata = new ArrayList<NameValuePair>(2);
                lstdata.add(new BasicNameValuePair("keyid", SP.getString("keyid", "")));
                lstdata.add(new BasicNameValuePair("data", hashData));

                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", lstdata);

            }catch(Exception e){
                e.printStackTrace();
                // Any failure becomes a JSON reply with status "exception" and the quoted error
                // text as msg. onPostExecute then shows it through its non-success branch instead
                // of failing to parse.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }

            return strResponse;
        }//end on InBackground

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {

                jrespon = new JSONObject(s);

                // Only a status of exactly "success" proceeds. Any other status, including the
                // exception reply built above, shows msg in a dialog.
                if(jrespon.getString("status").equals("success")){

                    //parse JSON

                    String dataparsing="";
                    DataEncryption crypt = new DataEncryption();
                    // The msg of a successful reply is itself run through parseData with the keyid
                    // pair. It must yield a JSON object holding every member field read below.
                    dataparsing = crypt.parseData(jrespon.getString("msg"), sp.getString("keyid", ""), Base64.encodeToString(sp.getString("keyid", "").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                    jdata=new JSONObject(dataparsing);
                    Log.i("parseData",dataparsing);

                    //insert to SharePreferenced
                    SharedPreferences.Editor ed = SP.edit();
                    // Every getString below throws if its key is missing. Because apply runs last,
                    // a missing field stores nothing and falls through to the parse-error dialog.
                    ed.putString("memberlogin", "true");
                    ed.putString("memberid",jdata.getString("id_member"));
                    ed.putString("membername",jdata.getString("nama_member"));
                    ed.putString("memberemail",jdata.getString("email_member"));
                    ed.putString("memberphone",jdata.getString("notelp_member"));
                    ed.putString("membergender",jdata.getString("gender_member"));
                    ed.putString("membercity",jdata.getString("kota_member"));
                    ed.putString("memberpoint",jdata.getString("poin_member"));
                    ed.putString("memberlevel",jdata.getString("level_member"));
                    ed.putString("membercardno",jdata.getString("no_kartu"));
                    ed.putString("memberphoto",jdata.getString("foto_member"));
                    ed.apply();

                    loading.hide();
                    // A decoded status of "new" only changes the toast. Both branches open
                    // HomeActivity, and this activity stays in the back stack.
                    if(jdata.getString("status").equals("new")){
                        Toast.makeText(LoginActivity.this, "Register Success, please check register e-mail", Toast.LENGTH_LONG).show();
                        loading.hide();
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                    }else{
                        Toast.makeText(LoginActivity.this, "Login Success", Toast.LENGTH_LONG).show();
                        loading.hide();
                        LoginActivity.this.startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                    }

                }else{
                    msg.MessageDialog(LoginActivity.this, getResources().getString(R.string.app_name), jrespon.getString("msg")  );
                    loading.hide();
                }

            }catch (JSONException e){
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(LoginActivity.this, getResources().getString(R.string.app_name), "Cannot parse data from server" );
                loading.hide();
            }catch (NullPointerException e){
                Log.d(DEBUG_TAG, "NullPointerException : "+e.toString());
                msg.MessageDialog(LoginActivity.this, getResources().getString(R.string.app_name), "Cannot get data from server" );
                loading.hide();
            }
        }

    }
}
