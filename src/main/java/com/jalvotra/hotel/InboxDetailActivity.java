/*
 * Shows one inbox message. The subject and date come from the extras passed by the inbox list and
 * appear at once, while the body is fetched from the service's "getinboxdetail" endpoint by the
 * getDetailInbox task that onCreate starts. The task signs a JSON request of member id, level and
 * inbox id with the stored keyid, posts it, decodes the reply's "msg" and loads its "isi_pesan"
 * HTML into a WebView. Failures show a dialog, and parse or null errors also show text with a
 * failure image.
 */
package com.jalvotra.hotel;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.DataEncryption;
import com.jalvotra.hotel.util.ImageLoader;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxDetailActivity extends AppCompatActivity {

    private MessageDialog msg;

    /**
     * Set from the launching intent and read by the background task when it builds the request, so
     * it must be assigned before the task starts.
     */
    String id_inbox ;

    ImageLoader imageLoader;
    private AVLoadingIndicatorView loading;
    private static final String DEBUG_TAG ="InboxDetail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_detail);

        ActionBar bar = getSupportActionBar();

        TextView tv = new TextView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        tv.setLayoutParams(lp);
        tv.setText("Inbox Description");
        tv.setTextColor(getResources().getColor(R.color.headingtextcolor));
        tv.setTextSize(13);
        tv.setTypeface(null, Typeface.BOLD);

        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(tv);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        msg = new MessageDialog();

        // Expects the bundle from the list row click; if launched without extras, b is null and
        // the next line throws.
        Bundle b = getIntent().getExtras();
        id_inbox = b.getString("x_id_inbox");

        String xsubjek = b.getString("x_subjek_inbox");
        String xtgl = b.getString("x_tgl_inbox");

        TextView subjetl = findViewById(R.id.detail_subjek);
        TextView tgl = findViewById(R.id.detail_tglinbox);

        subjetl.setText(xsubjek);
        tgl.setText(xtgl);

        imageLoader = new ImageLoader(InboxDetailActivity.this);

        SharedPreferences SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);
        // Stored base URL plus the endpoint name; with no stored URL the request goes to the bare
        // "getinboxdetail".
        String inboxurl = SP.getString("url_service","")+"getinboxdetail";
        new getDetailInbox().execute( inboxurl );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }


    /**
     * Loads the message body. Its fields, including the preferences handle and view lookups, are
     * initialised on the main thread when onCreate creates the task.
     */
    private class getDetailInbox extends AsyncTask<String, String, String> {
        String strResponse="";
        TextView tv = findViewById(R.id.txprogress);
        ImageView imgfail = findViewById(R.id.imgFail);
        SharedPreferences sp = getSharedPreferences("BookingSetting", MODE_PRIVATE);

        JSONObject jrespon,jdata = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            loading.setVisibility(View.VISIBLE);
            // to show loading anim bar
            loading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // construct request data

            try {
                // Same shape as the inbox-list request plus id_inbox, e.g.
                // {"id_member":"12","level":"2","id_inbox":"7"}; a null id_inbox is concatenated
                // as the text null.
                String datapost = "{\"id_member\":\""+sp.getString("memberid","")+"\",\"level\":\""+sp.getString("memberlevel","")+"\",\"id_inbox\":\""+id_inbox+"\"}";

                DataEncryption de = new DataEncryption();
                // Same key pair as the list request: keyid raw and as URL-safe, unwrapped Base64;
                // the order of the flags does not change the encoding.
                String hash = de.hashData(datapost, sp.getString("keyid",""), Base64.encodeToString(sp.getString("keyid","").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) );

                Log.i("datapost",datapost);
                Log.i("hashdatapost",hash);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("keyid", sp.getString("keyid","") ) );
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
            super.onPostExecute(result);

            try {
                jrespon = new JSONObject(result);

                if(jrespon.getString("status").equals("success")){

                    DataEncryption de = new DataEncryption();
                    String parsedata = de.parseData(jrespon.getString("msg"), sp.getString("keyid",""), Base64.encodeToString(sp.getString("keyid","").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) );

                    jdata =  new JSONObject(parsedata);

                    Log.i("parseData",parsedata);

                    WebView webkebijakan = (WebView)findViewById(R.id.webViewKebijakan);
                    webkebijakan.setScrollBarStyle(webkebijakan.SCROLLBARS_OUTSIDE_OVERLAY);
                    // The message body is HTML from isi_pesan, rendered as text/html in UTF-8 with
                    // a null base URL.
                    webkebijakan.loadDataWithBaseURL(null, jdata.getString("isi_pesan"), "text/html", "UTF-8", null);

                    loading.hide();
                }else if(jrespon.getString("status").equals("exception")) {

                    msg.MessageDialog(InboxDetailActivity.this, getResources().getString(R.string.app_name), jrespon.getString("msg"));
                    loading.hide();
                } else{
                    msg.MessageDialog(InboxDetailActivity.this, getResources().getString(R.string.app_name), jrespon.getString("msg"));
                    loading.hide();
                }
            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : "+e.toString());
                msg.MessageDialog(InboxDetailActivity.this, getResources().getString(R.string.app_name), "Cannot parse data from server" );

                loading.hide();

                tv.setVisibility(View.VISIBLE);
                imgfail.setVisibility(View.VISIBLE);

                tv.setText("Pengambilan data gagal");

            } catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : "+e.toString());
                msg.MessageDialog(InboxDetailActivity.this, getResources().getString(R.string.app_name), "Cannot get data from server" );

                loading.hide();

                tv.setVisibility(View.VISIBLE);
                imgfail.setVisibility(View.VISIBLE);
                tv.setText("Cannot Connect to Server");

            }

        }
    }
}
