/*
 * Shows either the loyalty program screen or a member login form, chosen in onCreate by whether
 * the "accountlogin" preference equals "true". The login button's handler dologin posts the key
 * id, username and password to the "domemberlogin" endpoint in a background task. On success the
 * task stores the login flag and the returned member data, then restarts the activity so onCreate
 * picks the program layout. dologout removes both keys and restarts in the same way.
 */
package com.jalvotra.hotel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyProgramActivity extends AppCompatActivity {

    private static final String DEBUG_TAG = "BookingHistory";
    SharedPreferences sharedpreferences;
    private MessageDialog msg;
    private TransparentProgressDialog progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = getSharedPreferences("BookingSetting", MODE_PRIVATE);
        // Any value other than "true", including an absent key, leads to the login form.
        String accountlogin = sharedpreferences.getString("accountlogin", "");
        msg = new MessageDialog();

        getSupportActionBar().setTitle("Loyalty Program");

        if (accountlogin.equals("true")) {
            setContentView(R.layout.activity_loyalty_program);
        } else {
            setContentView(R.layout.login_member);
        }

    }

    /**
     * The public View-parameter signature matches layout onClick handlers.
     */
    public void toMain (View view){
        Intent l = new Intent(this,MainActivity.class);
        startActivity(l);
    }

    public void toAktivasi (View view){
        Intent l = new Intent(this,AktivasiKartuActivity.class);
        startActivity(l);
    }

    public void dologin(View view) {
        // These views belong only to the login_member layout, so this handler works only when that
        // layout is shown.
        TextView txtloginusername = (TextView) findViewById(R.id.txtloginusername);
        TextView txtloginpassword = (TextView) findViewById(R.id.txtloginpassword);

        String urlCall = sharedpreferences.getString("url_service", "") + "domemberlogin";
        // Arguments travel by position: [0] URL, [1] username, [2] password, as doInBackground
        // reads them.
        new getLogin().execute(urlCall, txtloginusername.getText().toString(), txtloginpassword.getText().toString());
    }

    public void dologout(View view) {
        SharedPreferences.Editor spEditor = sharedpreferences.edit();
        spEditor.remove("accountlogin");
        spEditor.remove("accountdata");
        // commit writes synchronously, so the restarted activity's onCreate already sees the keys
        // removed.
        spEditor.commit();
        finish();
        // Finishing and starting the same intent reruns onCreate, which then chooses the layout
        // from the updated flag.
        startActivity(getIntent());
    }

    private class getLogin extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONObject obj = null;
        String strResponse = "";
        String arrString = "";

        protected void onPreExecute() {

            // The dialog cannot be cancelled, which blocks input until onPostExecute dismisses it.
            progress = new TransparentProgressDialog(LoyaltyProgramActivity.this, "Memproses...", R.drawable.loading);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        protected String doInBackground(String... Url) {
            try {
                List<NameValuePair> nameValuePairs = null;
                nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
                nameValuePairs.add(new BasicNameValuePair("uname", Url[1]));
                nameValuePairs.add(new BasicNameValuePair("upass", Url[2]));
                strResponse = MyWebService.callHttpRequestGeneral(Url[0], "POST", nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
                // Same conversion of exceptions into a JSON "exception" status, so onPostExecute
                // shows the error in its dialog.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }

            return strResponse;
        }

        protected void onPostExecute(String jsonString) {
            // The dialog is dismissed before parsing, so it closes on every outcome, including the
            // catch paths.
            if (progress.isShowing())
                progress.dismiss();

            Log.d(DEBUG_TAG, "jsonString : " + jsonString);
            try {
                json = new JSONObject(jsonString);

                //Cek login
                if (json.getString("status").equals("success")) {
                    // msg must be a JSON object. Otherwise JSONException is thrown here, before
                    // anything is stored.
                    obj = new JSONObject(json.getString("msg"));

                    SharedPreferences.Editor spEditor = sharedpreferences.edit();
                    spEditor.putString("accountlogin", "true");
                    spEditor.putString("accountdata", json.getString("msg"));
                    // Committed synchronously before the restart below, so onCreate reads
                    // "accountlogin" as "true".
                    spEditor.commit();

                    finish();
                    startActivity(getIntent());

                } else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(LoyaltyProgramActivity.this,
                            getResources().getString(R.string.app_name),
                            json.getString("msg"));
                } else {
                    msg.MessageDialog(LoyaltyProgramActivity.this,
                            getResources().getString(R.string.app_name),
                            json.getString("msg"));
                }

            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(LoyaltyProgramActivity.this,
                        getResources().getString(R.string.app_name),
                        "JSONException : " + e.toString());
                e.printStackTrace();
            } catch (NullPointerException ne) {
                Log.d(DEBUG_TAG, "NullPointerException : " + ne.toString());
                msg.MessageDialog(LoyaltyProgramActivity.this,
                        getResources().getString(R.string.app_name),
                        "Tidak bisa terhubung ke server");
                ne.printStackTrace();
            }
        }
    }
}
