/*
 * Fetches the hotel's trending events from a web service and shows them in a list whose rows open
 * a detail screen. onCreate styles the action bar with a custom bold title, reads the service base
 * URL from the "BookingSetting" preferences and starts the getinhoteltrendingevent task. The task
 * posts the stored keyid and turns any thrown exception into a JSON reply with status "exception".
 * Back on the UI thread it parses the reply into one map per event and also saves the raw "msg"
 * array under "fasilitaslist". ListEventAdapter renders those maps and, on a tap, passes every
 * field of that event to TrendingEventDetailActivity as extras.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingEventListActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "TrendingEventAct";
    /**
     * One HashMap per event, keyed by the JSON field names. It is rebuilt on every onPostExecute
     * and handed to the adapter by reference.
     */
    ArrayList<HashMap<String, String>> eventList;
    /**
     * Created only when the reply holds at least one event, so it stays null on empty or failed
     * loads.
     */
    ListEventAdapter listadapter;
    MessageDialog msg;
    SharedPreferences SP;
    /**
     * Found in onPreExecute and hidden on every branch of onPostExecute; AsyncTask runs
     * onPreExecute first, so it is set before any hide call.
     */
    private AVLoadingIndicatorView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending_event_list);

        ActionBar ab = getSupportActionBar();

        // A plain TextView replaces the default title so its colour, size and bold style can be
        // set directly.
        TextView tv=new TextView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setText("Trending Event");
        tv.setTextColor(getResources().getColor(R.color.headingtextcolor));
        tv.setTextSize(13);
        tv.setTypeface(null, Typeface.BOLD);
        // setDisplayOptions with a single flag replaces the whole option mask, which clears the
        // home and up options; the calls below turn them back on.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(tv);

        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        msg = new MessageDialog();
        SP = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);

        // The endpoint is the stored base URL with "inhotelgetevent" appended. If "url_service"
        // was never saved, only the suffix is requested.
        String url = SP.getString("url_service", "")+"inhotelgetevent";
        Log.d("url_service", url);

        // Started only here, so the list loads once per activity creation.
        new getinhoteltrendingevent().execute(url);

    }

    private class getinhoteltrendingevent extends AsyncTask<String, String, String> {

        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        int count = 0;
        /**
         * Field initializers run when the task is constructed in onCreate, after setContentView,
         * so these lookups find the layout's status text and failure image.
         */
        TextView tv=(TextView) findViewById(R.id.txprogress);
        ImageView imgFail=(ImageView) findViewById(R.id.imgFail);

        @Override
        protected void onPreExecute() {
            loading = (AVLoadingIndicatorView)findViewById(R.id.avi);
            loading.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                // Sends the stored keyid, or an empty string if none is saved.
                params.add(new BasicNameValuePair("keyid", SP.getString("keyid", "")));

                strResponse = MyWebService.callHttpRequestGeneral(args[0], "POST", params);

            } catch (Exception e) {
                // JSONObject.quote escapes the exception text into a valid JSON string literal, so
                // onPostExecute can still parse this reply and takes its "exception" branch.
                // Without the quoting, a message containing a double quote would break parsing.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
                e.printStackTrace();
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                Log.d(DEBUG_TAG, "jsonString : " + result);
                json = new JSONObject(result);

                // Replaced rather than cleared, so an adapter built earlier keeps its own list.
                eventList = new ArrayList<HashMap<String, String>>();

                if (json.getString("status").equals("success")) {
                    jlist = json.getJSONArray("msg");
                    // An empty array skips the adapter and shows the placeholder text and failure
                    // image instead.
                    if (jlist.length() > 0) {

                        // The raw array string is saved before the loop, so it is stored even if a
                        // later event lacks a field.
                        SharedPreferences.Editor editor = SP.edit();
                        editor.putString("fasilitaslist", json.getString("msg"));
                        editor.apply();

                        for (int i = 0; i < jlist.length(); i++) {
                            // getString throws JSONException if any of the six fields is missing.
                            // That aborts the whole loop before the adapter is set, so no partial
                            // list appears and the JSONException handler runs.
                            JSONObject listObj = jlist.getJSONObject(i);
                            String nama_event = listObj.getString("nama_event");
                            String alamat_event = listObj.getString("alamat_event");
                            String gbr_event = listObj.getString("gbr_event");
                            String tgl_mulai_event = listObj.getString("tgl_mulai_event");
                            String tgl_akhir_event = listObj.getString("tgl_akhir_event");
                            String deskripsi_event =listObj.getString("deskripsi_event");

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("nama_event", nama_event);
                            map.put("alamat_event", alamat_event);
                            map.put("gbr_event", gbr_event);
                            map.put("tgl_mulai_event", tgl_mulai_event);
                            map.put("tgl_akhir_event", tgl_akhir_event);
                            map.put("deskripsi_event", deskripsi_event);
                            eventList.add(map);
                        }
                        // The adapter shares eventList by reference; it is attached only after
                        // every event has parsed.
                        listadapter = new ListEventAdapter(TrendingEventListActivity.this, eventList);
                        ListView lv = (ListView) findViewById(R.id.listviewevent);
                        lv.setAdapter(listadapter);

                        loading.hide();}
                    else{
                        Log.d(DEBUG_TAG, "msg : no data");
                        loading.hide();
                        tv.setVisibility(View.VISIBLE);
                        imgFail.setVisibility(View.VISIBLE);
                        tv.setText("Tidak ada data");
                    }
                }
                else if (json.getString("status").equals("exception")) {
                    // An "exception" status shows the captured error text from doInBackground in a
                    // dialog, but not the on-screen failure text.
                    msg.MessageDialog(TrendingEventListActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                }
                else {
                    // Any other status also shows the server's "msg" in a dialog. A missing "msg"
                    // key throws and falls to the JSONException handler.
                    msg.MessageDialog(TrendingEventListActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                }

            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(TrendingEventListActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Pengambilan data gagal");

            } catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(TrendingEventListActivity.this, getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                e.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Tidak bisa terhubung ke server");
            }

        }

    }

    /**
     * A static nested class holds no implicit reference to the activity; it keeps the activity
     * explicitly for inflating rows and starting the detail screen.
     */
    private static class ListEventAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        /**
         * Static, so it is shared by all instances and reassigned by each constructor call.
         */
        private static LayoutInflater inflater = null;
        public ImageLoader imageLoader;

        public ListEventAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Built from the application context rather than the activity.
            imageLoader = new ImageLoader(activity.getApplicationContext());
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A row is inflated only when there is no recycled view. Every field and the click
            // listener are rewritten below, so a reused row shows no stale event.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.list_event_hotel, null);
            }

            // Final so the click listener captures this row's own map.
            final HashMap<String, String> finalItem = data.get(position);

            TextView text = (TextView)vi.findViewById(R.id.list_event_nama);
            text.setText(finalItem.get("nama_event"));

            text = (TextView)vi.findViewById(R.id.list_event_alamat);
            text.setText(finalItem.get("alamat_event"));

            ImageView image=(ImageView)vi.findViewById(R.id.list_event_img);
            // The "gbr_event" value is handed to ImageLoader as the image source for this row.
            imageLoader.DisplayImage(finalItem.get("gbr_event"), image);


            // setOnClickListener replaces any earlier listener, so a recycled row opens the event
            // it currently shows.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity.getApplicationContext(), TrendingEventDetailActivity.class);
                    final Bundle bundleku = new Bundle();
                    // All six event fields go under "x_"-prefixed keys; renaming one here changes
                    // the extra name the detail screen receives.
                    bundleku.putString("x_nama_event", finalItem.get("nama_event"));
                    bundleku.putString("x_tgl_mulai_event", finalItem.get("tgl_mulai_event"));
                    bundleku.putString("x_tgl_akhir_event", finalItem.get("tgl_akhir_event"));
                    bundleku.putString("x_alamat_event", finalItem.get("alamat_event"));
                    bundleku.putString("x_gbr_event", finalItem.get("gbr_event"));
                    bundleku.putString("x_deskripsi_event", finalItem.get("deskripsi_event"));
                    intent.putExtras(bundleku);
                    // Started through the activity, so the launch uses the activity's task even
                    // though the intent was built with the application context.
                    activity.startActivity(intent);
                }
            });


            return vi;
        }

    }
}
