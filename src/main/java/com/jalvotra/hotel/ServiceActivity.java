/*
 * Loads the bookable services for the logged-in member and lets the user send a selection to the
 * order form. onCreate starts the cekService task. The task builds a JSON payload of member id,
 * level and the current time, runs it through DataEncryption keyed by keyid, and posts it together
 * with keyid and login. On success each item becomes a ServiceModel in the shared service list,
 * which ServiceAdapter displays. The order button is wired only then: it sums the adapter's
 * selected prices and starts DataPemesanActivity with the selection.
 */
package com.jalvotra.hotel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.hotel.model.ServiceModel;
import com.jalvotra.hotel.util.DataEncryption;
import com.jalvotra.hotel.util.MessageCustom;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.ServiceAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends AppCompatActivity{

    private static final String DEBUG_TAG = "ServiceActivity";

    ServiceAdapter serviceAdapter;
    /**
     * Declared as ArrayAdapter but given a ServiceAdapter. Every use casts it back to reach
     * getItemSelected and getTotalPrice.
     */
    ArrayAdapter adapter;

    MessageCustom message;

    /**
     * Filled by cekService; items are only ever appended here, never cleared.
     */
    ArrayList<ServiceModel> service = new ArrayList<>();
    ArrayList<HashMap<String, String>> dataorder;

    ArrayAdapter serviceadapter;

    /**
     * The "BookingSetting" preferences, which supply url_service, memberid, memberlevel, keyid and
     * memberlogin.
     */
    SharedPreferences sharedPreferences;
    ListView list;
    private AVLoadingIndicatorView loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come before execute. onPreExecute runs synchronously inside execute
        // on this thread and looks up the loading indicator in the layout.
        setContentView(R.layout.activity_service);
        sharedPreferences = getSharedPreferences("BookingSetting", MODE_PRIVATE);
        list = (ListView) findViewById(R.id.list);
        message = new MessageCustom();

        String url_service = sharedPreferences.getString("url_service", "") + "cekservice";
        ServiceActivity.cekService cekService = new ServiceActivity.cekService();
        cekService.execute(url_service);

			/*
			* Setup Action Bar
			* */
        ActionBar bar = getSupportActionBar();
        TextView textView = new TextView(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setText("Service");
        textView.setTextColor(getResources().getColor(R.color.headingtextcolor));
        textView.setTextSize(13);
        textView.setTypeface(null, Typeface.BOLD);//BOLD

        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(textView);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        // Colour the status bar
        Window window = getWindow();
        // The status bar colour takes effect only when translucency is cleared and system bar
        // background drawing is enabled first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getApplication().getResources().getColor(R.color.textColorPrimary));

    }

    /**
     * Shows the loading indicator, posts the member request in the background, then on the UI
     * thread parses the {"status", "msg"} reply. It either fills the list and wires the order
     * button, or shows a dialog.
     */
    private class cekService extends AsyncTask<String, String, String> {

        JSONObject json = null;
        JSONArray jlist = null;
        JSONArray jgambar = null;
        ArrayList<HashMap<String, String>> gbrservice = new ArrayList<HashMap<String, String>>();
        String strResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            /*
            * Avi loading
            * */
            loading = (AVLoadingIndicatorView)findViewById(R.id.avi);
            loading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The timestamp uses the device's local time in the yyyy-MM-dd HH:mm:ss pattern
                // and is sent as "datetime" in the payload.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();

                // The payload holds id_member, level and datetime as JSON text built by string
                // concatenation.
                String stringpost = "{\"id_member\":\""+sharedPreferences.getString("memberid","")+"\"" +
                        ",\"level\":\""+sharedPreferences.getString("memberlevel","")+"\"" +
                        ","+"\"datetime\":\""+dateFormat.format(date)+"\"}";

                DataEncryption encryption = new DataEncryption();
                // keyid is passed twice to hashData: as stored, and as URL-safe, unwrapped Base64
                // of its bytes. The result is sent as the "token" parameter.
                String encodedString = encryption.hashData(stringpost,sharedPreferences.getString("keyid",""),
                        Base64.encodeToString(sharedPreferences.getString("keyid","").getBytes(),
                                Base64.URL_SAFE | Base64.NO_WRAP));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("keyid", sharedPreferences.getString("keyid","")));
                nameValuePairs.add(new BasicNameValuePair("login",sharedPreferences.getString("memberlogin","")));
                nameValuePairs.add(new BasicNameValuePair("token",encodedString));

                // Any exception is turned into a JSON body with status "exception", so
                // onPostExecute handles it through the same parsing.
                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", nameValuePairs);
                Log.d("Post :", String.valueOf(nameValuePairs));
            } catch (Exception e) {
                e.printStackTrace();
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }

            return strResponse;
        }

        @Override
        protected void onPostExecute(String jsonService) {
            super.onPostExecute(jsonService);

            //avi loading
            loading.hide();

            Log.d(DEBUG_TAG,"jsonService : "+jsonService);

            try {
                json = new JSONObject(jsonService);
                if (json.getString("status").equals("success")) {
                    Log.d(DEBUG_TAG,"SUKSES KESINI");
                    jlist = json.getJSONArray("msg");

                    // An empty array shows a "Fully Booked" dialog. The loop then adds nothing,
                    // but the adapter and the order button are still set up.
                    if(jlist.length()<1) {
                        message.MessageCustom(ServiceActivity.this,
                                getResources().getString(R.string.app_name), "Full", "Fully Booked");
                    }
                    for (int i = 0; i < jlist.length(); i++) {
                        JSONObject obj = jlist.getJSONObject(i);

                        String idservice = obj.getString("id_service");
                        String namaservice = obj.getString("nama_service");
                        String deskjenis = obj.getString("desk_jenis");
                        String harga_service = obj.getString("harga_service");
                        String satuan = obj.getString("satuan_service");
                        String max_qty = obj.getString("max_qty");
                        String gbrservice = obj.getString("gbr_service");
                        // gbr_service must be a JSON array, because the array form is what
                        // ServiceModel receives. Any item that fails to parse aborts the whole
                        // reply through the JSONException branch.
                        jgambar = obj.getJSONArray("gbr_service");
                        gbrservice = gbrservice.replace("[", "");
                        gbrservice = gbrservice.replace("]", "");
                        service.add(new ServiceModel(idservice, namaservice, deskjenis,harga_service,satuan,jgambar,max_qty, false));
                    }

                    // The new adapter wraps the same service list. dataorder is reset here but is
                    // not read in this class.
                    adapter = new ServiceAdapter(ServiceActivity.this, service);
                    dataorder = new ArrayList<HashMap<String, String>>();
                    list.setAdapter(adapter);

                    Button order = (Button)findViewById(R.id.btnorder);
                    // Wired only on the success path, so the order button does nothing after a
                    // failed or unparsed reply.
                    order.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Needs a non-null, non-empty selection; otherwise a "No Order
                            // Selected" toast is shown instead.
                            if(((ServiceAdapter) adapter).getItemSelected()!=null && !((ServiceAdapter) adapter).getItemSelected().isEmpty()) {
                                int intsubtotal = 0;
                                // Adds up the adapter's line totals (quantity times price).
                                for (int i = 0; i < ((ServiceAdapter) adapter).getTotalPrice().size(); i++) {
                                    intsubtotal += ((ServiceAdapter) adapter).getTotalPrice().get(i);
                                }
                                Log.i("infosubtotal", String.valueOf(intsubtotal));

                                Intent intent = new Intent(ServiceActivity.this, DataPemesanActivity.class);
                                Bundle bundle = new Bundle();
                                // TAG_ACTIVITY "service_order" tells DataPemesanActivity which
                                // flow it came from. The subtotal goes as an int, and the selected
                                // items go under the "dataorder" extra.
                                bundle.putString("TAG_ACTIVITY", "service_order");
                                bundle.putInt("TAG_SUBTOTAL", intsubtotal);
                                intent.putExtra("dataorder",((ServiceAdapter) adapter).getItemSelected());
                                intent.putExtras(bundle);
                                startActivity(intent);
                                Log.i("spineractivity", String.valueOf(((ServiceAdapter) adapter).getItemSelected()));
                            } else {
                                Toast.makeText(ServiceActivity.this, "No Order Selected", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else if (json.getString("status").equals("exception")) {
                    message.MessageCustom(ServiceActivity.this,
                            getResources().getString(R.string.app_name),
                            "exception",
                            json.getString("msg"));
                    loading.hide();
                } else {
                    message.MessageCustom(ServiceActivity.this,
                            getResources().getString(R.string.app_name), "failure", json.getString("msg"));
                    loading.hide();
                }
            } catch (JSONException e1) {
                Log.d(DEBUG_TAG,"JSONException : " + e1.toString());
                message.MessageCustom(ServiceActivity.this, getResources().getString(R.string.app_name), "excpetion",
                        "JSONException : " + e1.toString());
                e1.printStackTrace();
                loading.hide();
            } catch (NullPointerException e2){
                Log.d(DEBUG_TAG,"NullPointerException : " + e2.toString());
                message.MessageCustom(ServiceActivity.this, getResources().getString(R.string.app_name), "null",
                        "Cannot Connect to Server");

                e2.printStackTrace();
                loading.hide();
            }
        }
    }
}
