/*
 * Shows which room types are free for a stay and what they cost, then passes the chosen type on to
 * the booker-data screen. onCreate saves any stay passed in the intent to the shared preferences,
 * shows it, and starts getCekRoom, which posts the parameters built by cekRoomParams to the
 * cekroom service. The reply becomes one map per room type, holding its first-night price and the
 * sum of all nights. ListCekRoomAdapter draws a row for each map, and its Book now button starts
 * DataPemesanActivity.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.TextView;

import com.jalvotra.hotel.util.ImageLoader;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/* Free rooms: the room types free for the chosen stay (or whether the given type is), with their nightly prices. */
public class CekRoomActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "CekRoomActivity";
    SharedPreferences SP;
    MessageDialog msg;
    /**
     * Number of rooms requested, passed unchanged to the booking screen; it is "1" when the intent
     * has none.
     */
    String jmlroom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cek_room);
        getSupportActionBar().setTitle("Available Rooms");
        msg = new MessageDialog();
        SP = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        SharedPreferences.Editor editor = SP.edit();
        // Only a new search carries VAR_TGLDATANG; without it, the stay saved by an earlier search
        // stays in the preferences and is what gets shown and queried.
        if (extras.getString("VAR_TGLDATANG") != null) {
            editor.putString("tgldatang", extras.getString("VAR_TGLDATANG"));
            editor.putString("tglpergi", extras.getString("VAR_TGLPERGI"));
            editor.putString("jmlperson", extras.getString("VAR_PERSON"));
        }
        // Committed synchronously before the reads below, so the period text and the request use
        // the stay just saved.
        editor.commit();
        jmlroom = extras.getString("VAR_JML_ROOM", "1");

        TextView txperiode = (TextView) findViewById(R.id.txperiode);
        txperiode.setText(SP.getString("tgldatang", "") + " - " + SP.getString("tglpergi", "") + ", " + SP.getString("jmlperson", "1") + " Guest(s)");
        // args[0] is the endpoint, the url_service setting plus "cekroom"; args[1] is the room
        // type code, empty when no single type is asked about.
        new getCekRoom().execute(SP.getString("url_service", "") + "cekroom", extras.getString("VAR_KODE_JENIS", ""));
    }

    /* the stay in the preferences, and the room type if one is asked about: what the server's cekroom reads */
    static List<NameValuePair> cekRoomParams(SharedPreferences SP, String kodejenis) {
        // Holds the five fields below; DataPemesanActivity reuses this to fetch the prices of one
        // room type, so both screens send the same stay.
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        params.add(new BasicNameValuePair("keyid", SP.getString("keyid", "")));
        params.add(new BasicNameValuePair("tglcekin", SP.getString("tgldatang", "")));
        params.add(new BasicNameValuePair("tglcekout", SP.getString("tglpergi", "")));
        params.add(new BasicNameValuePair("jmlperson", SP.getString("jmlperson", "1")));
        params.add(new BasicNameValuePair("kodejenis", kodejenis));
        return params;
    }

    private class getCekRoom extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            // Runs off the main thread; the reply text is handed to onPostExecute on the main
            // thread.
            return MyWebService.callHttpRequestGeneral(args[0], "POST", cekRoomParams(SP, args[1]));
        }

        @Override
        protected void onPostExecute(String result) {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress1);
            TextView textView = (TextView) findViewById(R.id.txprogress);
            // The spinner is hidden whatever the outcome, while the status text stays visible to
            // carry any error.
            progressBar.setVisibility(View.GONE);
            try {
                Log.d(DEBUG_TAG, "jsonString : " + result);
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equals("success")) {
                    JSONArray jlist = json.getJSONArray("msg");
                    ArrayList<HashMap<String, String>> roomList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < jlist.length(); i++) {
                        JSONObject obj = jlist.getJSONObject(i);
                        JSONArray harga = obj.getJSONArray("listharga");
                        // Sums the after price of every night: two nights at 500000 and 550000
                        // give a total of 1050000.
                        int total = 0;
                        for (int n = 0; n < harga.length(); n++) {
                            total += Integer.parseInt(harga.getJSONObject(n).getString("after"));
                        }
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("kode_jenis", obj.getString("kode_jenis"));
                        map.put("nama_jenis", obj.getString("nama_jenis"));
                        map.put("sisa_kamar", obj.getString("sisa_kamar"));
                        // The first night's after price is shown as the nightly rate; an empty
                        // listharga makes getJSONObject(0) throw, and the JSONException branch
                        // reports it.
                        map.put("harga", harga.getJSONObject(0).getString("after"));
                        map.put("total", String.valueOf(total));
                        // The reply holds only an image file name, turned into a full address by
                        // prefixing the url_image setting.
                        map.put("gbr_utama", SP.getString("url_image", "") + obj.getString("gbr_utama"));
                        roomList.add(map);
                    }
                    ListView listView = (ListView) findViewById(R.id.listviewcekroom);
                    listView.setAdapter(new ListCekRoomAdapter(CekRoomActivity.this, roomList, jmlroom));
                    // The status text is hidden only on success; on failure it keeps the message
                    // set below.
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(json.getString("msg"));
                    msg.MessageDialog(CekRoomActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
            } catch (JSONException e) {
                textView.setText("Pengambilan data gagal");
                msg.MessageDialog(CekRoomActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
            } catch (NullPointerException e) {
                textView.setText("Tidak bisa terhubung ke Server");
                msg.MessageDialog(CekRoomActivity.this, getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server\nCek pengaturan koneksi");
            }
        }
    }

    /**
     * Static, so it holds no reference to the enclosing activity; the activity passed in is used
     * to inflate rows, load images and start the next screen.
     */
    private static class ListCekRoomAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        private String jmlroom;
        private ImageLoader imageLoader;
        /**
         * Groups digits in threes, e.g. 1050000 shows as 1,050,000 in a locale that uses commas.
         */
        private DecimalFormat formatter = new DecimalFormat("#,###,###");

        ListCekRoomAdapter(Activity a, ArrayList<HashMap<String, String>> d, String jmlroom) {
            activity = a;
            data = d;
            this.jmlroom = jmlroom;
            imageLoader = new ImageLoader(a);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A recycled row is reused as it is; every text, the image and the click listener are
            // set again below so nothing from its previous room remains.
            if (vi == null) vi = LayoutInflater.from(activity).inflate(R.layout.list_cek_room_item, parent, false);
            final HashMap<String, String> room = data.get(position);
            ((TextView) vi.findViewById(R.id.cekroomnama)).setText(room.get("nama_jenis"));
            ((TextView) vi.findViewById(R.id.cekroomharga)).setText("Rp. " + formatter.format(Integer.parseInt(room.get("harga"))) + " / night, " + room.get("sisa_kamar") + " room(s) left");
            ((TextView) vi.findViewById(R.id.cekroomtotal)).setText("Total Rp. " + formatter.format(Integer.parseInt(room.get("total"))));
            imageLoader.DisplayImage(room.get("gbr_utama"), (ImageView) vi.findViewById(R.id.cekroomimg));
            Button btnbooknow = (Button) vi.findViewById(R.id.btnbooknow);
            // The listener captures this position's room map, so each row books its own type even
            // after the view is recycled.
            btnbooknow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DataPemesanActivity.class);
                    Bundle b = new Bundle();
                    b.putString("VAR_KODE_JENIS", room.get("kode_jenis"));
                    b.putString("VAR_NAMA_JENIS", room.get("nama_jenis"));
                    // The booking screen gets the type code, its name and the room count; it reads
                    // the stay from the shared preferences and fetches the prices again.
                    b.putString("VAR_JML_ROOM", jmlroom);
                    intent.putExtras(b);
                    activity.startActivity(intent);
                }
            });
            return vi;
        }
    }
}
