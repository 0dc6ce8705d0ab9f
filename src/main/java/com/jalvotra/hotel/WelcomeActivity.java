/*
 * Start screen: it writes the service, image and payment addresses, the transaction mode and the
 * hotel keyid to the shared preferences that the other screens read, then fetches the hotel
 * configuration. gethotelconfig stores every setting from a successful reply under its own name in
 * those preferences. showPages builds the welcome slides only after that, whether or not the fetch
 * worked. The remaining public methods open login (or home for a logged-in member), registration,
 * booking and the loyalty program.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.SlideWelcomeAdapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* The start: welcome pages, the settings every screen reads, the hotel config, and the ways in. */
public class WelcomeActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "WelcomeActivity";
    SharedPreferences sharedpreferences;
    MessageDialog msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        msg = new MessageDialog();

        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Each address comes from a system property when one is set, otherwise from the default
        // here; these values are rewritten on every start.
        editor.putString("url_service", System.getProperty("url_service", "https://hotel-api.example/app/api/"));
        editor.putString("url_image", System.getProperty("url_image", "https://hotel-api.example/lib/img/kamar/"));
        editor.putString("url_payment", System.getProperty("url_payment", "https://payment.example/bookingengine/paymentprocess/"));
        editor.putString("modetransaksi", "development");
        editor.putString("keyid", getString(R.string.keyid));
        // Committed at once, so the url_service read on the next line sees the new value.
        editor.commit();

        new gethotelconfig().execute(sharedpreferences.getString("url_service", "") + "gethotelconfig");
    }

    /* the pages are made once the config is in, so that its contact link shows on them */
    private void showPages() {
        List<Integer> images = Arrays.asList(R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3);
        List<String> titles = Arrays.asList(getResources().getStringArray(R.array.welcome_titles));
        ViewPager viewPager = (ViewPager) findViewById(R.id.welcomepager);
        viewPager.setAdapter(new SlideWelcomeAdapter(this, images, titles));
    }

    public void toLogin(View view) {
        // Anything but the text "true", including an absent value, counts as logged out.
        if (sharedpreferences.getString("memberlogin", "").equals("true")) {
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    public void toRegister(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    public void toBooking(View view) {
        startActivity(new Intent(this, ReservationActivity.class));
    }

    public void toLoyalty(View view) {
        startActivity(new Intent(this, LoyaltyProgramActivity.class));
    }

    /*note : stores each hotel setting in the shared preferences, as MainActivity does*/
    private class gethotelconfig extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            // Asks for every config entry (jenis "config", nama "all") of the hotel named by
            // keyid.
            List<NameValuePair> params = new ArrayList<NameValuePair>(3);
            params.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
            params.add(new BasicNameValuePair("jenis", "config"));
            params.add(new BasicNameValuePair("nama", "all"));
            return MyWebService.callHttpRequestGeneral(args[0], "POST", params);
        }

        @Override
        protected void onPostExecute(String responseFromServer) {
            try {
                Log.d(DEBUG_TAG, "jsonString config : " + responseFromServer);
                JSONObject json = new JSONObject(responseFromServer);
                if (json.getString("status").equals("success")) {
                    JSONArray jlist = json.getJSONArray("msg");
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    // Each entry's nama_pengaturan becomes a preference key. A repeated name keeps
                    // the later value, and a name equal to an existing key such as url_service
                    // replaces that key's value.
                    for (int i = 0; i < jlist.length(); i++) {
                        JSONObject obj = jlist.getJSONObject(i);
                        editor.putString(obj.getString("nama_pengaturan"), obj.getString("value_pengaturan"));
                    }
                    editor.commit();
                } else {
                    msg.MessageDialog(WelcomeActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
            } catch (JSONException e) {
                msg.MessageDialog(WelcomeActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
            } catch (NullPointerException e) {
                msg.MessageDialog(WelcomeActivity.this, getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server\nCek pengaturan koneksi");
            }
            // Outside the try, so the slides also appear after a failed or rejected fetch.
            showPages();
        }
    }
}
