/*
 * Fetches the hotel facility list from a web service and shows it in a ListView whose rows open a
 * detail screen. onCreate sets a custom action bar title, builds the endpoint URL from the base
 * URL stored in the "BookingSetting" preferences and starts getinhotelfasilitashotel. That task
 * posts the stored keyid off the UI thread, then on the UI thread parses the JSON reply, caches
 * the raw "msg" array in preferences and turns each entry into a HashMap keyed by the four
 * facility field names. ListFasilitasAdapter reads those same keys to fill rows and to build the
 * extras for FasilitasHotelDetailActivity, so the key strings must stay in step across both
 * places.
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

public class FasilitasHotelListActivity extends AppCompatActivity {

    private static final String DEBUG_TAG = "FasilitasHotelAct";

    SharedPreferences SP;
    MessageDialog msg;
    /**
     * Found and shown in onPreExecute, and hidden by every branch of onPostExecute.
     */
    private AVLoadingIndicatorView loading;
    ListFasilitasAdapter listadapter;
    /**
     * Rebuilt on every server reply, and passed by reference to the adapter created for that
     * reply.
     */
    ArrayList<HashMap<String, String>> fasilitasList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fasilitas_hotel_list);

        ActionBar supportActionBar = getSupportActionBar();
        TextView aTextView = new TextView(FasilitasHotelListActivity.this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        aTextView.setLayoutParams(params);
        aTextView.setText("Hotel Facilities");
        aTextView.setTextColor(getResources().getColor(R.color.headingtextcolor));
        aTextView.setTextSize(13f);
        aTextView.setTypeface(null, Typeface.BOLD);
        // setDisplayOptions(int) replaces the whole option mask with show-custom only, so the home
        // and up flags must be set again after it, as the following calls do.
        supportActionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        //Custom title view
        supportActionBar.setCustomView(aTextView);
        //Show Back Arrow Button
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        msg = new MessageDialog();
        SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);

        String urlHost = SP.getString("url_service", "");
        // The endpoint name is appended directly, so the stored base URL must already end with a
        // path separator.
        String urlGetFasilitas = urlHost + "inhotelgetfasilitashotel";
        Log.d("url_service", urlGetFasilitas);

        new getinhotelfasilitashotel().execute(urlGetFasilitas);
    }

    /**
     * AsyncTask steps run in order: onPreExecute on the UI thread, doInBackground on a worker
     * thread, then onPostExecute back on the UI thread with the returned string.
     */
    private class getinhotelfasilitashotel extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        int count = 0;

        /**
         * These field initializers run when the task is constructed in onCreate, after
         * setContentView, so the lookups find the inflated views.
         */
        final TextView tv = (TextView) findViewById(R.id.txprogress);
        ImageView imgFail = (ImageView) findViewById(R.id.imgFail);

        @Override
        protected void onPreExecute() {
            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            loading.show();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("keyid", SP.getString("keyid", "")));
                strResponse = MyWebService.callHttpRequestGeneral(args[0], "POST", params);

            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure becomes a JSON string with status "exception", so onPostExecute
                // handles network errors through the same status check rather than receiving a raw
                // exception.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(ex.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d(DEBUG_TAG, "jsonString : " + result);
                json = new JSONObject(result);
                // The list is reset before the status check, so a failed reply leaves an empty
                // list rather than the previous rows.
                fasilitasList = new ArrayList<>();
                String stat = json.getString("status");

                if (stat.equals("success")) {
                    jlist = json.getJSONArray("msg");
                    if (jlist.length() > 0) {
                        SharedPreferences.Editor editor = SP.edit();
                        // The raw array text is cached under "fasilitaslist" only when it is
                        // non-empty, so an empty reply keeps whatever was cached before.
                        editor.putString("fasilitaslist", json.getString("msg"));
                        editor.apply();

                        for (int i = 0; i < jlist.length(); i++) {
                            JSONObject c = jlist.getJSONObject(i);
                            // getString throws JSONException if any entry lacks one of the four
                            // keys, which abandons the whole list and lands in the failure handler
                            // below.
                            String nama = c.getString("nama_fasilitas");
                            String alamat = c.getString("alamat_fasilitas");
                            String gambar = c.getString("gbr_fasilitas");
                            String deskripsi = c.getString("deskripsi_fasilitas");
                            HashMap<String, String> map = new HashMap<>();
                            map.put("nama_fasilitas", nama);
                            map.put("alamat_fasilitas", alamat);
                            map.put("gbr_fasilitas", gambar);
                            map.put("deskripsi_fasilitas", deskripsi);

                            fasilitasList.add(map);
                        }

                        // A new adapter is built for each reply instead of updating an existing
                        // one.
                        listadapter = new ListFasilitasAdapter(FasilitasHotelListActivity.this, fasilitasList);
                        ListView lst = (ListView) findViewById(R.id.listviewfasilitas);
                        lst.setAdapter(listadapter);

                        loading.hide();
                    } else {
                        Log.d(DEBUG_TAG, "msg : no data");

                        loading.hide();
                        tv.setVisibility(View.VISIBLE);
                        imgFail.setVisibility(View.VISIBLE);
                        tv.setText("Tidak ada data");
                    }
                } else if (stat.equals("exception")) {
                    msg.MessageDialog(FasilitasHotelListActivity.this, getResources().getString(R.string.app_name),
                            json.getString("msg"));
                    loading.hide();
                } else {
                    msg.MessageDialog(FasilitasHotelListActivity.this, getResources().getString(R.string.app_name),
                            json.getString("msg"));
                    loading.hide();
                }
            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());

                msg.MessageDialog(FasilitasHotelListActivity.this, getResources().getString(R.string.app_name),
                        "JSONException : " + e.toString());
                e.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Pengambilan data gagal");
            } catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());

                msg.MessageDialog(FasilitasHotelListActivity.this, getResources().getString(R.string.app_name),
                        "Tidak bisa terhubung ke server\n" + "Cek pengaturan koneksi");
                e.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Tidak bisa terhubung ke server");
            }
        }
    }

    /**
     * Static nested class, so it keeps no hidden reference to the outer activity and uses the
     * Activity passed to its constructor instead.
     */
    private static class ListFasilitasAdapter extends BaseAdapter implements Filterable {

        private Activity activity;
        /**
         * Static, so it is shared by every adapter instance and replaced each time a new adapter
         * is constructed.
         */
        private static LayoutInflater inflater = null;
        private ArrayList<HashMap<String, String>> data;
        /**
         * One loader per adapter; it fetches each row's image by URL and places it in the row's
         * ImageView.
         */
        public ImageLoader imageLoader;

        public ListFasilitasAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(activity.getApplicationContext());

        }

        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position index itself rather than the row map; getView reads row data from
         * the data list directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled convertView is reused as is, so the texts, image and click listener are all
         * bound again here; otherwise a recycled row would keep the previous row's values.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null)
                vi = inflater.inflate(R.layout.list_fasilitas_hotel, null);

            TextView nm = null;
            TextView al = null;
            // Declared final so the click listener below captures this row's map, not whatever row
            // the view is recycled for later.
            final HashMap<String, String> finalItem = data.get(position);
            nm = vi.findViewById(R.id.list_fasilitas_nama);
            nm.setText(finalItem.get("nama_fasilitas"));
            al = vi.findViewById(R.id.list_fasilitas_alamat);
            al.setText(finalItem.get("alamat_fasilitas"));

            ImageView img = vi.findViewById(R.id.list_fasilitas_img);
            String urlgbr = finalItem.get("gbr_fasilitas");
            imageLoader.DisplayImage(urlgbr, img);

            // Setting a new listener replaces the one left from the row this view showed before.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity.getApplicationContext(), FasilitasHotelDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen receives the four fields under the same names prefixed
                    // with "x_".
                    bundle.putString("x_nama_fasilitas", finalItem.get("nama_fasilitas"));
                    bundle.putString("x_alamat_fasilitas", finalItem.get("alamat_fasilitas"));
                    bundle.putString("x_gbr_fasilitas", finalItem.get("gbr_fasilitas"));
                    bundle.putString("x_deskripsi_fasilitas", finalItem.get("deskripsi_fasilitas"));
                    intent.putExtras(bundle);

                    activity.startActivity(intent);
                }
            });

            return vi;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults filterResults = new FilterResults();
                    if (charSequence != null) {
                        filterResults.values = data;
                        filterResults.count = data.size();
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // A positive count refreshes the list; a zero count or null result marks the
                    // data set invalid.
                    if (filterResults != null && filterResults.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
    }
}
