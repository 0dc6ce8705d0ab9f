/*
 * Screen that signs up a member through one of three paths, a local form, a Google account or a
 * Facebook account, each ending in the same background POST to "mbreg" appended to the stored
 * "url_service" preference. The static TAG_REGISTER is set at the start of each path and later
 * read inside registerproccess to choose which JSON payload to build. The form path copies fields
 * in getformvalue, checks them in validform, then starts the task. The Google and Facebook paths
 * first collect name and email from the provider's result, routed back through onActivityResult.
 * On a success reply the decoded member record is saved into the "BookingSetting" preferences and
 * HomeActivity is started; otherwise the returned or error message is shown in a dialog.
 */
package com.jalvotra.hotel;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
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
import com.jalvotra.hotel.util.Validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static, so one value is shared by every instance of this activity; each sign-up path
     * overwrites it before starting registerproccess, and doInBackground reads it at run time, so
     * it must be set before execute is called. Any value other than "normal" or "facebook" falls
     * to the Google payload.
     */
    static private String TAG_REGISTER="normal";

    /**
     * Preferences file "BookingSetting", opened in initform; supplies the service URL and "keyid"
     * and receives the member record after a successful registration.
     */
    SharedPreferences SP;
    String DEBUG_TAG;
    MessageDialog msg;

    Button btnregister;
    EditText etNama;
    EditText etNotelp;
    EditText etEmail;
    EditText etBirthday;
    EditText etKota;
    EditText etPassword;
    EditText etKonfpassword;
    Spinner spGender;

    CallbackManager callbackManager;
    /**
     * Date shown when the birthday picker opens; set to today in initform and replaced by each
     * picked date, with mMonth zero-based as Calendar and DatePicker use it.
     */
    int mYear,mMonth,mDay;
    /**
     * Maps the zero-based month index to a two-digit month, so index 0 gives "01" and index 11
     * gives "12".
     */
    private String[] arrMonthNum={"01","02","03","04","05","06","07","08","09","10","11","12"};

    /**
     * Entry 0 acts as a hint row: the adapter in initform draws it grey and disables it in the
     * drop-down.
     */
    private String[] genders={"Gender","L","P"};

    /**
     * Snapshot of the form taken by getformvalue; validform and createdatapost read these, so they
     * are current only after getformvalue runs.
     */
    String nama,notelp,email,birthday,kota,password,konfpassword,gender;

    //google
    private static final int RC_SIGN_IN = 9001;
    private static final String TAG = "GoogleSignInActivity";
    private GoogleSignInOptions gso;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Filled by handleSignInResult from the Google account; createdatapostgmail sends only the
     * display name and email.
     */
    String userId,displayedUsername,userProfilePhoto,userEmail;
    /**
     * Filled by getUserDetails from the Graph reply; createdatapostfacebook sends only the name
     * and email.
     */
    String idfb,namefb,emailfb,picturefb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Window window = this.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(getApplication().getResources().getColor(R.color.textColorPrimary));

        // Both the options and the client come from the application object; the client is
        // disconnected in onStop.
        gso = ((MyApplication)getApplication()).getGoogleSignInOptions();
        mGoogleApiClient = ((MyApplication)getApplication()).getGoogleApiClient(this, this);

        // Must exist before regwithfb registers its callback and before onActivityResult forwards
        // non-Google results to it.
        callbackManager = CallbackManager.Factory.create();

        initform();
        initvalidasi();

        etBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 1 is the only id onCreateDialog handles; the activity builds the dialog on
                // the first showDialog for an id and reuses it on later calls.
                showDialog(1);
                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etBirthday.getWindowToken(), 0);
            }
        });

        btnregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset here so an earlier Google or Facebook attempt does not change which JSON
                // the task sends.
                TAG_REGISTER="normal";
                // Must run before validform, which compares the password and confirmation strings
                // copied here.
                getformvalue();
                if(validform()){
                    // With no stored "url_service" the URL is just "mbreg".
                    String reqLoginUrl = SP.getString("url_service", "")+"mbreg";
                    new registerproccess().execute(reqLoginUrl);
                }
            }
        });

        findViewById(R.id.regwithgmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the sign-in intent so the task started from handleSignInResult builds
                // the Google payload.
                TAG_REGISTER="google";
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
    }

    void initform(){
        DEBUG_TAG="RegisterActivity";
        msg=new MessageDialog();
        SP=getSharedPreferences("BookingSetting", MODE_PRIVATE);

        etNama=(EditText)findViewById(R.id.reg_nama);
        etNotelp=(EditText)findViewById(R.id.reg_notelp);
        etEmail=(EditText)findViewById(R.id.reg_email);
        etBirthday=(EditText)findViewById(R.id.reg_tgllahir);
        etKota=(EditText)findViewById(R.id.reg_kota);
        etPassword=(EditText)findViewById(R.id.reg_pass);
        etKonfpassword=(EditText)findViewById(R.id.reg_confpass);
        spGender=(Spinner)findViewById(R.id.reg_gender);
        btnregister=(Button)findViewById(R.id.btnregistermember);

        // Seeds the picker with today's date so the first opening shows the current day.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // No input type means no soft keyboard, so the birthday can only be filled through the
        // date picker.
        etBirthday.setInputType(InputType.TYPE_NULL);
        etBirthday.setTextIsSelectable(true);

        List<String> list = new ArrayList<String>(Arrays.asList(genders));

        // Overrides both drop-down colouring and isEnabled so the first entry behaves as a
        // non-selectable hint while the rest display in black.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.list_gender_item, list){

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Returning false for position 0 keeps the hint row from being picked from the
                // list.
                if (position == 0){
                    return false;
                }
                else{
                    return true;
                }
            }

        };

        dataAdapter.setDropDownViewResource(R.layout.list_gender_item);
        // attaching data adapter to spinner
        spGender.setAdapter(dataAdapter);
    }

    /**
     * Re-runs Validation.hasText on the name and phone after every edit; the returned boolean is
     * dropped, so nothing here blocks typing.
     */
    void initvalidasi(){
        etNama.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Validation.hasText(etNama);
            }
        });

        etNotelp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Validation.hasText(etNotelp);
            }
        });
    }

    void getformvalue(){
        nama=etNama.getText().toString();
        notelp=etNotelp.getText().toString();
        email=etEmail.getText().toString();
        birthday=etBirthday.getText().toString();
        kota=etKota.getText().toString();
        password=etPassword.getText().toString();
        konfpassword=etKonfpassword.getText().toString();
        gender=spGender.getSelectedItem().toString();
    }

    /**
     * Every check runs even after one fails, with no early exit, so each field is checked on every
     * press. The password comparison happens only when all field checks pass, and it uses the
     * strings from getformvalue rather than the views.
     */
    private boolean validform() {
        boolean valid = true;
        if (!Validation.hasText(etNama)) valid = false;
        if (!Validation.hasText(etNotelp)) valid = false;
        if (!Validation.hasText(etEmail)) valid = false;
        if (!Validation.hasText(etBirthday)) valid = false;
        if (!Validation.hasText(etKota)) valid = false;
        if (!Validation.hasText(etPassword)) valid = false;
        if (!Validation.hasText(etKonfpassword)) valid = false;

        if (!Validation.isEmailAddress(etEmail, true)) valid = false;

        if (!Validation.isPhoneNumber(etNotelp, true)) valid = false;

        if (!Validation.minLength(etPassword, 5)) valid = false;

        if(valid){
            // For example "secret1" against "secret2" fails here and shows the toast even though
            // both passed the length check.
            if(!password.equals(konfpassword)){
                valid = false;
                Toast.makeText(this,"Password and Confirm Password must same" , Toast.LENGTH_LONG).show();
            }
        }

        return valid;
    }

    /**
     * Stores the picked date so later openings start from it, then writes it as day/month/year
     * with a two-digit day and month.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener1 =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    mYear=year;
                    mMonth=monthOfYear;
                    mDay=dayOfMonth;

                    // For dayOfMonth 5 and monthOfYear 2 this gives "05/03/" followed by the
                    // four-digit year; arrMonthNum entries are already two characters, so LPad
                    // leaves them as they are.
                    String data = LPad(""+mDay,"0",2)+"/"+LPad(arrMonthNum[mMonth],"0",2)+"/"+mYear;
                    etBirthday.setText(data);
                }
            };

    /**
     * Returns null for any id other than 1.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                // Built from the stored date; since the activity reuses the dialog for later
                // showDialog calls, this runs only on the first opening.
                return new DatePickerDialog(this, mDateSetListener1, mYear, mMonth, mDay);
            default:
                break;
        }
        return null;
    }

    /**
     * Prepends s once for each character input is short of max: "5" with "0" and 2 becomes "05",
     * while "12" or any longer input comes back unchanged. s is added whole, so a two-character s
     * doubles the added width.
     */
    private String LPad(String input, String s, int max )
    {
        int count = input.length();
        for (int i = count; i<max; i++ ) {
            input = s+input;
        }
        return input;
    }

    /**
     * Builds the form payload from the snapshot fields; on any exception it prints the trace and
     * returns an empty string, which the task still hashes and posts.
     */
    private String createdatapost(){
        try{
            JSONObject jdata=new JSONObject();
            jdata.put("nama", nama);
            jdata.put("notelp", notelp);
            jdata.put("email", email);
            jdata.put("gender", gender);
            jdata.put("tgl_lahir", birthday);
            jdata.put("kota", kota);
            jdata.put("pass", password);
            return jdata.toString();
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Takes a View so it can serve as a click handler. Login is started before the callback is
     * registered; that works because the result only arrives later through onActivityResult, which
     * hands it to callbackManager.
     */
    public void regwithfb(View v) {

        TAG_REGISTER="facebook";
        LoginManager.getInstance().logInWithReadPermissions(RegisterActivity.this, Arrays.asList("email"));
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Only success goes on; cancel and error end the flow with no message to
                        // the user.
                        getUserDetails(loginResult);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Only the Google request code is decoded here; every other result, including the
            // Facebook login, goes to callbackManager.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On failure nothing beyond the log line happens, so the user stays on the form with no
     * message. On success the account's name and email are stored and the same registration task
     * as the form path is started, with TAG_REGISTER already "google".
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, register with the Google account data.
            final GoogleSignInAccount acct = result.getSignInAccount();


            userId= acct.getId();
            displayedUsername=acct.getDisplayName();

            userEmail=acct.getEmail();

            String reqLoginUrl = SP.getString("url_service", "")+"mbreg";
            new registerproccess().execute(reqLoginUrl);
        }
    }

    /**
     * Unlike the form payload it carries no password, phone or birthday, only name, email and the
     * fixed "account" and "type" values; a JSON error yields an empty string.
     */
    private String createdatapostgmail(){
        try{
            JSONObject jdata=new JSONObject();
            jdata.put("nama", displayedUsername);
            jdata.put("email", userEmail);
            jdata.put("account", "google");
            jdata.put("type", "register");
            return jdata.toString();
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same shape as the Google payload, with "facebook" as the account value and the name and
     * email from getUserDetails.
     */
    private String createdatapostfacebook(){
        try{
            JSONObject jdata=new JSONObject();
            jdata.put("nama", namefb);
            jdata.put("email", emailfb);
            jdata.put("account", "facebook");
            jdata.put("type", "register");
            return jdata.toString();
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /*****
     * StopConnecting GoogleApiClient When the activity stops
     *****************************************************************/
    @Override
    protected void onStop() {
        // Disconnects the client taken from the application object each time the activity stops.
        mGoogleApiClient.disconnect();
        super.onStop();

    }

    /**
     * Asks the Graph API for id, name, email and a 120 by 120 picture, then starts registration
     * once the reply is parsed. Each getString throws JSONException when its key is absent, for
     * instance when no email comes back, and the catch then only prints the trace, so no
     * registration is sent.
     */
    protected void getUserDetails(LoginResult loginResult){
        GraphRequest data_request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json_object, GraphResponse response) {

                        try {
                            // user id
                            idfb=json_object.getString("id");

                            // nama
                            namefb=json_object.getString("name");

                            // email
                            emailfb=json_object.getString("email");

                            // picture
                            JSONObject data=json_object.getJSONObject("picture").getJSONObject("data");
                            picturefb=data.getString("url");

                            // TAG_REGISTER was set to "facebook" in regwithfb, so the task builds
                            // the Facebook payload.
                            String reqLoginUrl = SP.getString("url_service", "")+"mbreg";
                            new registerproccess().execute(reqLoginUrl);


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                });

        Bundle permission_param = new Bundle();
        // This fields list decides which keys the reply holds; the parsing above expects each of
        // them.
        permission_param.putString("fields", "id,name,email,picture.width(120).height(120)");
        data_request.setParameters(permission_param);
        data_request.executeAsync();

    }

    /**
     * Three-stage call: onPreExecute shows a blocking progress dialog, doInBackground builds and
     * sends the payload off the main thread, and onPostExecute handles the reply back on the main
     * thread. Each caller creates a new instance, as an AsyncTask runs only once per object.
     */
    private class registerproccess extends AsyncTask<String, String, String> {
        private String strResponse="";
        private JSONObject jdata=null;
        private JSONObject jrespon;
        /**
         * Created when the task object is constructed, which here is always on the main thread
         * just before execute.
         */
        ProgressDialog pDialog = new ProgressDialog(RegisterActivity.this);
        /**
         * Same preferences file as the activity's SP; this copy supplies the key for hashing and
         * parsing.
         */
        SharedPreferences sp=getSharedPreferences("BookingSetting", MODE_PRIVATE);

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Please wait...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so it stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String datapost="";
                if(TAG_REGISTER.equals("normal")){
                    datapost=createdatapost();
                }else if(TAG_REGISTER.equals("facebook")){
                    datapost=createdatapostfacebook();
                }else {
                    datapost=createdatapostgmail();
                }
                DataEncryption DE =new DataEncryption();
                // The payload goes to DataEncryption.hashData with "keyid" and the URL-safe,
                // unwrapped Base64 form of that key's bytes; parseData in onPostExecute is given
                // the same pair.
                String hashpost = DE.hashData(datapost,sp.getString("keyid",""), Base64.encodeToString(sp.getString("keyid","").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
                Log.i("hashdatapost",hashpost);

                // Two form fields: the plain "keyid" and the processed payload as "data".
                List<NameValuePair> params = new ArrayList<>(2);
                params.add(new BasicNameValuePair("keyid", SP.getString("keyid","")));
                params.add(new BasicNameValuePair("data", hashpost));

                strResponse = MyWebService.callHttpRequestGeneral(strings[0], "POST", params);

            } catch (Exception err) {
                err.printStackTrace();
                // Turns any failure into a reply with a non-success status, so onPostExecute shows
                // the error text through its normal failure branch; JSONObject.quote escapes the
                // message so the string stays valid JSON.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(err.toString()) + "}";
            }
            return strResponse;
        }

        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            // Dismissed first so the dialog is gone whichever branch follows.
            pDialog.dismiss();
            try {
                jrespon = new JSONObject(string);
                // Only an exact "success" status goes on; anything else, including "exception",
                // shows the "msg" text in a dialog.
                if (jrespon.getString("status").equals("success")) {

                    //Parsing response data
                    DataEncryption DE = new DataEncryption();
                    // On success "msg" is decoded with the same key pair used for hashData, and
                    // the result must be a JSON object holding every member key read below.
                    String data = DE.parseData(jrespon.getString("msg"), sp.getString("keyid", ""), Base64.encodeToString(sp.getString("keyid", "").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                    jdata = new JSONObject(data);
                    Log.i("parseData", data);

                    //save data
                    SharedPreferences.Editor edit = SP.edit();
                    // Each getString in this run throws JSONException on a missing key before
                    // apply is reached, so a partial record is never saved and the catch shows
                    // "Cannot parse data from server".
                    edit.putString("memberlogin", "true");
                    edit.putString("memberid", jdata.getString("id_member"));
                    edit.putString("membername", jdata.getString("nama_member"));
                    edit.putString("memberemail", jdata.getString("email_member"));
                    edit.putString("memberphone", jdata.getString("notelp_member"));
                    edit.putString("membergender", jdata.getString("gender_member"));
                    edit.putString("membercity", jdata.getString("kota_member"));
                    edit.putString("memberpoint", jdata.getString("poin_member"));
                    edit.putString("memberlevel", jdata.getString("level_member"));
                    edit.putString("membercardno", jdata.getString("no_kartu"));
                    edit.putString("memberphoto", jdata.getString("foto_member"));
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so HomeActivity can read the values straight away.
                    edit.apply();

                    // A "new" status inside the decoded record gets the check-your-email toast;
                    // any other status gets the already-registered toast, and both go on to
                    // HomeActivity.
                    if(jdata.getString("status").equals("new")){
                        Toast.makeText(RegisterActivity.this,"Register Success, please check register e-mail" , Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(RegisterActivity.this,"You Have Registered, Login Success" , Toast.LENGTH_LONG).show();
                    }

                    // This activity is not finished, so Back from HomeActivity returns to the
                    // form.
                    Intent i=new Intent(RegisterActivity.this, HomeActivity.class);
                    startActivity(i);

                } else {
                    msg.MessageDialog(RegisterActivity.this,getResources().getString(R.string.app_name),jrespon.getString("msg"));
                }
            } catch (JSONException err) {
                Log.d(DEBUG_TAG, "JSONException : "+err.toString());
                msg.MessageDialog(RegisterActivity.this,getResources().getString(R.string.app_name),"Cannot parse data from server");
            } catch (NullPointerException err) {
                // Any NullPointerException while handling the reply is logged and reported as
                // "Cannot get data from server".
                Log.d(DEBUG_TAG, "NullPointerException : "+err.toString());
                msg.MessageDialog(RegisterActivity.this,getResources().getString(R.string.app_name),"Cannot get data from server");
            }
        }
    }
}
