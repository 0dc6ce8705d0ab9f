/*
 * Fetches the hotel's nearby locations from a web service, caches the raw result in shared
 * preferences, and shows each category as a row that holds a horizontal strip of location
 * thumbnails. onCreate builds the endpoint from the stored "url_service" base and starts the
 * background task. The task posts the stored "keyid", turns the response into one map per category
 * and hands them to the row adapter. Each row parses its category's JSON text again to feed a
 * second adapter for its horizontal list. Tapping a thumbnail opens the detail screen with that
 * location's fields. Request failures are rewritten as JSON with status "exception", so the normal
 * response parsing reports them too.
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
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.jalvotra.hotel.util.HorizontalListView;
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

public class LokasiSekitarHotelActivity extends AppCompatActivity {


    /**
     * "BookingSetting" preferences: the source of the service base URL and "keyid", and the place
     * where the area list is cached.
     */
    SharedPreferences SP;
    /**
     * Holds one map per category with the keys "nama_kategori" and "listdata". onPostExecute
     * replaces it with a new list on every response.
     */
    ArrayList<HashMap<String, String>> locationList;
    ListLokasiAdapter listadapter;
    /**
     * Assigned in onPreExecute, so every onPostExecute branch that hides it relies on onPreExecute
     * having run first.
     */
    private AVLoadingIndicatorView loading;
    private static final String DEBUG_TAG = "RecommendedAreaAct";
    private GoogleApiClient client;
    MessageDialog msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lokasi_sekitar_hotel);

        ActionBar actionBar = getSupportActionBar();

        //Set Custom actionbar

        TextView textView = new TextView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setText("Location Around The Hotel");
        textView.setTextColor(getResources().getColor(R.color.headingtextcolor));
        textView.setTextSize(13f);
        textView.setTypeface(null, Typeface.BOLD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(textView);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        // SP init
        msg = new MessageDialog();
        // LoyaltyProgramActivity opens the same preferences name, so both screens share the base
        // URL, keyid and login keys.
        SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);
        locationList = new ArrayList<HashMap<String, String>>();

        String urlCall;
        // The endpoint name is appended with nothing between, so the stored base must already end
        // with any separator the path needs.
        urlCall = SP.getString("url_service", "") + "inhotelgetrecommendedarea";
        Log.d("url_service", urlCall);
        // The request runs off the main thread. All view updates happen later in onPostExecute.
        new getrecommendedarea().execute(urlCall);

    }

    /**
     * Takes the URL as its single parameter and returns the raw response text, which onPostExecute
     * parses on the UI thread.
     */
    private class getrecommendedarea extends AsyncTask<String, String, String> {

        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        int count = 0;
        /**
         * These initializers run when the task is constructed in onCreate, which is after
         * setContentView, so the lookups find the layout's views.
         */
        TextView tv = (TextView) findViewById(R.id.txprogress);
        ImageView imgFail = (ImageView) findViewById(R.id.imgFail);

        protected void onPreExecute() {
            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            loading.show();
        }

        protected String doInBackground(String... Url) {
            try {
                List<NameValuePair> nameValuePairs = null;
                nameValuePairs = new ArrayList<NameValuePair>(2);
                // Only the key id is sent. If no key id is stored, an empty value is posted.
                nameValuePairs.add(new BasicNameValuePair("keyid", SP.getString("keyid", "")));
                strResponse = MyWebService.callHttpRequestGeneral(Url[0], "POST", nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure becomes {"status":"exception","msg":"..."}. JSONObject.quote escapes
                // quotes and newlines in the message so the text stays valid JSON for
                // onPostExecute.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }

            return strResponse;
        }

        protected void onPostExecute(String jsonString) {

            try {
                Log.d(DEBUG_TAG, "jsonString : " + jsonString);
                json = new JSONObject(jsonString);
                locationList = new ArrayList<HashMap<String, String>>();
                // On "success", msg must be an array of arrays, each inner array holding the
                // location objects of one category, e.g. [[{"jenis_lokasi":"A",...},{...}],[...]].
                // The category name is read from index 0, so an empty inner array throws
                // JSONException and the whole response takes the error path.
                if (json.getString("status").equals("success")) {
                    jlist = json.getJSONArray("msg");
                    if (jlist.length() > 0) {
                        SharedPreferences.Editor spEditor = SP.edit();
                        // The cache is written before any element is parsed, so the raw array is
                        // stored even if a later element fails to parse.
                        spEditor.putString("recommendedarealist", json.getString("msg"));
                        spEditor.apply();
                        for (int i = 0; i < jlist.length(); i++) {
                            Log.d("perlist",jlist.getString(i));
                            JSONArray incjson = jlist.getJSONArray(i);
                            JSONObject nextincjson = incjson.getJSONObject(0);
                            String jenis_lokasi = nextincjson.getString("jenis_lokasi");
                            // Keeps the inner array as JSON text. ListLokasiAdapter.getView parses
                            // it again each time the row is bound.
                            String listdata = jlist.getString(i);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("nama_kategori", jenis_lokasi);
                            map.put("listdata", listdata);
                            locationList.add(map);
                        }
                        //Adapter
                        listadapter = new ListLokasiAdapter(LokasiSekitarHotelActivity.this, locationList, SP);
                        //Set Adapter
                        ListView lv = (ListView) findViewById(R.id.listviewlokasi);
                        // A new adapter is built for each successful response, and it wraps the
                        // list filled just above.
                        lv.setAdapter(listadapter);
                        loading.hide();
                    } else {
                        // An empty array leaves the list without an adapter and shows the "Data
                        // not Found" text with the fail image.
                        Log.d(DEBUG_TAG, "msg : no data");
                        loading.hide();
                        tv.setVisibility(View.VISIBLE);
                        imgFail.setVisibility(View.VISIBLE);
                        tv.setText("Data not Found");

                    }
                } else if (json.getString("status").equals("exception")) {
                    // The exception branch and the other-status branch both only show the server's
                    // msg in a dialog. Unlike the catch blocks below, they leave the fail text and
                    // image hidden.
                    msg.MessageDialog(LokasiSekitarHotelActivity.this,
                            getResources().getString(R.string.app_name),
                            json.getString("msg"));
                    loading.hide();
                } else {
                    msg.MessageDialog(LokasiSekitarHotelActivity.this,
                            getResources().getString(R.string.app_name),
                            json.getString("msg"));
                    loading.hide();
                }

            } catch (JSONException e) {
                // Reached when the response isn't JSON, when "status" or "msg" is missing, or when
                // an element lacks "jenis_lokasi".
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(LokasiSekitarHotelActivity.this,
                        getResources().getString(R.string.app_name),
                        "JSONException : " + e.toString());
                e.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Pengambilan data gagal");
            } catch (NullPointerException ne) {
                // A null pointer here is reported to the user as a connection problem rather than
                // a parsing one.
                Log.d(DEBUG_TAG, "NullPointerException : " + ne.toString());
                msg.MessageDialog(LokasiSekitarHotelActivity.this,
                        getResources().getString(R.string.app_name),
                        "Could not connect to the server \n Check the connection setting");
                ne.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Tidak dapat terhubung ke server");
            }
        }
    }

    /**
     * Binds one row per category. As a static class it reaches the activity only through the
     * reference passed in.
     */
    private static class ListLokasiAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, String>> data;
        private Activity activity;
        /**
         * Static, so it is shared by every instance and reassigned by each constructor call.
         */
        private static LayoutInflater inflater = null;
        public ImageLoader imageLoader;

        /**
         * Both fields are overwritten on each getView call, so between calls they hold only the
         * last row bound.
         */
        HorizontalAdapter horizontalAdapter;
        private ArrayList<HashMap<String, String>> horizontallist;
        private SharedPreferences SPc;


        public ListLokasiAdapter(Activity a, ArrayList<HashMap<String, String>> d, SharedPreferences csp) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(activity.getApplicationContext());
            SPc = csp;
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int i) {
            // Returns the position itself, not the row's map. Row data is read from data by index
            // in getView.
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Reuses the recycled row view and inflates a new one only when none is supplied.
            if (convertView == null)
                vi = inflater.inflate(R.layout.list_lokasi_sekitar_hotel, null);

            HashMap<String, String> fodata = new HashMap<String, String>();
            fodata = data.get(position);

            // Populate Horizontal List
            try {
                // A fresh list per bind keeps one row's thumbnails out of another's.
                horizontallist = new ArrayList<HashMap<String, String>>();
                JSONArray jload;

                // Every object in the array must have all five keys read below. A missing key
                // throws JSONException, which is only logged here.
                jload = new JSONArray(fodata.get("listdata"));
                for (int j = 0; j < jload.length(); j++) {
                    JSONObject jsonObject = jload.getJSONObject(j);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("nama_lokasi", jsonObject.getString("nama_lokasi"));
                    map.put("alamat_lokasi", jsonObject.getString("alamat_lokasi"));
                    map.put("jarak_lokasi", jsonObject.getString("jarak_lokasi"));
                    map.put("gbr_lokasi", jsonObject.getString("gbr_lokasi"));
                    map.put("deskripsi_lokasi", jsonObject.getString("deskripsi_lokasi"));
                    horizontallist.add(map);
                }
                //Set up Horizontal Adapter
                horizontalAdapter = new HorizontalAdapter(activity, horizontallist);
                HorizontalListView hlistview = (HorizontalListView) vi.findViewById(R.id.horizontallistlokasi);
                hlistview.setAdapter(horizontalAdapter);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            //Sett Lokasi Title
            TextView txtnamakategori = (TextView) vi.findViewById(R.id.nama_kategori_lokasi); // txt
            // Set outside the try, so the category title still shows when parsing the horizontal
            // list fails.
            txtnamakategori.setText(fodata.get("nama_kategori"));

            return vi;
        }

    }

    /**
     * Binds one thumbnail per location, using the maps built in ListLokasiAdapter.getView.
     */
    private static class HorizontalAdapter extends BaseAdapter implements Filterable  {
        private static LayoutInflater inflater = null;
        public ImageLoader imageLoader;
        private Activity activity;
        private ArrayList<HashMap<String, String>> data;

        public HorizontalAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(activity.getApplicationContext());
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null)
                vi = inflater.inflate(R.layout.thumb_lokasi_sekitar_hotel, null);

            HashMap<String, String> fodata = new HashMap<String, String>();
            final HashMap<String, String> finalItem;
            fodata = data.get(position);
            // A final reference is needed so the click listener below can capture the current
            // item.
            finalItem = fodata;


            //Nama Lokasi
            TextView txtnama = (TextView) vi.findViewById(R.id.nama_lokasi); // txt
            txtnama.setText(fodata.get("nama_lokasi"));

            //Alamat Lokasi
            TextView txtalamat = (TextView) vi.findViewById(R.id.alamat_lokasi); // txt
            txtalamat.setText(fodata.get("alamat_lokasi"));

            //Jarak Lokasi
            TextView txtjarak = (TextView) vi.findViewById(R.id.jarak_lokasi); // txt
            txtjarak.setText(fodata.get("jarak_lokasi"));

            //Image Lokasi
            ImageView loki = (ImageView) vi.findViewById(R.id.gbr_lokasi); // image
            Log.d("image_lokasi", fodata.get("gbr_lokasi"));
            // Hands the image URL and the target view to ImageLoader, which handles the loading.
            imageLoader.DisplayImage(fodata.get("gbr_lokasi"), loki);

            //relthumblokasi
            RelativeLayout relthumblokasi = (RelativeLayout) vi.findViewById(R.id.relthumblokasi);
            // The listener is set again on every bind, so a recycled view opens the location now
            // at its position.
            relthumblokasi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent lokasiintent = new Intent(activity.getApplicationContext(), LokasiSekitarDetailActivity.class);

                    Bundle bundle = new Bundle();
                    // Keys carry the "x_" prefix the detail screen reads. The description is
                    // passed on here even though the thumbnail itself doesn't show it.
                    bundle.putString("x_nama_lokasi", finalItem.get("nama_lokasi"));
                    bundle.putString("x_alamat_lokasi", finalItem.get("alamat_lokasi"));
                    bundle.putString("x_jarak_lokasi", finalItem.get("jarak_lokasi"));
                    bundle.putString("x_gbr_lokasi", finalItem.get("gbr_lokasi"));
                    bundle.putString("x_deskripsi_lokasi", finalItem.get("deskripsi_lokasi"));

                    lokasiintent.putExtras(bundle);
                    activity.startActivity(lokasiintent);
                }
            });

            return vi;
        }

        @Override
        @NonNull
        public Filter getFilter() {
            // The filter never narrows the list. A non-null constraint returns every item, while a
            // null one leaves the count at zero, which invalidates the data set.
            return new Filter() {


                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {

                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults filterResults = new FilterResults();

                    if (constraint != null) {
                        filterResults.values = data;
                        filterResults.count = data.size();
                    } // End if

                    return filterResults;
                }
            };
        }
    }
}
