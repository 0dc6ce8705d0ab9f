/*
 * Shows the user's booking history. onCreate builds a custom action-bar title, reads the service
 * base URL from the "BookingSetting" preferences and starts the getHistory task against the
 * "getbookingstatusfromlist" endpoint. The task posts the stored "keyid" and "booking_history"
 * values off the main thread. It turns the JSON reply into rows of booking code, English status
 * label and date, and binds them to the ListView through a SimpleAdapter. Tapping a row reads the
 * code and status back from that row's views and opens DetailPemesananActivity for payment-related
 * statuses, otherwise it shows a toast.
 */
package com.jalvotra.hotel;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPemesananActivity extends AppCompatActivity {

    private MessageDialog msg;
    private static final String DEBUG_TAG = "BookingHistory";
    /**
     * Adapter rows, each map keyed by "kode_booking", "status_booking" and "tgl_booking"; created
     * in onCreate before the task starts, and onPostExecute appends to it.
     */
    ArrayList<HashMap<String,String>> booklist;
    ListView listhistory;
    JSONArray jlist;
    SharedPreferences sharedpreferences;
    private TransparentProgressDialog progress;
    private AVLoadingIndicatorView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_pemesanan);

        // Header
        ActionBar mActionBar = getSupportActionBar();

        TextView title = new TextView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(layoutParams);
        title.setText("Booking History");
        title.setTextColor(getResources().getColor(R.color.headingtextcolor));
        title.setTextSize(13);
        title.setTypeface(null, Typeface.BOLD);

        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(title);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);


        // The "BookingSetting" file supplies "url_service", "keyid" and "booking_history" here;
        // IHExpMenuActivity writes "tgldatang" into the same file.
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        booklist = new ArrayList<>();
        msg = new MessageDialog();

        listhistory = (ListView)findViewById(R.id.listHistory);

        // The endpoint name is appended to the stored base; with no "url_service" saved, the empty
        // default leaves only "getbookingstatusfromlist".
        String url = sharedpreferences.getString("url_service", "")+"getbookingstatusfromlist";
        // Started only after booklist, msg and listhistory are assigned, because onPostExecute
        // uses all three.
        new getHistory().execute(url);

        listhistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Code and status come from the row's displayed TextViews, so the check below
                // compares the English labels set in onPostExecute, not raw server values.
                String kode = ((TextView) view.findViewById(R.id.hiskodebooking)).getText().toString();
                String status = ((TextView) view.findViewById(R.id.hisstatusbooking)).getText().toString();
                // Only these three labels open the detail screen; "Cancel" or any status left
                // untranslated falls to the toast.
                if (status.equals("Unpaid") || status.equals("Payment Complete") || status.equals("Waiting for Payment"))
                {
                    Intent detail = new Intent(HistoryPemesananActivity.this, DetailPemesananActivity.class);
                    detail.putExtra("kodebooking", kode);
                    detail.putExtra("status", status);
                    startActivity(detail);
                }
                else
                {
                    Toast.makeText(HistoryPemesananActivity.this, "No Action", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class getHistory extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray arr = null;
        String strResponse = "";
        String arrString = "";

        /**
         * Field initializers run when the task is constructed in onCreate, after setContentView,
         * so these lookups find the progress text and failure image.
         */
        TextView tv = (TextView)findViewById(R.id.txprogress);
        ImageView imgfail = (ImageView)findViewById(R.id.imgFail);
        @Override
        protected void onPreExecute() {
            // Stored in the activity field so onPostExecute can hide the same indicator.
            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            loading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                // Form body of two pairs; a missing preference is sent as an empty string.
                List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
                pairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid","")));
                pairs.add(new BasicNameValuePair("list", sharedpreferences.getString("booking_history","")));

                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", pairs);

            }catch (Exception e) {
                e.printStackTrace();
                // Any failure is reshaped into the same JSON form the server uses, with status
                // "exception". JSONObject.quote escapes the message so onPostExecute can still
                // parse it.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }

            return strResponse;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            loading.hide();
            Log.d(DEBUG_TAG, "jsonString : " + jsonString);

            try {
                json = new JSONObject(jsonString);
                // The "msg" value is expected to be a JSON array encoded as a string, which is
                // parsed a second time into arr.
                if (json.getString("status").equals("success")) {
                    String msgs = json.getString("msg");
                    arr = new JSONArray(msgs);
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject c = arr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();

                            String status = c.getString("status_booking");

                            // The case-insensitive match is rewritten first. For example, "Belum
                            // Dibayar" becomes "menunggu pembayaran" and then "Waiting for
                            // Payment" in the chain below. A status matching none of these keeps
                            // the server's raw text.
                            if(status.equalsIgnoreCase("belum dibayar")){
                                status = "menunggu pembayaran";
                            }

                            if(status.equals("belum dibayar")){
                                status = "Unpaid";
                            }else if(status.equals("sudah dibayar")){
                                status = "Payment Complete";
                            }else if(status.equals("menunggu pembayaran")){
                                status = "Waiting for Payment";
                            }else if(status.equals("dibatalkan")){
                                status = "Cancel";
                            }

                            map.put("kode_booking", c.getString("kode_booking"));
                            map.put("status_booking", status);
                            map.put("tgl_booking", c.getString("tgl_booking"));
                            booklist.add(map);
                        }
                        // Reversed once, after all rows are added, so the last element of the
                        // server array is shown at the top: [A, B, C] is displayed as C, B, A.
                        Collections.reverse(booklist);
                        // The key and view-id arrays are parallel: key i fills view i in each
                        // history_item row.
                        ListAdapter adapter = new SimpleAdapter(
                                HistoryPemesananActivity.this, booklist,
                                R.layout.history_item, new String[]{"kode_booking","status_booking","tgl_booking"},
                                new int[]{R.id.hiskodebooking,R.id.hisstatusbooking,R.id.histglbooking}
                        );
                        listhistory.setAdapter(adapter);
                    }
                    else
                    {
                        // An empty array gets a dialog plus the inline message and failure image,
                        // and the list is left without an adapter.
                        msg.MessageDialog(HistoryPemesananActivity.this
                                , getResources().getString(R.string.app_name)
                                , "No Data Found");
                        loading.hide();
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("NO Data Found");
                        imgfail.setVisibility(View.VISIBLE);
                    }
                }
                else if(json.getString("status").equals("exception")){
                    msg.MessageDialog(HistoryPemesananActivity.this
                            , getResources().getString(R.string.app_name)
                            , json.getString("msg"));
                    loading.hide();
                }
                else{
                    msg.MessageDialog(HistoryPemesananActivity.this
                            , getResources().getString(R.string.app_name)
                            , json.getString("msg"));
                    loading.hide();
                }
            } catch (JSONException e){
                Log.d(DEBUG_TAG, "JSONException : "+e.toString());
                msg.MessageDialog(HistoryPemesananActivity.this
                        , getResources().getString(R.string.app_name)
                        , "JSONException : "+e.toString());
                e.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgfail.setVisibility(View.VISIBLE);
                tv.setText("Pengambilan data gagal");
            } catch (NullPointerException e){
                Log.d(DEBUG_TAG, "NullPointerException : "+e.toString());
                msg.MessageDialog(HistoryPemesananActivity.this
                        , getResources().getString(R.string.app_name)
                        , "Could not connect to the server");
                e.printStackTrace();
                imgfail.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                tv.setText("Tidak bisa terhubung ke Server");
                loading.hide();
            }

        }
    }
}
