/*
 * Shows the signed-in member's inbox as a list. The list is first filled from a JSON array cached
 * in the "BookingSetting" preferences. It is then refilled from a "getinbox" call to the
 * configured service URL each time the activity restarts. The getinbox task builds a request from
 * the stored member id, level and keyid, posts it off the main thread, decodes the reply's "msg"
 * payload, caches it under "inboxlist" and rebuilds the list. Both paths turn each JSON entry into
 * a map with id_inbox, subjek_inbox, tgl_inbox and status_inbox, which ListInboxAdapter renders.
 * Tapping a row opens InboxDetailActivity.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.jalvotra.hotel.util.DataEncryption;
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

public class InboxActivity extends AppCompatActivity {
    /**
     * Holds the service URL, member id and level, keyid and the cached inbox JSON; reassigned in
     * displayinboxfromsession and read by the background task.
     */
    SharedPreferences SP;
    /**
     * Rows built by getinbox; replaced with a fresh empty list on every response, before the
     * reply's status is checked.
     */
    ArrayList<HashMap<String, String>> inboxList;
    ListInboxAdapter listadapter;
    private static final String DEBUG_TAG ="Inbox";
    MessageDialog msg;

    private AVLoadingIndicatorView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_list);

        ActionBar bar = getSupportActionBar();

        TextView tv = new TextView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        tv.setLayoutParams(lp);
        tv.setText("Inbox");
        tv.setTextColor(getResources().getColor(R.color.headingtextcolor));
        tv.setTextSize(13);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(null, Typeface.BOLD);

        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(tv);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.color.textprimary);

        msg = new MessageDialog();

        // Must be set before displayinboxfromsession runs, since that method reads the cached list
        // from these preferences.
        SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);

        displayinboxfromsession();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back_transparan, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        String inboxurl = SP.getString("url_service","")+"getinbox";
        new getinbox().execute(inboxurl);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent h = new Intent(InboxActivity.this, HomeActivity.class);
        startActivity(h);
        Animatoo.animateZoom(this);

    }

    /**
     * Fills the list from the "inboxlist" preference, which getinbox writes only when the server
     * returns a non-empty array. With no cached value, the default "" is not valid JSON. The catch
     * branch then shows the no-inbox dialog, hides the indicator and reveals the progress text and
     * the failure image.
     */
    private void displayinboxfromsession(){
        SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);
        TextView tv = findViewById(R.id.txprogress);
        ImageView imgfail = findViewById(R.id.imgFail);

        loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
        // to show loading anim bar
        loading.show();
        try {

            // Local list, separate from the inboxList field; only the adapter created below holds
            // it.
            ArrayList<HashMap<String, String>> inboxList= new ArrayList<HashMap<String, String>>() ;

            // An entry lacking any of the four keys also throws JSONException and lands in the
            // catch below, even if earlier rows parsed.
            JSONArray jlist =  new JSONArray(SP.getString("inboxlist",""));

            for (int i=0; i < jlist.length(); i++) {
                JSONObject e = jlist.getJSONObject(i);

                HashMap<String, String> map = new HashMap<String, String>();

                map.put("id_inbox",  e.getString("id_inbox"));
                map.put("subjek_inbox", e.getString("subjek_inbox"));
                map.put("tgl_inbox", e.getString("tgl_inbox"));
                map.put("status_inbox", e.getString("status_inbox"));
                inboxList.add(map);

                // Runs inside the loop, so the adapter is replaced and the indicator hidden once
                // per entry; the final pass leaves every parsed row shown.
                ListView lv = (ListView) findViewById(R.id.listviewinbox);
                lv.setAdapter(new ListInboxAdapter(InboxActivity.this, inboxList));

                loading.hide();
            }
        }catch (JSONException e) {

            msg.MessageDialog(InboxActivity.this, getResources().getString(R.string.app_name), "Tidak ada inbox");
            e.printStackTrace();
            loading.hide();

            tv.setVisibility(View.VISIBLE);
            tv.setText("Tidak ada inbox");
            imgfail.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Background fetch of the inbox list. Its fields are initialised when the task object is
     * created on the main thread, so the findViewById lookups happen there and not in
     * doInBackground.
     */
    private class getinbox extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse="";
        String tmp ;
        int count = 0;
        TextView tv = findViewById(R.id.txprogress);
        ImageView imgfail = findViewById(R.id.imgFail);

        @Override
        protected void onPreExecute() {
            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            // to show loading anim bar
            loading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // Request body is JSON built by concatenation, e.g. member id 12 and level 2 give
                // {"id_member":"12","level":"2"}; missing preferences become empty strings.
                String datapost = "{\"id_member\":\""+SP.getString("memberid","")+"\",\"level\":\""+SP.getString("memberlevel","")+"\"}";

                DataEncryption de = new DataEncryption();
                // keyid is passed both as is and as URL-safe Base64 with no line breaks;
                // onPostExecute decodes the reply with the same pair, so the two calls must stay
                // in step.
                String hash = de.hashData(datapost, SP.getString("keyid",""), Base64.encodeToString(SP.getString("keyid","").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE) );

                Log.i("datapost",datapost);
                Log.i("hashdatapost",hash);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // Posted form fields are the raw keyid and the output of hashData under "data".
                nameValuePairs.add(new BasicNameValuePair("keyid", SP.getString("keyid","") ) );
                nameValuePairs.add(new BasicNameValuePair("data", hash ) );

                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", nameValuePairs);

            } catch (Exception ex) {
                ex.printStackTrace();
                strResponse =  "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(ex.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                Log.d(DEBUG_TAG, "jsonString : "+result);

                json = new JSONObject(result);
                inboxList = new ArrayList<HashMap<String, String>>();

                if(json.getString("status").equals("success")) {

                    DataEncryption de = new DataEncryption();
                    String gotData = de.parseData(json.getString("msg"), SP.getString("keyid", ""), Base64.encodeToString(SP.getString("keyid", "").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                        jlist = new JSONArray(gotData);

                        Log.i("ParseData", gotData);

                    // The cache is overwritten only with a non-empty list, so an empty reply keeps
                    // the previous cached inbox for the next onCreate and shows the no-data text
                    // now.
                    if (jlist.length() > 0) {

                        SharedPreferences.Editor editor = SP.edit();//edit sharepreference
                        editor.putString("inboxlist",gotData);
                        editor.apply();

                        for(int i=0;i < jlist.length();i++){
                            JSONObject e = jlist.getJSONObject(i);

                            String idinbox = e.getString("id_inbox");
                            String subjek_inbox = e.getString("subjek_inbox");
                            String tgl_inbox = e.getString("tgl_inbox");
                            String status = e.getString("status_inbox");

                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("id_inbox", idinbox);
                            map.put("subjek_inbox", subjek_inbox);
                            map.put("tgl_inbox", tgl_inbox);
                            map.put("status_inbox", status);

                            inboxList.add(map);
                        }

                        // Stored in the listadapter field; the cached path in
                        // displayinboxfromsession builds its own adapter without setting this
                        // field.
                        listadapter = new ListInboxAdapter(InboxActivity.this, inboxList);

                        ListView lv = (ListView) findViewById(R.id.listviewinbox);
                        lv.setAdapter(listadapter);

                        loading.hide();
                    } else {
                        Log.d(DEBUG_TAG, "msg : no data");
                        loading.hide();

                        imgfail.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("Tidak ada data");
                    }
                }
                else if(json.getString("status").equals("exception")) {
                    msg.MessageDialog(InboxActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                }
                else{
                    msg.MessageDialog(InboxActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                }

            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : "+e.toString());
                msg.MessageDialog(InboxActivity.this, getResources().getString(R.string.app_name), "JSONException : "+e.toString());

                e.printStackTrace();

                loading.hide();

                tv.setVisibility(View.VISIBLE);
                imgfail.setVisibility(View.VISIBLE);
                tv.setText("Pengambilan data gagal");

            } catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : "+e.toString());
                msg.MessageDialog(InboxActivity.this, getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server\nCek pengaturan koneksi");

                e.printStackTrace();

                loading.hide();

                tv.setVisibility(View.VISIBLE);
                imgfail.setVisibility(View.VISIBLE);

                tv.setText("Tidak bisa terhubung ke server");

            }


        }
    }

    /**
     * Turns inbox maps into list_inbox rows and is used by both the cached and the fetched path.
     * Being static, it holds the Activity passed in rather than the enclosing instance.
     */
    private static class ListInboxAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        /**
         * Static, so each new adapter replaces the inflater shared by every instance.
         */
        private static LayoutInflater inflater=null;
        public ImageLoader imageLoader;


        public ListInboxAdapter(Activity a, ArrayList<HashMap<String, String>> hotellist) {
            activity = a;
            data=hotellist;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader=new ImageLoader(activity.getApplicationContext());
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row map; row data is reached only through getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the ListView supplies one and inflates list_inbox only
         * otherwise.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if(convertView==null)
                vi = inflater.inflate(R.layout.list_inbox, null);

            final HashMap<String, String> finalItem = data.get(position);

            TextView txsubjek = (TextView)vi.findViewById(R.id.txsubjek); // subjek
            TextView tglinbox = (TextView)vi.findViewById(R.id.tglinbox); // tgl
            final TextView statusinbox = (TextView)vi.findViewById(R.id.statusinbox); // status
            ImageView imgview = (ImageView)vi.findViewById(R.id.imgInbox);

            // Setting all values in listview
            txsubjek.setText(finalItem.get("subjek_inbox"));
            tglinbox.setText(finalItem.get("tgl_inbox"));

            String stinbox = finalItem.get("status_inbox");
            // Only the exact value "sudah dibaca" counts as read. Any other status, including a
            // case variant, shows "Unread" with the unread mail icon. A missing status_inbox key
            // leaves stinbox null and throws here.
            if(stinbox.equals("sudah dibaca")){
                statusinbox.setText("read");
                statusinbox.setTextColor(Color.GRAY);
            }
            else {
                statusinbox.setText("Unread");
                statusinbox.setTextColor(Color.BLACK);
                imgview.setImageResource(R.drawable.unemail);
            }

            // The extras use the x_-prefixed keys that InboxDetailActivity reads in onCreate; the
            // read status is not passed.
            vi.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent itnt = new Intent(activity.getApplicationContext(), InboxDetailActivity.class);

                    Bundle b = new Bundle();
                    b.putString("x_id_inbox", finalItem.get("id_inbox") );
                    b.putString("x_subjek_inbox", finalItem.get("subjek_inbox") );
                    b.putString("x_tgl_inbox", finalItem.get("tgl_inbox") );

                    itnt.putExtras(b);
                    // Start new intent
                    activity.startActivity(itnt);
                }
            });

            return vi;
        }
    }
}
