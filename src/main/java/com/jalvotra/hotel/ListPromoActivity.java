/*
 * Shows a list of promotions for one category, taken from a web service or from a promo array
 * cached in preferences. onCreate reads the "kategori" extra: "fasilitas" and "fnb" start the
 * getlistpromo task on their endpoints, while anything else, or no extra at all, calls
 * displayfromsession to read the cached "promolist" text. Both paths turn each array object into a
 * title and image row and bind it with ListPromoAdapter. The adapter also keeps the full array
 * text and passes it, with the tapped position, to DetailPromoActivity.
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
import android.widget.Spinner;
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

public class ListPromoActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "ListPromoActivity";
    /**
     * Opened in onCreate before either loading path runs; both read from it.
     */
    SharedPreferences sharedpreferences;
    /**
     * Set either by displayfromsession or by the task's onPreExecute, depending on which path
     * onCreate takes.
     */
    private AVLoadingIndicatorView loading;
    MessageDialog msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_promo);

        ActionBar bar = getSupportActionBar();
        TextView tx = new TextView(ListPromoActivity.this); // this = activity
        tx.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        tx.setTextColor(getResources().getColor(R.color.headingtextcolor));
        tx.setTextSize(13);
        tx.setTypeface(null, Typeface.BOLD);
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
        msg =new MessageDialog();
        // getExtras can return null when the activity is started without extras; the catch below
        // turns the resulting exception into a null category.
        final Bundle data = getIntent().getExtras();
        String kategori =null;
        try{
            kategori = data.getString("kategori");
        }catch (Exception e){
            kategori=null;
        }
        if(kategori!=null){
            // "fasilitas" is served by the getpromo/meeting endpoint and "fnb" by getpromo/fnb;
            // the endpoint is appended to url_service with no separator.
            if(kategori.equals("fasilitas")){
                tx.setText("Facilities");
                String url = sharedpreferences.getString("url_service","")+"getpromo/meeting";
                new getlistpromo().execute(url);
            }else if (kategori.equals("fnb")){
                tx.setText("Restaurant");
                String url = sharedpreferences.getString("url_service","")+"getpromo/fnb";
                new getlistpromo().execute(url);
            }else{
                tx.setText("Special Offers");
                displayfromsession();
            }

        }else{
            tx.setText("Special Offers");
            displayfromsession();
        }


    }

    /**
     * Builds the list from the "promolist" array text cached in preferences, with no network
     * request.
     */
    private void displayfromsession() {
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        // Looked up here because this path does not go through the task's onPreExecute, which is
        // the other place the indicator is assigned.
        loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
        loading.show();

        ArrayList<HashMap<String, String>> promoList = new ArrayList<HashMap<String, String>>();
        try {
            JSONArray jlist=null;
            // If the stored text is not a JSON array, the catch below only hides the loader and
            // the screen stays empty with no message.
            jlist = new JSONArray(sharedpreferences.getString("promolist",""));
            for(int i=0;i<jlist.length();i++) {
                JSONObject obj = jlist.getJSONObject(i);
                String judul_promo = obj.getString("judul_promo");
                String gbr_promo = obj.getString("gbr_promo");
                HashMap<String, String> row = new HashMap<String, String>();
                row.put("judul_promo", judul_promo);
                row.put("gbr_promo", gbr_promo);
                promoList.add(row);
                // The adapter is rebuilt on each pass with the growing list, so the one set on the
                // last pass holds every row.
                ListView listpromo = (ListView) findViewById(R.id.listviewpromo);
                // The same cached text is passed as jsondata, so tapped positions index into
                // exactly the array these rows came from.
                ListPromoAdapter listadapter = new ListPromoAdapter(ListPromoActivity.this, promoList,sharedpreferences.getString("promolist",""));
                listpromo.setAdapter(listadapter);
                loading.hide();
            }
            // An empty cached array shows a "No Data" dialog instead of a list.
            if (jlist.length() == 0) {
                msg.MessageDialog(ListPromoActivity.this,getResources().getString(R.string.app_name),"No Data");
                loading.hide();
            }

        }catch (JSONException e){
            e.printStackTrace();
            loading.hide();
        }
    }

    /**
     * Binds title and image rows like the pop-up adapter, but also carries the full promo array
     * text for the detail screen.
     */
    private static class ListPromoAdapter extends BaseAdapter{
        private  Activity activity;
        private ArrayList<HashMap<String,String>> data;
        /**
         * The full JSON array text the rows were parsed from, forwarded unchanged as the
         * "listpromo" extra.
         */
        private String jsondata;
        private static  LayoutInflater inflater = null;
        Spinner spkamar;
        public ListPromoAdapter(Activity a ,ArrayList<HashMap<String,String>> d, String json){
            activity = a;
            data=d;
            jsondata=json;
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
            // Returns the position itself, not the row map; row data lives only in the data list.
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
            if(convertView==null)
                vi=inflater.inflate(R.layout.list_promo_item, null);
            TextView judulpromo = (TextView)vi.findViewById(R.id.itempromojudul);
            ImageView imgpromo =(ImageView)vi.findViewById(R.id.itempromoimg);
            HashMap<String,String> row =new HashMap<String, String>();
            row =data.get(position);
            judulpromo.setText(row.get("judul_promo"));
            String img=row.get("gbr_promo");
            imageLoader.DisplayImage(img,imgpromo);
            final String pos = String.valueOf(position);
            imgpromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity.getApplicationContext(),DetailPromoActivity.class);
                    final Bundle extras = new Bundle();
                    extras.putString("position_promo", pos);
                    // The detail screen gets the whole array text plus a position, so the rows
                    // here must stay in array order for the two to match.
                    extras.putString("listpromo", jsondata);
                    // Marks the array as coming from this list, not from the pop-up list, which
                    // passes "popup" and no array text.
                    extras.putString("kategori_promo","slidepromo");
                    intent.putExtras(extras);
                    activity.startActivity(intent);
                }
            });
            return vi;
        }

    }

    /**
     * Fetches one category's promos from the URL passed to execute and binds them on the UI
     * thread.
     */
    private class getlistpromo extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist=null;
        String strResponse="";
        /**
         * Initialized when the task is constructed in onCreate, after setContentView, so both
         * views exist.
         */
        TextView tv = (TextView) findViewById(R.id.txprogress);
        ImageView imgfail=(ImageView)findViewById(R.id.imgFail);
        int count =0;
        @Override
        protected void onPreExecute() {
            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            loading.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try{
                //request to server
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
            try{
                json = new JSONObject(jsonString);
                //Check the status , if success = display contents , else = display error message
                if(json.getString("status").equals("success")){
                    // On success the loader is hidden before parsing, so a JSONException from a
                    // bad row still leaves it hidden.
                    loading.hide();
                    ArrayList<HashMap<String,String>> promoList =new ArrayList<HashMap<String, String>>();
                    jlist = json.getJSONArray("msg");
                    if(jlist.length()>0) {
                        for (int a = 0; a < jlist.length(); a++) {
                            JSONObject obj = jlist.getJSONObject(a);
                            String judul_promo = obj.getString("judul_promo");
                            String gbr_promo = obj.getString("gbr_promo");
                            HashMap<String, String> row = new HashMap<String, String>();
                            row.put("judul_promo", judul_promo);
                            row.put("gbr_promo", gbr_promo);
                            promoList.add(row);
                            ListView listpromo =(ListView) findViewById(R.id.listviewpromo);
                            // getString on the msg array returns its JSON text, giving the adapter
                            // the same array the rows were built from.
                            ListPromoAdapter listadapter = new ListPromoAdapter(ListPromoActivity.this, promoList,json.getString("msg"));
                            listpromo.setAdapter(listadapter);
                        }//end of for

                    }else{
                        msg.MessageDialog(ListPromoActivity.this,getResources().getString(R.string.app_name),"No Data");
                       loading.hide();
                    }
                }else if(json.getString("status").equals("exception")){
                    msg.MessageDialog(ListPromoActivity.this,getResources().getString(R.string.app_name),json.getString("msg"));
                    loading.hide();
                }
                else{
                    msg.MessageDialog(ListPromoActivity.this,getResources().getString(R.string.app_name),json.getString("msg"));
                    loading.hide();
                }
            }
            catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(ListPromoActivity.this,getResources().getString(R.string.app_name),"JSONException : " + e.toString());
                e.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgfail.setVisibility(View.VISIBLE);
                tv.setText("Pengambilan data gagal");
            }catch(NullPointerException e){
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(ListPromoActivity.this,getResources().getString(R.string.app_name),"Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                e.printStackTrace();
                imgfail.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                tv.setText("Tidak bisa terhubung ke Server");
                loading.hide();
            }
        }
    }

}
