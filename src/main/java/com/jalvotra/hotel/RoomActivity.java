/*
 * Shows a list of rooms, meeting rooms or restaurant entries, picked by the "kategori" extra. Each
 * row has an image, a name, the price after discount and a discount badge. onCreate either starts
 * the getlistroom task, which posts the stored keyid to a URL built from the "url_service"
 * preference, or calls displayall, which reads a JSON array cached under "productlist". Both paths
 * turn each JSON object into a string map in roomList and hand the list to ListRoomAdapter. The
 * adapter fills the rows and opens the detail or booking screen on tap. Both paths share the
 * layout's progress bar and status text, and hide them once rows are shown.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.ImageLoader;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomActivity extends AppCompatActivity {

    private static final String DEBUG_TAG = "RoomActivity";
    /**
     * Rebuilt on every successful load; it is the adapter currently attached to the list view.
     */
    ListRoomAdapter listRoomAdapter;
    /**
     * Holds one map per JSON item, keyed index, kode_jenis, nama_jenis, deskripsi, today_disc,
     * today_after, tersedia and gbr_utama. Each load replaces the list instead of appending to it.
     */
    ArrayList<HashMap<String, String>> roomList;
    MessageDialog msg;

    /**
     * The "BookingSetting" preferences, read for url_service, url_image, keyid and productlist. It
     * must be assigned in onCreate before either load path runs.
     */
    SharedPreferences SP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);

        /** Setup Action Bar */
        ActionBar bar = getSupportActionBar();
        // Custom title view, so the heading uses the app's colour, a 13sp size and bold text
        // instead of the default title style.
        TextView textView = new TextView(RoomActivity.this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setText("Room");
        textView.setTextColor(getResources().getColor(R.color.headingtextcolor));
        textView.setTextSize(13);
        textView.setTypeface(null, Typeface.BOLD);//BOLD

        // setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM. The home and up
        // calls below must come after it, because they turn those flags back on one by one.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(textView);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        // The launching intent must carry a "kategori" string. A missing extras bundle or a null
        // category throws NullPointerException here or at the switch.
        Bundle extras = getIntent().getExtras();
        String category = extras.getString("kategori");

        msg = new MessageDialog();

        // Must be set before the switch, because every branch reads url_service or productlist
        // from it.
        SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);

        // "meeting" and "fnb" load getroom/meeting and getroom/fnb. "slideall" uses the cached
        // list with no network call and sets no title. Any other value loads getroom/room. The
        // path is appended to url_service with no separator added between them.
        switch (category) {
            case "meeting":
                bar.setTitle("Meeting Room");

                String url_meeting = SP.getString("url_service", "") + "getroom/meeting";
                getlistroom mGetlistroom = new getlistroom();
                mGetlistroom.execute(url_meeting);
                break;
            case "fnb":
                bar.setTitle("Restaurant");

                String url_restaurant = SP.getString("url_service", "") + "getroom/fnb";
                getlistroom mGetlistroom2 = new getlistroom();
                mGetlistroom2.execute(url_restaurant);
                break;
            case "slideall":
                displayall();
                break;
            default:
                bar.setTitle("Rooms");

                String url_room = SP.getString("url_service", "") + "getroom/room";
                getlistroom mGetlistroom3 = new getlistroom();
                mGetlistroom3.execute(url_room);
                break;
        }
    }

    /**
     * Builds the same row maps as getlistroom, but from the JSON text cached under "productlist"
     * instead of the server. Cached text that is not a JSON array lands in the JSONException
     * branch, which shows a dialog and a failure message.
     */
    private void displayall() {

        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress1);
        TextView textView = (TextView)findViewById(R.id.txprogress);
        JSONArray showlist = null;

        try{
            String jsonString = SP.getString("productlist","");

            showlist = new JSONArray(jsonString);
            roomList = new ArrayList<HashMap<String, String>>();

            // An empty array shows "Tidak ada data" and leaves the list view without an adapter.
            if (showlist.length() > 0) {

                SP.edit().apply();

                for (int i = 0; i < showlist.length(); i++) {

                    // getString throws JSONException if any of the seven keys is missing. That
                    // abandons the whole list, not just that one item.
                    JSONObject obj = showlist.getJSONObject(i);

                    String index = String.valueOf(i);
                    String kode_jenis_produk = obj.getString("kode_jenis");
                    String nama_jenis_produk = obj.getString("nama_jenis");
                    String gbr_utama = obj.getString("gbr_utama");
                    String deskripsi_jenis = obj.getString("deskripsi_jenis");
                    String today_disc = obj.getString("today_disc");
                    String today_after = obj.getString("today_after");

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("index", index);
                    map.put("kode_jenis", kode_jenis_produk);
                    map.put("nama_jenis", nama_jenis_produk);
                    map.put("deskripsi", deskripsi_jenis);
                    map.put("today_disc", today_disc);
                    map.put("today_after", today_after);
                    map.put("tersedia", obj.getString("tersedia"));
                    // The image value is prefixed with the url_image preference by plain
                    // concatenation, and the adapter hands the result to ImageLoader.
                    map.put("gbr_utama", SP.getString("url_image","") + gbr_utama);

                    Log.d(DEBUG_TAG,"ROOOOMMM :"+gbr_utama);

                    roomList.add(map);
                }

                listRoomAdapter = new ListRoomAdapter(RoomActivity.this, roomList);
                ListView listView = (ListView) findViewById(R.id.listviewroom);
                listView.setAdapter(listRoomAdapter);
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            } else {
                Log.d(DEBUG_TAG,"msg : no data");
                progressBar.setVisibility(View.GONE);
                textView.setText("Tidak ada data");
            }
        } catch (JSONException e1) {
            Log.d(DEBUG_TAG,"JSONException : " + e1.toString());
            msg.MessageDialog(RoomActivity.this, this.getResources().getString(R.string.app_name),
                    "JSONException : " + e1.toString());
            e1.printStackTrace();
            progressBar.setVisibility(View.GONE);
            textView.setText("Pengambilan data gagal");
        }

    }

    /**
     * Posts keyid to the URL given as the single execute argument. It then parses the {"status",
     * "msg"} reply on the UI thread and fills the list the same way displayall does. An AsyncTask
     * can run only once, so onCreate creates a new instance for each load.
     */
    private class getlistroom extends AsyncTask<String, String, String> {

        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";

        int count = 0;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("keyid", SP.getString("keyid","")));

                // Runs off the UI thread. Any exception is turned into a JSON body with status
                // "exception", so the failure goes through the same parsing in onPostExecute.
                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", nameValuePairs);

            } catch (Exception e) {
                e.printStackTrace();
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }

            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress1);
            TextView textView = (TextView)findViewById(R.id.txprogress);
            try {
                Log.d(DEBUG_TAG,"jsonString : "+result);

                json = new JSONObject(result);
                // roomList is replaced before the status check. After a non-success reply the
                // field is an empty list, while the list view keeps whatever adapter it already
                // had.
                roomList = new ArrayList<HashMap<String, String>>();
                if (json.getString("status").equals("success")) {
                    jlist = json.getJSONArray("msg");

                    if (jlist.length() > 0) {

                        SharedPreferences.Editor editor = SP.edit();
                        // The raw "msg" array text is cached under "roomlist", and only when it
                        // holds at least one item.
                        editor.putString("roomlist",json.getString("msg"));
                        editor.apply();

                        for (int i = 0; i < jlist.length(); i++) {
                            JSONObject obj = jlist.getJSONObject(i);
                            String index = String.valueOf(i);
                            String kode_jenis_produk = obj.getString("kode_jenis");
                            String nama_jenis_produk = obj.getString("nama_jenis");
                            String gbr_utama = obj.getString("gbr_utama");
                            String deskripsi_jenis = obj.getString("deskripsi_jenis");
                            String today_disc = obj.getString("today_disc");
                            String today_after = obj.getString("today_after");

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("index", index);
                            map.put("kode_jenis", kode_jenis_produk);
                            map.put("nama_jenis", nama_jenis_produk);
                            map.put("deskripsi", deskripsi_jenis);
                            map.put("today_disc", today_disc);
                            map.put("today_after", today_after);
                            map.put("tersedia", obj.getString("tersedia"));
                            map.put("gbr_utama", SP.getString("url_image","") + gbr_utama);

                            Log.d(DEBUG_TAG,"ROOOOMMM :"+gbr_utama);

                            roomList.add(map);
                        }

                        listRoomAdapter = new ListRoomAdapter(RoomActivity.this, roomList);
                        ListView listView = (ListView) findViewById(R.id.listviewroom);
                        listView.setAdapter(listRoomAdapter);
                        progressBar.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                    } else {
                        Log.d(DEBUG_TAG,"msg : no data");
                        progressBar.setVisibility(View.GONE);
                        textView.setText("Tidak ada data");
                    }
                } else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(RoomActivity.this,
                            RoomActivity.this.getResources().getString(R.string.app_name),
                            json.getString("msg"));
                } else {
                    msg.MessageDialog(RoomActivity.this,
                            getResources().getString(R.string.app_name), json.getString("msg"));
                }
            } catch (JSONException e1) {
                Log.d(DEBUG_TAG,"JSONException : " + e1.toString());
                msg.MessageDialog(RoomActivity.this, RoomActivity.this.getResources().getString(R.string.app_name),
                        "JSONException : " + e1.toString());
                e1.printStackTrace();
                progressBar.setVisibility(View.GONE);
                textView.setText("Pengambilan data gagal");
            }catch (NullPointerException e2){
                Log.d(DEBUG_TAG,"NullPointerException : " + e2.toString());
                msg.MessageDialog(RoomActivity.this, RoomActivity.this.getResources().getString(R.string.app_name),
                        "Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                e2.printStackTrace();
                progressBar.setVisibility(View.GONE);
                textView.setText("Tidak bisa terhubung ke Server");
            }
        }
    }

    /**
     * Static, so it keeps no hidden reference to the enclosing activity. It uses the activity
     * passed in to inflate rows, create the ImageLoader and start screens.
     */
    private static class ListRoomAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        /**
         * Static, so all adapter instances share it, and each constructor call replaces it with
         * one from the newest activity.
         */
        private static LayoutInflater inflater = null;
        public ImageLoader imageLoader;

        public ListRoomAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
            activity = a;
            data=d;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader=new ImageLoader(activity.getApplicationContext());
        }

        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position, not the row map, so callers that need row data must index data
         * themselves.
         */
        public Object getItem(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given, binds the row map at this position, and attaches
         * the two click handlers that capture that map.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            if(convertView==null)
                vi = inflater.inflate(R.layout.list_room_item, null);

            final HashMap<String, String> finalItem = data.get(position);

            TextView roomname = (TextView) vi.findViewById(R.id.itemroomname);
            ImageView gbr_utama = (ImageView) vi.findViewById(R.id.itemroomimg);

            TextView textdisc = (TextView) vi.findViewById(R.id.textdiskon);
            TextView textharga = (TextView) vi.findViewById(R.id.textprice);

            Button btnbooknow = (Button)vi.findViewById(R.id.btnbooknow);

            DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
            // today_after must be an integer string, or parseInt throws NumberFormatException and
            // the row is not drawn. For example, "1500000" becomes "1,500,000" with the default
            // locale's grouping separator and is shown as "Rp. 1,500,000".
            String formattedharga = decimalFormat.format(Integer.parseInt(finalItem.get("today_after")));
            textharga.setText("Rp. "+formattedharga);

            // A discount of exactly "0" hides the badge. Any other value is shown as given; for
            // example, "15" gives "SAVE" and then "15%" on the next line. Both branches set the
            // visibility, since a reused row may come with the badge hidden.
            if (!finalItem.get("today_disc").equals("0")) {
                textdisc.setText("SAVE \n "+finalItem.get("today_disc")+"%");
                textdisc.setVisibility(View.VISIBLE);
            } else
                textdisc.setVisibility(View.GONE);

            // The booking button is visible only when the row has a "tersedia" value other than
            // "0". A missing key counts the same as "0".
            if (finalItem.get("tersedia") == null || finalItem.get("tersedia").equals("0"))
                btnbooknow.setVisibility(View.GONE);
            else
                btnbooknow.setVisibility(View.VISIBLE);

            roomname.setText(finalItem.get("nama_jenis"));
            imageLoader.DisplayImage(finalItem.get("gbr_utama"), gbr_utama);

            // Tapping the image opens DetailKamarActivity with the row's code, name, full image
            // URL, description and discount. The price is not passed.
            gbr_utama.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    Intent intent = new Intent(activity.getApplicationContext(), DetailKamarActivity.class);

                    Bundle b = new Bundle();
                    b.putString("VAR_KODE_JENIS",finalItem.get("kode_jenis"));
                    b.putString("VAR_NAMA_JENIS",finalItem.get("nama_jenis"));
                    b.putString("VAR_GBR_UTAMA",finalItem.get("gbr_utama"));
                    b.putString("VAR_DESKRIPSI",finalItem.get("deskripsi"));
                    b.putString("VAR_DISC",finalItem.get("today_disc"));
                    intent.putExtras(b);

                    activity.startActivity(intent);
                }
            });

            // Tapping the booking button opens DataPemesanActivity for this room type, always with
            // a room count of "1".
            btnbooknow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String _kode_jenis = finalItem.get("kode_jenis");
                    String _nama_jenis = finalItem.get("nama_jenis");

                    Intent intent = new Intent(activity.getApplicationContext(), DataPemesanActivity.class);

                    Bundle b = new Bundle();
                    b.putString("VAR_KODE_JENIS",_kode_jenis);
                    b.putString("VAR_NAMA_JENIS",_nama_jenis);
                    b.putString("VAR_JML_ROOM","1");
                    intent.putExtras(b);

                    activity.startActivity(intent);
                }
            });

            return vi;
        }

        public long getItemId(int position) {
            return position;
        }
    }

}
