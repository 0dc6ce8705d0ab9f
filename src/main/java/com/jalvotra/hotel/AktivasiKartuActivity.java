/*
 * Shows the card-activation screen with an up-navigation action bar, and opens the loyalty screen
 * through toLoyalty. It also defines a background task that posts the stored key and a booking
 * code to a given URL, then reports the server's answer. The task's three callbacks share the
 * activity's preferences and progress dialog: the dialog is created in onPreExecute and dismissed
 * in onPostExecute.
 */
package com.jalvotra.hotel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AktivasiKartuActivity extends AppCompatActivity {

    /**
     * Tag for every log line the nested task writes.
     */
    private static final String DEBUG_TAG = "BookingHistory";
    private MessageDialog msg;
    private TransparentProgressDialog progress;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aktivasi_kartu);

        ActionBar ab = getSupportActionBar();
        ab.setTitle("Aktivasi Kartu");
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayUseLogoEnabled(true);

        msg = new MessageDialog();
        // Same preferences file the booking screens use; the task reads "keyid" from it, so
        // onCreate must have run before the task executes.
        sharedpreferences = getSharedPreferences("BookingSetting", MODE_PRIVATE);

        Button btnproses = (Button) findViewById(R.id.btnproses);
        btnproses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * The public (View) signature is the form Android requires for a handler bound from a layout's
     * onClick attribute.
     */
    public void toLoyalty(View v) {
        Intent i = new Intent(this, LoyaltyProgramActivity.class);
        startActivity(i);
    }

    /**
     * Expects param[0] as the request URL and param[1] as the booking code; json and obj keep the
     * parsed reply.
     */
    private class getDetailBooking extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONObject obj = null;
        String strResponse = "";
        String arrString = "";

        @Override
        protected void onPreExecute() {
            // Kept in the activity field so onPostExecute can dismiss it; it cannot be cancelled,
            // so the user waits for the request to end.
            progress = new TransparentProgressDialog(AktivasiKartuActivity.this, "Memuat Data...", R.drawable.loading);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... param) {
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // Sends an empty keyid when none was stored.
                nameValuePairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
                nameValuePairs.add(new BasicNameValuePair("kodebooking", param[1]));

                strResponse = MyWebService.callHttpRequestGeneral(param[0], "POST", nameValuePairs);

            } catch (Exception e) {
                e.printStackTrace();
                // Turns any failure into the same JSON shape as a server reply, so onPostExecute
                // parses one format; quote escapes the text, e.g.
                // {"status":"exception","msg":"java.io.IOException: timeout"}.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;

        }

        @Override
        protected void onPostExecute(String result) {

            if (progress.isShowing()) {
                progress.dismiss();
            }
            Log.d(DEBUG_TAG, "jsonString : " + result);

            try {
                json = new JSONObject(result);
                if (json.getString("status").equals("success")) {
                    // On success the "msg" value is itself a JSON string and is parsed a second
                    // time.
                    obj = new JSONObject(json.getString("msg"));

                } else {
                    // Both branches show the server's "msg" text in a dialog titled with the app
                    // name.
                    if (json.getString("status").equals("exception")) {
                        msg.MessageDialog(AktivasiKartuActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    } else {
                        msg.MessageDialog(AktivasiKartuActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    }
                }

            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(AktivasiKartuActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(AktivasiKartuActivity.this, getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server");
                e.printStackTrace();
            }


        }

    }

}
