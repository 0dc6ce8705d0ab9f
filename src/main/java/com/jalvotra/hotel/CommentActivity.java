/*
 * Shows a list of guest comments fetched from a web service, with pull-to-refresh and menu links
 * to adding a comment or to reviews. Each load runs a getlistcomment task that POSTs the stored
 * keyid, with limit 10 and offset 0, to the stored base URL plus "getcomment", on a background
 * thread. It then parses a JSON reply of the form status plus msg on the UI thread and hands the
 * rows to ListCommentAdapter. The "BookingSetting" preferences are shared state: "url_service" and
 * "keyid" are read, and a successful non-empty reply is cached under "commentlist".
 * Pull-to-refresh is only enabled while the list sits at its top, tracked by a scroll listener
 * that exists between onStart and onStop.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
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

public class CommentActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        ViewTreeObserver.OnScrollChangedListener {
    private static final String DEBUG_TAG = "RoomActivity";
    /**
     * Preferences named "BookingSetting": the source of "url_service" and "keyid", and where the
     * raw comment array is written after a successful load.
     */
    SharedPreferences SP;
    MessageDialog msg;
    ListView listcomment;
    SwipeRefreshLayout swipeRefreshLayout;
    ListCommentAdapter listCommentAdapter;
    private AVLoadingIndicatorView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // setDisplayOptions with a single flag replaces every display option, so the calls after
        // it turn the home-as-up and home options back on alongside the custom title view.
        ActionBar mActionBar = getSupportActionBar();
        TextView mTitleTextView = new TextView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTitleTextView.setLayoutParams(lp);
        mTitleTextView.setText("Guest Commennt");
        mTitleTextView.setTextColor(getResources().getColor(R.color.headingtextcolor));
        mTitleTextView.setTextSize(13);
        mTitleTextView.setTypeface(null, Typeface.BOLD);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(mTitleTextView);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        msg = new MessageDialog();
        SP = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        listcomment = (ListView) findViewById(R.id.listviewcomment);
        // If "url_service" was never saved, the URL is just "getcomment" with no host.
        String url_getlistcomment = SP.getString("url_service", "") + "getcomment";

        new getlistcomment().execute(url_getlistcomment);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the call until the layout is attached, so setRefreshing(true) shows the
        // spinner; fetchComment sets it again and starts another task.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchComment();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onRefresh() {
        fetchComment();
    }

    /**
     * The scroll listener is added here and removed in onStop, so the tree observer holds this
     * activity only while it is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        listcomment.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        listcomment.getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    /**
     * Position 0 counts even when the first row is partly scrolled off. A downward drag further
     * down the list scrolls the list instead of triggering a refresh.
     */
    @Override
    public void onScrollChanged() {
        if (listcomment.getFirstVisiblePosition() == 0)
            swipeRefreshLayout.setEnabled(true);
        else
            swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.comment_right, menu);
        return true;
    }

    /**
     * Adding a comment finishes this screen before opening the add screen, so going back from
     * there does not return here; the review screen keeps this one on the back stack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_add_comment) {
            this.finish();
            startActivity(new Intent(this, CommentAddActivity.class));
        } else if (item.getItemId() == R.id.btn_review) {
            startActivity(new Intent(this, ReviewActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the raw reply text. tv and imgFail are looked up when the task is constructed, which
     * is in onCreate or fetchComment on the UI thread.
     */
    private class getlistcomment extends AsyncTask<String, String, String> {
        ListCommentAdapter listadapter;
        ArrayList<HashMap<String, String>> commentList;
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        int count = 0;
        TextView tv = (TextView) findViewById(R.id.txprogress);
        ImageView imgFail = (ImageView) findViewById(R.id.imgFail);

        @Override
        protected void onPreExecute() {
            // Stored in the outer field so every branch of onPostExecute can hide the same
            // indicator.
            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            loading.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                List<NameValuePair> nameValuePairs =
                        new ArrayList<NameValuePair>(2);
                // An absent keyid is sent as an empty value rather than skipped.
                nameValuePairs.add(new BasicNameValuePair("keyid", SP.getString("keyid", "")));
                // Only the first page is requested: limit 10 starting from offset 0.
                nameValuePairs.add(new BasicNameValuePair("limit", "10"));
                nameValuePairs.add(new BasicNameValuePair("offset", "0"));

                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", nameValuePairs);

            } catch (Exception e) {
                e.printStackTrace();
                // A failed request becomes a JSON reply with status "exception", so onPostExecute
                // reports it through its normal dialog path. JSONObject.quote escapes the message
                // so the text still parses.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // Stopped before parsing so the refresh spinner ends on every outcome, including the
            // catch blocks.
            swipeRefreshLayout.setRefreshing(false);
            try {
                Log.d("ListPromo", "jsonString : " + jsonString);
                json = new JSONObject(jsonString);
                commentList = new ArrayList<HashMap<String, String>>();

                // A reply without a "status" key makes getString throw, which is handled by the
                // JSONException block below.
                if (json.getString("status").equals("success")) {
                    jlist = json.getJSONArray("msg");
                    // An empty array keeps whatever adapter is already set and shows the not-found
                    // image and text instead.
                    if (jlist.length() > 0) {
                        // The cache is only written for a non-empty array, so an empty reply
                        // leaves the previous cached list in place.
                        SharedPreferences.Editor editor = SP.edit();
                        editor.putString("commentlist", json.getString("msg"));
                        editor.apply();
                        for (int i = 0; i < jlist.length(); i++) {
                            // Every element must have all four keys. One missing key throws
                            // JSONException, and the whole list is dropped for the error message.
                            JSONObject c = jlist.getJSONObject(i);

                            String nama_member = c.getString("nama_member");
                            String tgl_komentar = c.getString("tgl_komentar");
                            String isi_komentar = c.getString("isi_komentar");
                            String foto_member = c.getString("foto_member");

                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("nama_member", nama_member);
                            map.put("tgl_komentar", tgl_komentar);
                            map.put("isi_komentar", isi_komentar);
                            map.put("foto_member", foto_member);

                            commentList.add(map);
                        }
                        // A fresh adapter is built for every successful load, so a refresh
                        // replaces the list rather than appending to it.
                        listadapter = new ListCommentAdapter(CommentActivity.this, commentList);
                        listcomment.setAdapter(listadapter);
                        imgFail.setVisibility(View.GONE);
                        tv.setVisibility(View.GONE);

                        loading.hide();
                    } else {
                        loading.hide();
                        imgFail.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("Data not Found");

                    }
                } else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(CommentActivity.this,
                            getResources().getString(R.string.app_name),
                            json.getString("msg"));
                    loading.hide();
                } else {
                    // Any status other than "success" or "exception" also shows the server's msg
                    // text in a dialog.
                    msg.MessageDialog(CommentActivity.this,
                            getResources().getString(R.string.app_name),
                            json.getString("msg"));
                    loading.hide();
                }

            } catch (JSONException e) {
                // Malformed or unexpected JSON is shown to the user both in a dialog and as
                // on-screen failure text.
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(CommentActivity.this,
                        getResources().getString(R.string.app_name),
                        "JSONException : " + e.toString());
                e.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Pengambilan data gagal");


            } catch (NullPointerException e) {
                // Handled as a lost connection: the dialog and the on-screen text both report that
                // the server could not be reached.
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(CommentActivity.this,
                        getResources().getString(R.string.app_name),
                        "Could not connect to the server\nCheck the connection settings");
                e.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Could not connect to the server");

            }
        }

    }

    /**
     * Each call starts a new task. Overlapping refreshes run independently, and whichever finishes
     * last sets the adapter.
     */
    private void fetchComment() {
        swipeRefreshLayout.setRefreshing(true);
        String url_getlistcomment = SP.getString("url_service", "") + "getcomment";

        new getlistcomment().execute(url_getlistcomment);

    }


    /**
     * Static, so it holds no hidden reference to the activity, only the one passed in. The
     * inflater field is shared by every instance and overwritten by each constructor.
     */
    private static class ListCommentAdapter extends BaseAdapter {
        private static LayoutInflater inflater = null;
        public ImageLoader imageLoader;
        private Activity activity;
        private ArrayList<HashMap<String, String>> data;

        public ListCommentAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each adapter, and so each successful load, creates its own ImageLoader from the
            // application context.
            imageLoader = new ImageLoader(activity.getApplicationContext());
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as-is and their child views are looked up again on every
            // call.
            View vi = convertView;
            if (convertView == null)
                vi = inflater.inflate(R.layout.list_comment_item, null);
            TextView namamember = (TextView) vi.findViewById(R.id.namamember);
            TextView tglcomment = (TextView) vi.findViewById(R.id.tglcomment);
            TextView isicomment = (TextView) vi.findViewById(R.id.isicomment); // isi komentar
            ImageView fotomember = (ImageView) vi.findViewById(R.id.fotomember);
            HashMap<String, String> comment = new HashMap<String, String>();
            comment = data.get(position);

            namamember.setText(comment.get("nama_member"));
            // Expects the date text to have at least 17 characters; only the first 17 are shown.
            tglcomment.setText(comment.get("tgl_komentar").substring(0, 17));
            isicomment.setText(comment.get("isi_komentar"));
            // An empty photo value, or the bare folder value checked below, gets the default icon;
            // any other value is handed to the image loader to fill the view.
            if (!comment.get("foto_member").equals("")) {
                // the bare member image folder means the member has no photo
                if (comment.get("foto_member").equals("https://hotel-booking.example/lib/img/member/")){
                    fotomember.setImageResource(R.drawable.icon_man);
                } else { imageLoader.DisplayImage(comment.get("foto_member"), fotomember);
                }} else if (comment.get("foto_member").equals("") || comment.get("foto_member").equals(null)) {
                fotomember.setImageResource(R.drawable.icon_man);
            }
            return vi;
        }
    }

}
