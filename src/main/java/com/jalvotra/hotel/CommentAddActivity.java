/*
 * Lets a member post a comment, first requiring sign-in or registration when the "memberlogin"
 * value in the "BookingSetting" preferences is empty or "false". The three layouts fkomentar,
 * flogin and fdaftar are switched so that one shows at a time, both from onCreate and from the
 * click handlers. Each button handler builds a URL from the stored "url_service" plus a suffix and
 * starts one of three AsyncTasks. Each task POSTs form pairs off the UI thread, then parses a JSON
 * reply with a "status" field on the UI thread. A successful login or registration writes member
 * fields to SP and shows the comment form, while a successful comment returns to CommentActivity.
 */
package com.jalvotra.hotel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;
import com.jalvotra.hotel.util.Validation;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAddActivity extends AppCompatActivity {
    private Button btRating;
    private AppCompatRatingBar ratingBar;
    private TextView tvRating;

    /**
     * Preferences "BookingSetting": read for url_service, keyid, memberid and memberemail, and
     * written by dologin and doregister on success.
     */
    SharedPreferences SP;
    private TransparentProgressDialog progress;
    /**
     * Assigned and shown only in docomment.onPreExecute, and hidden in every branch of its
     * onPostExecute.
     */
    private AVLoadingIndicatorView loading;
    MessageDialog msg;
    private static final String DEBUG_TAG = "CommentAddActivity";
    /**
     * Registration email field, kept as a field because checkValidation and the TextWatcher below
     * both read it.
     */
    EditText email;
    /**
     * Comment, login and registration forms; every visibility switch in this class leaves exactly
     * one of them VISIBLE.
     */
    LinearLayout fkomentar,flogin,fdaftar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_add);

        ActionBar ab = getSupportActionBar();
        // A TextView is used as the action bar's custom view so the title gets its own colour,
        // size and bold typeface.
        TextView textView = new TextView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        textView.setLayoutParams(layoutParams);
        textView.setText("Write a Comment");
        textView.setTextColor(getResources().getColor(R.color.headingtextcolor));
        textView.setTextSize(13);
        textView.setTypeface(null, Typeface.BOLD);

        // setDisplayOptions replaces all flags with only DISPLAY_SHOW_CUSTOM, so the home and up
        // options must be enabled after this call, not before it.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(textView);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);
        msg = new MessageDialog();
        email = (EditText) this.findViewById(R.id.regemail);
        fkomentar = (LinearLayout) this.findViewById(R.id.formkomentar);
        flogin = (LinearLayout) this.findViewById(R.id.formlogin);
        fdaftar = (LinearLayout) this.findViewById(R.id.formdaftar);

        // The empty default covers a key that was never written, and it is treated the same as
        // "false".
        String memberlogin = SP.getString("memberlogin", "");


        if ((memberlogin.equals("")) || (memberlogin.equals("false"))) {
            fkomentar.setVisibility(View.GONE);
            flogin.setVisibility(View.VISIBLE);
            fdaftar.setVisibility(View.GONE);
        } else {
            // A member is already signed in, so the comment form is pre-filled with the stored
            // email.
            EditText username = (EditText) this.findViewById(R.id.komenemail);
            String ememaildb = SP.getString("memberemail", "");
            username.setText(ememaildb);
            fkomentar.setVisibility(View.VISIBLE);
            flogin.setVisibility(View.GONE);
            fdaftar.setVisibility(View.GONE);
        }


        // These two links only swap the visible form and make no network call.
        TextView link_daftar = (TextView) this.findViewById(R.id.linkdaftar);
        link_daftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fkomentar.setVisibility(View.GONE);
                flogin.setVisibility(View.GONE);
                fdaftar.setVisibility(View.VISIBLE);
            }
        });

        TextView link_login = (TextView) this.findViewById(R.id.linklogin);
        link_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fkomentar.setVisibility(View.GONE);
                flogin.setVisibility(View.VISIBLE);
                fdaftar.setVisibility(View.GONE);
            }
        });

        Button btnlogin = (Button) this.findViewById(R.id.btn_login);
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EditText username = (EditText) findViewById(R.id.username);
                EditText password = (EditText) findViewById(R.id.password);
                // The service base URL and the suffix are simply concatenated, so with no stored
                // base the URL is just "mlg". The execute arguments are ordered url, username,
                // password to match params[0..2] in dologin.
                String url = SP.getString("url_service", "") + "mlg";
                new CommentAddActivity.dologin().execute(url, username.getText().toString(), password.getText().toString());
            }
        });

        Button btnreg = (Button) this.findViewById(R.id.btn_daftar);
        btnreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EditText regnama = (EditText) findViewById(R.id.regnama);
                EditText regpassword = (EditText) findViewById(R.id.regpassword);
                EditText regkonfpassword = (EditText) findViewById(R.id.regkonfpassword);

                // From the first registration click on, every edit of the email field runs
                // Validation.isEmailAddress with true as its second argument.
                email.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        Validation.isEmailAddress(email, true);
                    }
                });

                String ponamalengkap = regnama.getText().toString();
                String poemail = email.getText().toString();
                String popassword = regpassword.getText().toString();
                String pokonfpassword = regkonfpassword.getText().toString();

                // The checks run in order: all four fields non-empty, then password equals
                // confirmation, then email validation, and the first failure stops the request.
                // For example, password "abc" with confirmation "abd" shows "Password and
                // confirmation are not the same" and sends nothing.
                if ((!ponamalengkap.equals("")) && (!poemail.equals("")) && (!popassword.equals("")) && (!pokonfpassword.equals(""))) {
                    if (popassword.equals(pokonfpassword)) {
                        if (checkValidation()) {
                            String url = SP.getString("url_service", "") + "mrg";
                            // The argument order url, email, password, name matches params[1..3]
                            // as passed to getB64Reg in doregister.
                            new CommentAddActivity.doregister().execute(url, email.getText().toString(), regpassword.getText().toString(), regnama.getText().toString());
                        } else
                            Toast.makeText(CommentAddActivity.this, "There is an error input in your data", Toast.LENGTH_LONG).show();
                    } else {
                        msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), "Password and confirmation are not the same");
                    }
                } else {
                    msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), "form is not complete");
                }
            }
        });

        Button btnsubmit = (Button) this.findViewById(R.id.btn_submit);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EditText komenemail = (EditText) findViewById(R.id.komenemail);
                EditText komenisi = (EditText) findViewById(R.id.komenisi);
                // Both fields must be non-empty. docomment's request carries params[2] (the
                // comment text) together with the memberid from preferences.
                if ((!komenisi.getText().toString().equals("")) && (!komenemail.getText().toString().equals(""))) {
                    String url = SP.getString("url_service", "") + "postcomment";
                    new CommentAddActivity.docomment().execute(url, komenemail.getText().toString(), komenisi.getText().toString());
                } else {
                    msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), "form is not complete");
                }
            }
        });

    }

    /**
     * The result is exactly whether Validation.isEmailAddress accepts the registration email
     * field.
     */
    private boolean checkValidation() {
        boolean ret = true;

        if (!Validation.isEmailAddress(email, true)) ret = false;
        return ret;
    }

    @Override
    public void onBackPressed() {
        finish();
        Intent in = new Intent(CommentAddActivity.this, CommentActivity.class);
        startActivity(in);
    }


    /**
     * Joins login and pass with ":" and encodes the bytes in the platform default charset as
     * URL-safe Base64 ('-' and '_' replace '+' and '/') without line breaks. For example, "a" and
     * "b" give "a:b", which encodes to "YTpi".
     */
    public static String getB64Auth(String login, String pass) {
        String source = login + ":" + pass;
        return Base64.encodeToString(
                source.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Same encoding as getB64Auth but with three parts. For example, "a", "b", "c" give "a:b:c",
     * five bytes, which encode to "YTpiOmM=" with its '=' padding kept.
     */
    public static String getB64Reg(String email, String password, String nama_member) {
        String source = email + ":" + password + ":" + nama_member;
        return Base64.encodeToString(source.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Parameters are url, email, password, name. It posts keyid plus the encoded triple under
     * "time" and handles the reply exactly like dologin.
     */
    private class doregister extends AsyncTask<String, String, String> {
        private ArrayList<HashMap<String, String>> promoList;
        JSONObject json = null;
        JSONObject obj = null;
        String strResponse = "";
        int count = 0;

        @Override
        protected String doInBackground(String... params) {
            try {
                // The initial capacity 2 is only a hint, and the list grows when more pairs are
                // added.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("keyid", SP.getString("keyid", "")));
                String base64EncodedCredentials = CommentAddActivity.getB64Reg(params[1], params[2], params[3]);
                nameValuePairs.add(new BasicNameValuePair("time", base64EncodedCredentials));
                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", nameValuePairs);
            } catch (Exception he) {
                he.printStackTrace();
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(he.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                Log.d(DEBUG_TAG, "jsonString : " + result);
                json = new JSONObject(result);
                promoList = new ArrayList<HashMap<String, String>>();
                // On success, "msg" must be an object holding id_member, nama_member and
                // email_member; a missing key throws JSONException, which is caught below.
                if (json.getString("status").equals("success")) {
                    obj = json.getJSONObject("msg");

                    SharedPreferences.Editor editor = SP.edit();
                    editor.putString("memberlogin", "true");
                    editor.putString("memberid", obj.getString("id_member"));
                    editor.putString("membername", obj.getString("nama_member"));
                    editor.putString("memberemail", obj.getString("email_member"));
                    // commit writes synchronously on the UI thread, so memberid is stored before
                    // any docomment that follows can read it.
                    editor.commit();
                    msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), "Signed in successfully !");
                    EditText komenemail = (EditText) findViewById(R.id.komenemail);
                    komenemail.setText(obj.getString("email_member"));
                    fkomentar.setVisibility(View.VISIBLE);
                    flogin.setVisibility(View.GONE);
                    fdaftar.setVisibility(View.GONE);
                } else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));

                } else {
                    msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
            } catch (NullPointerException ne) {
                Log.d(DEBUG_TAG, "NullPointerException : " + ne.toString());
                msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), "Could not connect to the server \n Check the connection setting");
                ne.printStackTrace();
            }
        }

        /**
         * No progress indicator is shown while a registration request runs.
         */
        protected void onPreExecute() {
        }
    }

    /**
     * Parameters are url, username, password. On success it stores the member fields and switches
     * to the comment form, the same as doregister.
     */
    private class dologin extends AsyncTask<String, String, String> {
        private ArrayList<HashMap<String, String>> promoList;
        JSONObject json = null;
        JSONObject obj = null;
        String strResponse = "";
        int count = 0;

        @Override
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("keyid", SP.getString("keyid", "")));
                // Credentials travel as Base64 of "username:password" under the "time" key.
                String base64EncodedCredentials = CommentAddActivity.getB64Auth(params[1], params[2]);
                nameValuePairs.add(new BasicNameValuePair("time", base64EncodedCredentials));
                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", nameValuePairs);
            } catch (Exception he) {
                he.printStackTrace();
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(he.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                Log.d(DEBUG_TAG, "jsonString : " + result);
                json = new JSONObject(result);
                promoList = new ArrayList<HashMap<String, String>>();
                if (json.getString("status").equals("success")) {
                    obj = json.getJSONObject("msg");

                    SharedPreferences.Editor editor = SP.edit();
                    editor.putString("memberlogin", "true");
                    editor.putString("memberid", obj.getString("id_member"));
                    editor.putString("membername", obj.getString("nama_member"));
                    editor.putString("memberemail", obj.getString("email_member"));
                    editor.commit();
                    msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), "Signed in successfully !");


                    EditText komenemail = (EditText) findViewById(R.id.komenemail);
                    komenemail.setText(obj.getString("email_member"));
                    fkomentar.setVisibility(View.VISIBLE);
                    flogin.setVisibility(View.GONE);
                    fdaftar.setVisibility(View.GONE);

                } else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));

                } else {
                    msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
            } catch (NullPointerException ne) {
                Log.d(DEBUG_TAG, "NullPointerException : " + ne.toString());
                msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), "Could not connect to the server\nCheck the connection setting");
                ne.printStackTrace();
            }
        }

        protected void onPreExecute() {
        }
    }

    /**
     * Parameters are url, email, comment. It shows the shared loading indicator during the request
     * and, after a successful post, reopens CommentActivity.
     */
    private class docomment extends AsyncTask<String, String, String> {
        private ArrayList<HashMap<String, String>> promoList;
        JSONObject json = null;
        JSONObject obj = null;
        String strResponse = "";
        int count = 0;
        /**
         * Field initializers run when the task object is built inside the click handler, so these
         * views are looked up on the UI thread before execute.
         */
        ImageView imgFail  = (ImageView) findViewById(R.id.imgFail);
        TextView tv = (TextView) findViewById(R.id.txprogress);
        @Override
        protected String doInBackground(String... params) {

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                nameValuePairs.add(new BasicNameValuePair("keyid", SP.getString("keyid", "")));
                // memberid is written on sign-in, and without it the default sends an empty
                // string.
                nameValuePairs.add(new BasicNameValuePair("idm", SP.getString("memberid", "")));
                nameValuePairs.add(new BasicNameValuePair("komentar", params[2]));
                nameValuePairs.add(new BasicNameValuePair("platform", "android"));

                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", nameValuePairs);
            } catch (Exception he) {
                he.printStackTrace();
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(he.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                Log.d(DEBUG_TAG, "jsonString : " + result);
                json = new JSONObject(result);
                promoList = new ArrayList<HashMap<String, String>>();
                // On success the server message is shown, the text box is cleared, and this
                // activity finishes and starts a fresh CommentActivity.
                if (json.getString("status").equals("success")) {
                    msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    EditText komenisi = (EditText) findViewById(R.id.komenisi);
                    komenisi.setText("");
                    finish();
                    Intent in = new Intent(CommentAddActivity.this, CommentActivity.class);
                    startActivity(in);
                    // Hiding the indicator still works after finish() because the activity and its
                    // views exist until they are destroyed.
                    loading.hide();
                } else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                } else {
                    msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                }
            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
                loading.hide();
                // On a failure, the progress text and the fail image stay visible on the form
                // after the dialog closes.
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Pengambilan data gagal");
            } catch (NullPointerException ne) {
                Log.d(DEBUG_TAG, "NullPointerException : " + ne.toString());
                msg.MessageDialog(CommentAddActivity.this, getResources().getString(R.string.app_name), "Could not connect to the server \n Check the connection setting");
                ne.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Cannot Connect to Server");
            }
        }

        protected void onPreExecute() {
            // This runs on the UI thread before doInBackground, and it is the only place loading
            // is assigned.
            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            loading.setVisibility(View.VISIBLE);
            loading.show();
        }
    }

}
