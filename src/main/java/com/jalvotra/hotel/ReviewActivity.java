/*
 * Shows a hotel's review page. onCreate builds a custom action-bar title and a request URL from
 * url_service and keyid in the BookingSetting preferences, then starts getwebreview. The task
 * shows a loading indicator, posts keyid to that URL off the UI thread, and back on the UI thread
 * parses the reply as JSON with status and msg fields. A success reply with a non-empty msg is
 * rendered as HTML in a WebView. Every other outcome hides the indicator and shows a dialog, a
 * fail image and text, or both.
 */
package com.jalvotra.hotel;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "ReviewActivity";

    SharedPreferences SP;
    MessageDialog msg;
    private AVLoadingIndicatorView loading;
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        ActionBar mActionBar = getSupportActionBar();
        TextView mTitleTextView = new TextView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTitleTextView.setLayoutParams(layoutParams);
        mTitleTextView.setText("Review Hotel");
        mTitleTextView.setTextColor(getResources().getColor(R.color.headingtextcolor));
        mTitleTextView.setTextSize(13);
        mTitleTextView.setTypeface(null, Typeface.BOLD);
        // DISPLAY_SHOW_CUSTOM replaces the default title with mTitleTextView; the up arrow is
        // enabled afterwards and drawn with icon_back.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(mTitleTextView);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);

        msg = new MessageDialog();

        String keyid  = SP.getString("keyid", "");
        String url_service = SP.getString("url_service", "");
        // keyid is appended to the path here and is also sent as a POST parameter in
        // doInBackground.
        String url = url_service+"webviewreview/"+keyid;

        new getwebreview().execute(url);
    }

    /**
     * Runs the request once. Its fields tv and imgFail are looked up when the task is constructed
     * in onCreate, after setContentView, so the views already exist.
     */
    private class getwebreview extends AsyncTask<String, String, String> {
        ArrayList<HashMap<String, String>> promoList;
        JSONObject json = null;
        JSONObject obj = null;
        String strResponse = "";
        int count;

        TextView tv = (TextView) findViewById(R.id.txprogress);
        ImageView imgFail = (ImageView) findViewById(R.id.imgFail);

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request; loading is then hidden in each branch of
            // onPostExecute.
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
                // A failure becomes a JSON reply with status exception and the message quoted, so
                // onPostExecute handles it through the same parsing path.
                strResponse = "{\"status\":\"exception\",\"msg\":"+JSONObject.quote(ex.toString())+"}";
            }

            return strResponse;
        }

        @Override
        protected void onPostExecute(String strResponse) {
            try {
                Log.d(DEBUG_TAG, "jsonString config : "+strResponse);
                json = new JSONObject(strResponse);
                promoList = new ArrayList<HashMap<String, String>>();
                // Branches on status: success renders msg, while exception and any other status
                // show msg in a dialog. A reply lacking status or msg throws JSONException.
                if (json.getString("status").equals("success")) {
                    if (!json.getString("msg").equals("")) {
                        WebView wview = (WebView) findViewById(R.id.webreview);
                        wview.getSettings().setJavaScriptEnabled(true);
                        // msg is the HTML itself, loaded with no base URL and with JavaScript
                        // enabled.
                        wview.loadDataWithBaseURL(null, json.getString("msg"), "text/html", "UTF-8", null);

                        // links inside the review page are not followed
                        wview.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return true;
                            }
                        });
                        loading.hide();
                    } else {
                        // A success reply with an empty msg is treated as no review data.
                        loading.hide();
                        imgFail.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("Data not found");
                    }

                } else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(ReviewActivity.this, getResources().getString(R.string.app_name),
                            json.getString("msg"));
                    loading.hide();
                } else {
                    msg.MessageDialog(ReviewActivity.this, getResources().getString(R.string.app_name),
                            json.getString("msg"));
                    loading.hide();
                }
            } catch(JSONException ex) {
                Log.d(DEBUG_TAG, "JSONException : "+ex.toString());
                msg.MessageDialog(ReviewActivity.this, getResources().getString(R.string.app_name),
                        "JSONException : "+ex.toString());
                ex.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Pengambilan data gagal");
            } catch (NullPointerException ex) {
                // A NullPointerException raised while handling the response is reported as a
                // connection failure rather than a parse error.
                Log.d(DEBUG_TAG, "NullPointerException : "+ex.toString());
                msg.MessageDialog(ReviewActivity.this, getResources().getString(R.string.app_name),
                        "Could not connect to the server\nCheck the connection settings");
                ex.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Tidak dapat terhubung ke server");

            }
        }
    }
}
