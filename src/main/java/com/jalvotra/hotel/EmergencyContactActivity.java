/*
 * Shows the hotel's emergency contacts as a list whose rows open the phone dialer. onCreate sets a
 * custom action bar title, builds the request URL from the "url_service" preference and starts the
 * background task. The task POSTs the stored "keyid", parses the JSON reply on the UI thread,
 * fills kontakList and hands it to ListKontakAdapter. The adapter reads each row's "nama_kontak"
 * and "no_kontak" entries, picks an icon from the name, and starts a dial screen for the number on
 * tap. The task and adapter depend on the activity's SP, loading, kontakList and msg fields.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.ImageLoader;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyContactActivity extends AppCompatActivity {

    private static final String DEBUG_TAG = "EmgContactHotelAct";
    /**
     * The "BookingSetting" preferences supply the service base URL and the "keyid" sent with the
     * request, and also receive the raw contact array after a successful fetch.
     */
    SharedPreferences SP;
    private AVLoadingIndicatorView loading;
    /**
     * Rebuilt on every response with one map per contact, keyed "nama_kontak" and "no_kontak"; the
     * adapter keeps a reference to this same list.
     */
    ArrayList<HashMap<String, String>> kontakList;
    MessageDialog msg;
    ListKontakAdapter listadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact);

        // A bold TextView set as the custom view with DISPLAY_SHOW_CUSTOM stands in for the
        // default title text; the back arrow is replaced by icon_back.
        ActionBar actionBar = getSupportActionBar();
        TextView tv = new TextView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setText("Emergency Contact");
        tv.setTextColor(getResources().getColor(R.color.headingtextcolor));
        tv.setTextSize(13);
        tv.setTypeface(null, Typeface.BOLD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(tv);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        msg = new MessageDialog();
        SP = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        // No separator is added, so the stored base must end with one; when "url_service" is unset
        // the URL is only "inhotelgetkontak".
        String url = SP.getString("url_service", "") + "inhotelgetkontak";

        Log.d("url_service", url);
        // This has to stay after setContentView, because the task's fields call findViewById when
        // the task object is constructed here.
        new getinhotelemergencycontact().execute(url);

    }

    private class getinhotelemergencycontact extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        int count = 0;
        /**
         * These initializers run at construction in onCreate, on the UI thread, so both views come
         * from the already inflated layout.
         */
        TextView tv = (TextView) findViewById(R.id.txprogress);
        ImageView imgFail = (ImageView) findViewById(R.id.imgFail);

        @Override
        protected void onPreExecute() {
            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            loading.setVisibility(View.VISIBLE);
            loading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                ArrayList<NameValuePair> param = new ArrayList<NameValuePair>(2);
                param.add(new BasicNameValuePair("keyid", SP.getString("keyid", "")));
                // Runs on the worker thread; a failure is not rethrown but turned into a JSON
                // reply below, so onPostExecute always gets a string to parse.
                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", param);
            } catch (Exception e) {
                e.printStackTrace();
                // JSONObject.quote escapes and wraps the text, so the result parses: a
                // "java.io.IOException: timeout" becomes
                // {"status":"exception","msg":"java.io.IOException: timeout"}, which takes the
                // "exception" branch below.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            try {
                Log.d(DEBUG_TAG, "jsonString : " + jsonString);

                json = new JSONObject(jsonString);
                // A fresh list is created per response, so an adapter built from an earlier list
                // keeps its own data.
                kontakList = new ArrayList<HashMap<String, String>>();

                // Three outcomes: "success" with a non-empty array fills the list, "success" with
                // an empty array shows the not-found view, and any other status shows the server's
                // "msg" text in a dialog.
                if (json.getString("status").equals("success")) {
                    jlist = json.getJSONArray("msg");

                    if (jlist.length() > 0) {
                        SharedPreferences.Editor spedit = SP.edit();
                        // The whole "msg" array is stored as a string under "fasilitaslist" before
                        // the items are read, and apply writes it in the background.
                        spedit.putString("fasilitaslist", json.getString("msg"));
                        spedit.apply();
                        int i = 0;
                        while (i < jlist.length()) {
                            JSONObject kontak = jlist.getJSONObject(i);

                            // getString throws JSONException when a key is absent, which jumps to
                            // the catch below; the adapter is then never set, so no partial list
                            // appears.
                            String nama_kontak = kontak.getString("nama_kontak");
                            String no_kontak = kontak.getString("no_kontak");

                            // tmp hashmap for contact data
                            HashMap<String, String> map = new HashMap<String, String>();

                            // adding each child node to HashMap key => value
                            map.put("nama_kontak", nama_kontak);
                            map.put("no_kontak", no_kontak);

                            // adding contact to contact list
                            kontakList.add(map);
                            i++;
                        }
                        // The adapter is attached only after every item parsed, and only when at
                        // least one contact came back.
                        listadapter = new ListKontakAdapter(EmergencyContactActivity.this, kontakList);
                        ListView list = (ListView) findViewById(R.id.listviewkontak);
                        list.setAdapter(listadapter);
                        loading.hide();
                    } else {
                        Log.d(DEBUG_TAG, "msg : no data");
                        loading.hide();
                        imgFail.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("Data not Found");
                    }
                } else if (json.getString("status").equals("exception")) {
                    // For "exception" the message is the quoted exception text built in
                    // doInBackground.
                    msg.MessageDialog(EmergencyContactActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                } else {
                    // getString("msg") throws JSONException if a failed reply has no "msg", which
                    // ends in the JSONException handler.
                    msg.MessageDialog(EmergencyContactActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                }

            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(EmergencyContactActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();

                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Pengambilan data gagal");
            } catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(EmergencyContactActivity.this, getResources().getString(R.string.app_name), "Could not connect to the server\nCheck the connection settings");
                e.printStackTrace();

                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Could not connect to the server");
            }
        }
    }

    /**
     * Declared static so it holds no hidden reference to the outer activity; the activity passed
     * in is kept only to start the dial screen.
     */
    private static class ListKontakAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        /**
         * Static, so every adapter instance shares one inflater and each constructor call
         * overwrites it.
         */
        private static LayoutInflater inflater = null;
        public ImageLoader imageLoader;

        public ListKontakAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(activity.getApplicationContext());
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the contact map; getItemId returns the same
            // position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View vi = view;
            // A recycled row is reused and only a missing one is inflated; since text, icon and
            // click listener are all set again below, a reused row shows no data from its previous
            // contact.
            if (vi == null)
                vi = inflater.inflate(R.layout.list_kontak_hotel, null);

            final HashMap<String, String> finalItem = data.get(i);

            TextView namakontak = (TextView) vi.findViewById(R.id.list_kontak_nama);
            namakontak.setText(finalItem.get("nama_kontak"));
            TextView nokontak = (TextView) vi.findViewById(R.id.list_kontak_no);
            nokontak.setText(finalItem.get("no_kontak"));

            ImageView img = (ImageView) vi.findViewById(R.id.icon);

            // pick an icon by contact name
            if (finalItem.get("nama_kontak").equals("Hotel")) {
                img.setImageResource(R.drawable.hotel);
            } else if (finalItem.get("nama_kontak").toLowerCase().equals("polisi") ||
                    finalItem.get("nama_kontak").toLowerCase().equals("security")) {
                img.setImageResource(R.drawable.polisi);
            } else if (finalItem.get("nama_kontak").toLowerCase().equals("pemadam kebakaran")) {
                img.setImageResource(R.drawable.pemadam);
            } else if (finalItem.get("nama_kontak").toLowerCase().equals("rumah sakit")) {
                img.setImageResource(R.drawable.rumahsakit);
            } else if (finalItem.get("nama_kontak").toLowerCase().equals("ambulance") ||
                    finalItem.get("nama_kontak").toLowerCase().equals("ambulan")) {
                img.setImageResource(R.drawable.ambulace);
            } else if (finalItem.get("nama_kontak").toLowerCase().equals("pmi bandung") ||
                    finalItem.get("nama_kontak").toLowerCase().equals("pmi")) {
                img.setImageResource(R.drawable.pmi);
            } else if (finalItem.get("nama_kontak").toLowerCase().equals("pdam bandung") ||
                    finalItem.get("nama_kontak").toLowerCase().equals("pdam")) {
                img.setImageResource(R.drawable.pdam);
            } else if (finalItem.get("nama_kontak").toLowerCase().equals("pln bandung") ||
                    finalItem.get("nama_kontak").toLowerCase().equals("pln")) {
                img.setImageResource(R.drawable.pln);
            } else {
                img.setImageResource(R.drawable.hotel);
            }

            // The listener captures this position's map, so a recycled row dials the contact it
            // was last bound to.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL only opens the dialer with the number filled in and leaves the
                    // call to the user, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + finalItem.get("no_kontak")));
                    activity.startActivity(intent);
                }
            });

            return vi;
        }
    }
}
