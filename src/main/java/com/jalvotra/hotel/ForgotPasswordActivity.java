/*
 * Sends a password-reset request for an entered email address and shows the server's reply in a
 * dialog. The button handler builds the URL from the stored "url_service" value plus "forgotpass"
 * and starts forgotPassword with the URL and email as its two arguments. On a worker thread the
 * email is wrapped in a JSON object, run through DataEncryption.hashData with the stored keyid,
 * and posted together with that keyid; the UI thread then parses the status and message. A
 * separate link opens LoginActivity.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.jalvotra.hotel.util.DataEncryption;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    private static final String DEBUG_TAG = "ForgotPassword";
    private AVLoadingIndicatorView loading;
    private MessageDialog msg;
    /**
     * Static, so the field is shared across instances of this activity and reassigned on each
     * onCreate.
     */
    private static EditText edEmail, edLevel;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Window window = this.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        window.setStatusBarColor(this.getResources().getColor(R.color.textColorPrimaryDark));

        msg = new MessageDialog();
        sharedPreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);

        edEmail = findViewById(R.id.input_email_member);

        Button btnForgot = findViewById(R.id.btnforgotmember);
        btnForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time and sent as typed, with no check for empty input.
                String email = edEmail.getText().toString();

                String siteUrl = ForgotPasswordActivity.this.sharedPreferences.getString("url_service", "");
                String forgotURL =siteUrl+ "forgotpass";
                // Argument order matters: args[0] is the URL and args[1] is the email, as
                // doInBackground reads them.
                new forgotPassword().execute(forgotURL, email);
            }
        });

        TextView backLogin = findViewById(R.id.backlogin);
        backLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                // Plays a zoom transition for the switch to the login screen; this activity is not
                // finished, so it stays on the back stack.
                Animatoo.animateZoom(ForgotPasswordActivity.this);
            }
        });
    }

    private class forgotPassword extends AsyncTask<String, String, String> {
        JSONObject jrespon = null;
        JSONArray jlist = null;
        String strResponse = "";
        JSONObject json;

        @Override
        protected void onPreExecute() {
            loading = findViewById(R.id.avi);
            loading.setVisibility(View.VISIBLE);
            loading.show();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                // Produces a body of the form {"email": entered value}.
                String dataPost = new JSONObject().put("email", args[1]).toString();
                // hashData receives the raw keyid and its Base64 form made with NO_WRAP and
                // URL_SAFE, meaning no line breaks and '-' and '_' in place of '+' and '/'.
                dataPost = DataEncryption.hashData(dataPost, sharedPreferences.getString("keyid", ""),
                        Base64.encodeToString(sharedPreferences.getString("keyid", "").getBytes(),
                                Base64.NO_WRAP | Base64.URL_SAFE));

                Log.i("dataPost : ", dataPost);

                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                // The keyid is sent as its own form field next to the processed data.
                params.add(new BasicNameValuePair("keyid", sharedPreferences.getString("keyid", "")));
                params.add(new BasicNameValuePair("data", dataPost));

                strResponse = MyWebService.callHttpRequestGeneral(args[0], "POST", params);

            } catch (Exception ex) {
                ex.printStackTrace();
                // Failures are reported in the same JSON status shape that onPostExecute checks.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(ex.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            // Hidden first, so the indicator is already gone whichever branch or handler runs
            // below.
            loading.hide();

            try {
                Log.d("jsonString : ", result);
                jrespon = new JSONObject(result);
                // Every status shows the server's "msg" text in a dialog; the branches differ only
                // in which status they match.
                if (jrespon.getString("status").equals("success")) {
                    msg.MessageDialog(ForgotPasswordActivity.this,
                            getResources().getString(R.string.app_name), jrespon.getString("msg"));
                } else if (jrespon.getString("status").equals("exception")) {
                    loading.hide();
                    msg.MessageDialog(ForgotPasswordActivity.this,
                            getResources().getString(R.string.app_name), jrespon.getString("msg"));
                } else {
                    loading.hide();
                    msg.MessageDialog(ForgotPasswordActivity.this,
                            getResources().getString(R.string.app_name), jrespon.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());

                msg.MessageDialog(ForgotPasswordActivity.this,
                        getResources().getString(R.string.app_name), "Cannot parse data from server");
                loading.hide();

            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());

                msg.MessageDialog(ForgotPasswordActivity.this,
                        getResources().getString(R.string.app_name), "Cannot get data from server");
                loading.hide();
            }
        }
    }
}
