/*
 * Shows a list of pop-up promotions fetched from a web service. onCreate builds a custom
 * action-bar title, opens the "BookingSetting" preferences and starts the getpopup task with a URL
 * built from the stored service base. The task posts the stored keyid in the background, then on
 * the UI thread saves the returned promo array under "promopopup" and binds its rows to the
 * ListPopUp adapter. Tapping a row's image opens DetailPromoActivity with the row position and the
 * "popup" category. The task shares the preferences, the loading indicator and the message dialog
 * with the activity.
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
import android.support.v4.view.ViewPager;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvotra.hotel.util.ImageLoader;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.SlidePromoAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPopUpActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "ListPopUp";
    /**
     * Opened in onCreate before the task starts; the task reads url_service and keyid from it and
     * writes promopopup back, so it must be assigned first.
     */
    SharedPreferences sharedpreferences;
    /**
     * Assigned in the task's onPreExecute, which AsyncTask always runs before onPostExecute, so
     * the hide calls there find it set.
     */
    private AVLoadingIndicatorView loading;
    MessageDialog msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_promo);

        ActionBar bar = getSupportActionBar();
        TextView tx = new TextView(ListPopUpActivity.this); // this = activity
        tx.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        tx.setText("New Promo");
        tx.setTextColor(getResources().getColor(R.color.headingtextcolor));
        tx.setTextSize(13);
        tx.setTypeface(null, Typeface.BOLD);
        // Passing only DISPLAY_SHOW_CUSTOM replaces every display flag, so the home and up flags
        // are switched back on by the calls that follow.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(tx);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        msg = new MessageDialog();
        // The endpoint name is appended with no separator, so a stored base ending in /api/ yields
        // .../api/getpopuppromo.
        String url = sharedpreferences.getString("url_service","")+"getpopuppromo";
        // Started last: the task's field initializers look up views, which exist only after
        // setContentView.
        new getpopup().execute(url);
    }

    /**
     * Binds each promo row map (judul_promo, gbr_promo) to a list_promo_item view and opens the
     * detail screen when its image is tapped.
     */
    private static class ListPopUp extends BaseAdapter{
        private  Activity activity;
        private ArrayList<HashMap<String,String>> data;
        private static  LayoutInflater inflater = null;
        Spinner spkamar;
        public ListPopUp(Activity a ,ArrayList<HashMap<String,String>> d){
            activity = a;
            data=d;
            // The inflater field is static, so each new adapter overwrites the one every instance
            // uses.
            inflater =( LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(activity.getApplicationContext());
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map, so row data must be read from the data
            // list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        public ImageLoader imageLoader;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            // A recycled row is reused as is; its title, image and click listener are all reset
            // below, so no old row content survives.
            if(convertView==null)
                vi=inflater.inflate(R.layout.list_promo_item, null);
            TextView judulpromo = (TextView)vi.findViewById(R.id.itempromojudul);
            ImageView imgpromo =(ImageView)vi.findViewById(R.id.itempromoimg);
            HashMap<String,String> row =new HashMap<String, String>();
            row =data.get(position);
            judulpromo.setText(row.get("judul_promo"));
            // The gbr_promo value is handed to ImageLoader as the image source for this row.
            imageLoader.DisplayImage(row.get("gbr_promo"), imgpromo);
            // Captured as a string because the detail screen receives the position through string
            // extras.
            final  String pos = String.valueOf(position);
            imgpromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity.getApplicationContext(),DetailPromoActivity.class);
                    final Bundle extras = new Bundle();
                    extras.putString("position_promo", pos);
                    // The "popup" category tells the detail screen which source this position
                    // belongs to; rows keep the order of the array saved under promopopup, so
                    // position N here is index N of that array.
                    extras.putString("kategori_promo", "popup");
                    intent.putExtras(extras);
                    activity.startActivity(intent);
                }
            });
            return vi;
        }

    }

    /**
     * Fetches the pop-up promos off the UI thread and renders the list, the empty state or an
     * error on the UI thread.
     */
    private class getpopup extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist=null;
        String strResponse="";
        ArrayList<HashMap<String,String>> promoList;
        ListPopUp listadapter;
        ListView listpromo;
        int count=0;
        /**
         * Initialized when the task is constructed in onCreate, after setContentView, so both
         * views are found.
         */
        TextView tvprogress = (TextView) findViewById(R.id.txprogress);
        ImageView imgFail = (ImageView) findViewById(R.id.imgFail);
        SlidePromoAdapter slidePromoAdapter ;
        ViewPager viewPager;
        Timer timer;

        @Override
        protected void onPreExecute() {
            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            loading.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try{
                String keyid = sharedpreferences.getString("keyid","");
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("keyid",keyid));
                strResponse = MyWebService.callHttpRequestGeneral(args[0], "POST", params);
            }catch(Exception e){
                e.printStackTrace();
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse ;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            try {
                Log.d(DEBUG_TAG, "jsonString : " + jsonString);
                json = new JSONObject(jsonString);
                promoList = new ArrayList<HashMap<String, String>>();
                // Only status "success" builds the list; any other status, including the synthetic
                // "exception", shows the server's msg in a dialog.
                if (json.getString("status").equals("success")) {
                    jlist = json.getJSONArray("msg");
                    if (jlist.length() > 0) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // The raw array text is saved before rows are parsed, so it is already
                        // stored even if a later row lacks a key and throws JSONException.
                        editor.putString("promopopup", json.getString("msg"));
                        editor.apply();
                        // Each array object becomes one row in the same order; a two-element array
                        // gives positions 0 and 1, matching indexes 0 and 1 of the saved array.
                        for (int a = 0; a < jlist.length(); a++) {
                            JSONObject obj = jlist.getJSONObject(a);
                            String id_promo = obj.getString("id_promo");
                            String judul_promo = obj.getString("judul_promo");
                            String gbr_promo = obj.getString("gbr_promo");
                            HashMap<String, String> row = new HashMap<String, String>();
                            row.put("id_promo", id_promo);
                            row.put("judul_promo", judul_promo);
                            row.put("gbr_promo", gbr_promo);
                            promoList.add(row);
                        }
                        listpromo = (ListView) findViewById(R.id.listviewpromo);
                        listadapter = new ListPopUp(ListPopUpActivity.this, promoList);
                        listpromo.setAdapter(listadapter);
                        loading.hide();
                    } else {
                        //result size = 0
                        loading.hide();

                        // An empty array is not an error dialog: the fail image and "Data not
                        // Found" text are shown instead.
                        imgFail.setVisibility(View.VISIBLE);
                        tvprogress.setVisibility(View.VISIBLE);
                        tvprogress.setText("Data not Found");

                    }
                }else if(json.getString("status").equals("exception")){
                    msg.MessageDialog(ListPopUpActivity.this,getResources().getString(R.string.app_name),json.getString("msg"));
                    loading.hide();
                }
                else{
                    msg.MessageDialog(ListPopUpActivity.this,getResources().getString(R.string.app_name),json.getString("msg"));
                    loading.hide();
                }
            }catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(ListPopUpActivity.this,getResources().getString(R.string.app_name),"JSONException : " + e.toString());
                e.printStackTrace();
                loading.hide();
                tvprogress.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tvprogress.setText("Pengambilan data gagal");
            }catch(NullPointerException e){
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(ListPopUpActivity.this,getResources().getString(R.string.app_name),"Could not connect to the server \nCheck the connection setting");
                e.printStackTrace();
                loading.hide();
                tvprogress.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE );
                tvprogress.setText("Tidak dapat terhubung ke server");
            }
        }
    }


}
