/*
 * Shows a grid of gallery pictures fetched from a web service. onCreate sets a custom action bar
 * title and starts getlistroom, which POSTs the stored "keyid" to the stored "url_service" plus
 * "getgallery". It then parses the JSON reply: on status "success" with a non-empty "msg" array,
 * it caches the array string under "gallerylist", turns each item into a title/image map and hands
 * them to GalleryAdapter for the GridView. Tapping an image opens GallerySlideActivity with that
 * item's position. An empty list, an error status, bad JSON or a null reply shows a toast, a
 * dialog or the fail image and text.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class GalleryActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "GalleryActivity";
    MessageDialog msg;
    SharedPreferences SP;
    ArrayList<HashMap<String,String>> galleries;
    GalleryAdapter galleryAdapter;
    private AVLoadingIndicatorView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        SP = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        ActionBar ab =getSupportActionBar();
        TextView tv = new TextView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setText("Gallery");
        tv.setTextColor(getResources().getColor(R.color.headingtextcolor));
        tv.setTextSize(13);
        tv.setTypeface(null, Typeface.BOLD);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(tv);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        msg=new MessageDialog();


        // The endpoint is built by plain concatenation, so the stored base URL must already end
        // where "getgallery" can be appended.
        String url_galleryactivity = SP.getString("url_service", "")+"getgallery";

        new getlistroom().execute(url_galleryactivity);
    }

    /**
     * The task is created in onCreate after setContentView, so the field initializers below find
     * their views.
     */
    private class getlistroom extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        int count=0;
        TextView tv = (TextView) findViewById(R.id.txprogress);
        ImageView imgFail = (ImageView)findViewById(R.id.imgFail);


        protected void onPreExecute() {
            // Stored in the activity field so that every result branch in onPostExecute can hide
            // it.
            loading=(AVLoadingIndicatorView)findViewById(R.id.avi);
            loading.show();
        }

        @Override
        protected String doInBackground(String... UrlString) {
            String url = UrlString[0];

            try {

                List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);

                // The only parameter sent is the stored keyid, which is empty if none is saved.
                nvps.add(new BasicNameValuePair("keyid", SP.getString("keyid","")));

                strResponse = MyWebService.callHttpRequestGeneral(url, "POST", nvps);
            } catch (Exception ex) {
                //  Error occurred.
                ex.printStackTrace();

                // Any failure is turned into a JSON reply with status "exception", and
                // JSONObject.quote escapes the message. onPostExecute then handles network errors
                // on the same path as server errors.
                strResponse="{\"status\":\"exception\",\"msg\":" + JSONObject.quote(ex.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            try {
                Log.d(DEBUG_TAG, "jsonString : " + jsonString);
                // Throws JSONException when the reply is not a JSON object, which leads to the
                // "Pengambilan data gagal" branch.
                json = new JSONObject(jsonString);
                galleries = new ArrayList<HashMap<String, String>>();


                if (json.getString("status").equals("success")) {
                    jlist=json.getJSONArray("msg");

                    if (jlist.length()>0) {
                        SharedPreferences.Editor editorx = SP.edit();
                        // Keeps the raw array text under "gallerylist", replacing any earlier
                        // copy, before the items are parsed.
                        editorx.putString("gallerylist", json.getString("msg"));

                        editorx.apply();
                        String no, title, gbr_gallery;

                        for (int q = 0; q < jlist.length(); q++) {
                            JSONObject c = jlist.getJSONObject(q);

                            // The item's position in the array, stored as text; it matches the
                            // position the adapter later sends to the slide view.
                            no = String.valueOf(q);
                            title = c.getString("title");
                            // A missing "title" or "gbr_gallery" throws JSONException, which
                            // abandons the list and shows the failure text.
                            gbr_gallery = c.getString("gbr_gallery");
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("index", no);
                            map.put("title", title);
                            map.put("gbr_gallery", gbr_gallery);
                            galleries.add(map);


                        }

                        galleryAdapter = new GalleryAdapter(GalleryActivity.this,galleries);


                        GridView grid;
                        grid = (GridView) findViewById(R.id.gallerygridview);

                        grid.setAdapter(galleryAdapter);
                        loading.hide();
                    }else {
                        Log.d(DEBUG_TAG, "msg : no data");
                        Toast.makeText(GalleryActivity.this, "No Data", Toast.LENGTH_SHORT).show();
                        loading.hide();
                        imgFail.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("Data not Found");

                    }
                }else if(json.getString("status").equals("exception")){
                    msg.MessageDialog(GalleryActivity.this, getResources().getString(R.string.app_name),json.getString("msg"));
                    loading.hide();
                }else{
                    msg.MessageDialog(GalleryActivity.this, getResources().getString(R.string.app_name),json.getString("msg"));
                    loading.hide();
                }
            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(GalleryActivity.this, getResources().getString(R.string.app_name),"JSONException : "+e.toString());
                e.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Pengambilan data gagal");

            }catch(NullPointerException e1){
                Log.d(DEBUG_TAG, "NullPointerException : " + e1.toString());
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                tv.setText("Tidak dapat terhubung");
                imgFail.setVisibility(View.VISIBLE);
                msg.MessageDialog(GalleryActivity.this, getResources().getString(R.string.app_name),"Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                e1.printStackTrace();
            }
        }
    }


    /**
     * Binds the list of title/image maps to grid cells. Images are loaded through an ImageLoader
     * made from the application context.
     */
    private static class GalleryAdapter extends BaseAdapter {

        private Activity activity;
        /**
         * Static, so it is shared across adapter instances and reset by each constructor.
         */
        private static LayoutInflater inflater = null;
        private ArrayList<HashMap<String,String>> data;
        public ImageLoader imageLoader;
        public GalleryAdapter(Activity a, ArrayList<HashMap<String, String>> d){
            activity = a;
            data=d;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader=new ImageLoader(activity.getApplicationContext());
        }
        @Override
        public int getCount(){
            return data.size();
        }
        @Override
        public Object getItem(int arg0){
            // Returns the position itself rather than the map; callers get the data from
            // data.get(position).
            return arg0;
        }
        @Override
        public long getItemId(int arg0){
            return arg0;
        }
        // Shows the title and loads the image; tapping the image opens the slide view at this position
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View vi = convertView;
            // Inflates a cell only when there is no recycled view to reuse.
            if (convertView==null)
                vi = inflater.inflate(R.layout.list_gallery_item, null);


            TextView _title = (TextView)vi.findViewById(R.id.gallerytitle);
            ImageView _galleryimg = (ImageView)vi.findViewById(R.id.galleryimg);

            HashMap<String, String> gallery = new HashMap<String, String>();
            gallery = data.get(position);


            _title.setText(gallery.get("title"));
            imageLoader.DisplayImage(gallery.get("gbr_gallery"),_galleryimg);
            // Captured as a final string so the click listener sends the position as the
            // "position" extra.
            final String pos=String.valueOf(position);
            _galleryimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The intent uses the application context but is started from the activity, so
                    // it opens in the activity's own task.
                    Intent i=new Intent(activity.getApplicationContext(),GallerySlideActivity.class);
                    Bundle b=new Bundle();
                    b.putString("position", pos);
                    i.putExtras(b);
                    activity.startActivity(i);

                }
            });

            return vi;
        }
    }
}
