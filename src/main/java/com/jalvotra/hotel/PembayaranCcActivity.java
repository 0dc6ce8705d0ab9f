/*
 * Takes payment for a room booking or a service order, by card or BNI Debit Online. In onCreate
 * the activity builds an order JSON, from "BookingSetting" preferences for rooms or from intent
 * extras for services, and posts it with setDataAndGetRequestKeys. That task stores the merchant
 * id, client keys and booking code, and shows the form on success. doPayment turns the card into a
 * VTDirect token; a redirect URL opens a 3D Secure WebView dialog. When VtWebViewClient reaches
 * the callback URL, SendTokenAsync posts the token and order to "url_payment", and an "authorize"
 * reply with a matching order id opens InvoiceActivity. The steps share state through
 * "BookingSetting" and the fields dialog3ds, sendServerProgress and grandtotal, so doPayment
 * depends on the request-key task having succeeded first.
 */
package com.jalvotra.hotel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.hotel.util.Constants;
import com.jalvotra.hotel.util.CustomSpinner;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;
import com.jalvotra.hotel.view.CustomWebView;

import id.co.veritrans.android.api.VTDirect;
import id.co.veritrans.android.api.VTInterface.ITokenCallback;
import id.co.veritrans.android.api.VTModel.VTCardDetails;
import id.co.veritrans.android.api.VTModel.VTToken;
import id.co.veritrans.android.api.VTUtil.VTConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PembayaranCcActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = PembayaranCcActivity.class.getSimpleName();
    /**
     * Transparent loading dialog that the request-key task shows in onPreExecute and closes in
     * onPostExecute.
     */
    private TransparentProgressDialog progress;
    /**
     * sharedpreferences is the "BookingSetting" file, which every step of the payment flow reads
     * and which the network tasks also write to.
     */
    SharedPreferences sharedpreferences, sharedhistory;
    /**
     * Holds the 3D Secure dialog so that VtWebViewClient and SendTokenAsync can dismiss it; it
     * stays null until a token comes back with a redirect URL.
     */
    AlertDialog dialog3ds;
    int mDay, mMonth, mYear;
    /**
     * Line items of a service order, taken from the "dataorder" extra; null for room orders.
     */
    ArrayList<HashMap<String, String>> listitemservice;
    private MessageDialog msg;
    private String mode;
    DecimalFormat formatter;
    int totalPrice;
    /**
     * Created in onPageFinished when the callback URL loads, and dismissed in
     * SendTokenAsync.onPostExecute.
     */
    ProgressDialog sendServerProgress;
    Spinner spdate, spyear;
    /**
     * Order JSON built in onCreate and posted to the getrequestkey endpoint as the "dataorder"
     * parameter.
     */
    String dataorder;
    /**
     * tagactivity is either "service_order" or "room_order", and it picks the branch in onCreate,
     * in the request-key reply and in SendTokenAsync; grandttlservice is the service total string
     * from the intent.
     */
    String stringlist, tagactivity, grandttlservice;
    /**
     * Amount as an integer string; it is parsed for display, sent as the card gross amount and
     * posted as "price".
     */
    String grandtotal = "";
    private String[] arrMonthNum = {"01", "02", "03", "04", "05", "06",
            "07", "08", "09", "10", "11", "12"};
    /**
     * Posted to both servers as the text "true" or "false" through String.valueOf.
     */
    Boolean serviceorder = false;

    /**
     * Sets up the form, chooses room or service data, starts the request-key task and configures
     * the payment-method branding; the payment form stays hidden until that task succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pembayaran_cc);
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Payment " + sharedpreferences.getString("metodebayar", ""));
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // An intent without "tagactivity" is treated as a room order, and its data then comes only
        // from preferences.
        if (intent.hasExtra("tagactivity")) {
            tagactivity = bundle.getString("tagactivity");
            grandttlservice = bundle.getString("grandttlservice");
            // Unchecked cast: the extra must be an ArrayList of HashMap<String,String>, or later
            // JSON building and the invoice extras get the wrong shape.
            listitemservice = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("dataorder");
        } else {
            tagactivity = "room_order";
        }

        // Grouping pattern for display; in a locale that uses commas, 1500000 shows as
        // "1,500,000".
        formatter = new DecimalFormat("#,###,###");

        spdate = (Spinner) findViewById(R.id.spinexpdate);
        // Each entry's first argument (1–12) is read as spmonth.id in doPayment and becomes the
        // card expiry month.
        CustomSpinner cs1 = new CustomSpinner(1, "01", "JAN");
        CustomSpinner cs2 = new CustomSpinner(2, "02", "FEB");
        CustomSpinner cs3 = new CustomSpinner(3, "03", "MAR");
        CustomSpinner cs4 = new CustomSpinner(4, "04", "APR");
        CustomSpinner cs5 = new CustomSpinner(5, "05", "MEI");
        CustomSpinner cs6 = new CustomSpinner(6, "06", "JUN");
        CustomSpinner cs7 = new CustomSpinner(7, "07", "JUL");
        CustomSpinner cs8 = new CustomSpinner(8, "08", "AGT");
        CustomSpinner cs9 = new CustomSpinner(9, "09", "SEP");
        CustomSpinner cs10 = new CustomSpinner(10, "10", "OKT");
        CustomSpinner cs11 = new CustomSpinner(11, "11", "NOP");
        CustomSpinner cs12 = new CustomSpinner(12, "12", "DES");
        ArrayAdapter<CustomSpinner> adapter = new ArrayAdapter<CustomSpinner>(this, android.R.layout.simple_spinner_item, new CustomSpinner[]{cs1, cs2, cs3, cs4, cs5, cs6, cs7, cs8, cs9, cs10, cs11, cs12});
        spdate.setAdapter(adapter);

        spyear = (Spinner) findViewById(R.id.spinexpyear);
        List<String> years = new ArrayList<String>();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Offers 21 expiry years, from the current year through twenty years ahead, inclusive.
        for (int i = year; i <= year + 20; i++) {
            years.add(Integer.toString(i));
        }
        ArrayAdapter<String> adapteryear = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, years);
        spyear.setAdapter(adapteryear);

        // Service orders take their total from the intent, while room orders use the "grandtotal"
        // preference; that choice also decides which wrapper builds the request-key payload.
        if (tagactivity.equals("service_order")) {
            grandtotal = grandttlservice;
            serviceorder = true;
            dataorder = wrapdataservice();
            Log.d("dataorder", dataorder);
        } else {
            grandtotal = sharedpreferences.getString("grandtotal", "");
            dataorder = wrapdata();
            Log.d("dataorder", dataorder);
        }

        TextView labeltotal = (TextView) findViewById(R.id.txttotalbayar);
        // grandtotal must be a plain integer string: an empty value or "1.5" makes parseInt throw
        // before the request-key task starts.
        labeltotal.setText(formatter.format(Integer.parseInt(grandtotal)));

        // The endpoint name is appended directly to the stored base URL, so "url_service" must end
        // with a separator.
        String url = sharedpreferences.getString("url_service", "") + "getrequestkey";
        msg = new MessageDialog();
        setDataAndGetRequestKeys setDataAndGetRequestKeys = new setDataAndGetRequestKeys();
        // Runs asynchronously: the URL goes in as strings[0] and the order JSON as strings[1].
        setDataAndGetRequestKeys.execute(new String[]{url, dataorder});
        mode = sharedpreferences.getString("modetransaksi", "");

        // Only the exact value "development" shows the label, while doPayment treats anything
        // other than "production" as the sandbox.
        if (mode.equals("development")) {
            TextView labeldev = (TextView) findViewById(R.id.txtdevelopment);
            labeldev.setVisibility(View.VISIBLE);
        }
        Log.e("beforeSettingDialog", "Here");
        // The button opens a help dialog built from bni_popup_layout, and its close button
        // dismisses that same dialog instance.
        final Button carabayar = (Button) findViewById(R.id.btncarabayar);
        carabayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(PembayaranCcActivity.this);
                dialog.setTitle("How to Pay BNI Debit Online");
                dialog.setContentView(getLayoutInflater().inflate(R.layout.bni_popup_layout, null));
                (dialog.findViewById(R.id.btnclose)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
        Log.e("afterSettingDialog", "Here");
        ImageView imgpaymentlogo = (ImageView) findViewById(R.id.imgpaymentlogo);
        // Case-insensitive match; any other method, including an empty one, gets the card logo and
        // hides the help button.
        if (sharedpreferences.getString("metodebayar", "").equalsIgnoreCase("Bni Debit Online")) {
            imgpaymentlogo.setImageResource(R.drawable.bnidebitonline);
            carabayar.setVisibility(View.VISIBLE);
        } else {
            imgpaymentlogo.setImageResource(R.drawable.visamaster);
            carabayar.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts the activity with the same intent, which runs the request-key task again and
     * appends another booking code to "booking_history".
     */
    public void reloadAct(View view) {
        finish();
        startActivity(getIntent());
    }

    /**
     * Builds the request-key payload for a service order: customer details, payment method and
     * total, plus the line items under "listitem".
     */
    public String wrapdataservice() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("nama_pemesan", sharedpreferences.getString("namapemesan", ""));
        map.put("email_pemesan", sharedpreferences.getString("emailpemesan", ""));
        map.put("notelp_pemesan", sharedpreferences.getString("notelppemesan", ""));
        map.put("metode_bayar", sharedpreferences.getString("metodebayar", ""));
        map.put("grandtotal", grandttlservice);
        // Each HashMap in the list becomes one JSON object in the array, keeping its string keys
        // and values.
        JSONArray jlist = new JSONArray(listitemservice);
        JSONObject json = new JSONObject(map);
        try {
            json.put("listitem", jlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("jsonService", json.toString());
        return json.toString();
    }

    /**
     * Builds the request-key payload for a room booking from preferences only; missing keys become
     * empty strings.
     */
    public String wrapdata() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("nama_pemesan", sharedpreferences.getString("namapemesan", ""));
        map.put("notelp_pemesan", sharedpreferences.getString("notelppemesan", ""));
        map.put("email_pemesan", sharedpreferences.getString("emailpemesan", ""));
        map.put("tgl_checkin", sharedpreferences.getString("tgldatang", ""));
        map.put("tgl_checkout", sharedpreferences.getString("tglpergi", ""));
        map.put("metode_bayar", sharedpreferences.getString("metodebayar", ""));
        map.put("kode_jenis", sharedpreferences.getString("kode_jenis", ""));
        map.put("nama_jenis", sharedpreferences.getString("nama_jenis", ""));
        map.put("jml_room", sharedpreferences.getString("jml_room", ""));
        map.put("jml_person", sharedpreferences.getString("jmlperson", ""));
        map.put("listharga", sharedpreferences.getString("listharga", ""));
        map.put("grandtotal", sharedpreferences.getString("grandtotal", ""));

        // Voucher fields are sent only when "voucher" is exactly "true"; a "referral" voucher also
        // adds the bonus fields, and any other state sends voucher "false".
        if (sharedpreferences.getString("voucher", "").equals("true")) {
            map.put("voucher", "true");
            map.put("jenisvoucher", sharedpreferences.getString("jenisvoucher", ""));
            map.put("kodevoucher", sharedpreferences.getString("kodevoucher", ""));
            map.put("jenisdiskvoucher", sharedpreferences.getString("jenisdiskvoucher", ""));
            map.put("jmldiskvoucher", sharedpreferences.getString("jmldiskvoucher", ""));
            if (sharedpreferences.getString("jenisvoucher", "").equals("referral")) {
                map.put("jenisbonusreferral", sharedpreferences.getString("jenisbonusreferral", ""));
                map.put("jmlbonusreferral", sharedpreferences.getString("jmlbonusreferral", ""));
            }
        } else {
            map.put("voucher", "false");
        }
        JSONObject json = new JSONObject(map);
        Log.d("PembayaranCcActivity", "MapToJson: " + json.toString());
        return json.toString();
    }

    /**
     * Builds the payment-server payload for a service order; it is called from SendTokenAsync
     * after the request-key task has stored merchant_id and kode_booking.
     */
    public String wrapdataorderservice() {
        // jenis_transaksi is "0" for development and "1" for every other mode, including an empty
        // one.
        String jenistrx = (sharedpreferences.getString("modetransaksi", "").equals("development")) ? "0" : "1";
        String paymentmethod = sharedpreferences.getString("metodebayar", "");
        // "Kartu Kredit" maps to "creditcard" and "Bni Debit Online" to "bnidebit"; any other
        // method also falls back to "creditcard".
        String metode_bayar = (paymentmethod.equalsIgnoreCase("Kartu Kredit")) ? "creditcard" : (paymentmethod.equalsIgnoreCase("Bni Debit Online")) ? "bnidebit" : "creditcard";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("apikey", sharedpreferences.getString("keyid", ""));
        map.put("merchant_id", sharedpreferences.getString("merchant_id", ""));
        map.put("order_id", sharedpreferences.getString("kode_booking", ""));
        map.put("payment_method", metode_bayar);
        map.put("jenis_transaksi", jenistrx);
        map.put("amount", grandttlservice);
        map.put("nama", sharedpreferences.getString("namapemesan", ""));
        map.put("email", sharedpreferences.getString("emailpemesan", ""));
        map.put("notelp", sharedpreferences.getString("notelppemesan", ""));
        // Fixed placeholder address fields, sent because the payload carries no real address.
        map.put("alamat", "nodata");
        map.put("kota", "nodata");
        map.put("kodepos", "0000");
        // Line items go under "listitem" exactly as in wrapdataservice.
        JSONArray jlist = new JSONArray(listitemservice);
        JSONObject json = new JSONObject(map);
        try {
            json.put("listitem", jlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Builds the payment-server payload for a room booking, with the same customer, mode and
     * method mapping as the service version plus pricing, room and voucher details.
     */
    public String wrapdataorder() {
        Map<String, Object> map = new HashMap<String, Object>();
        String jenistrx = (sharedpreferences.getString("modetransaksi", "").equals("development")) ? "0" : "1";
        String paymentmethod = sharedpreferences.getString("metodebayar", "");
        String metode_bayar = (paymentmethod.equalsIgnoreCase("Kartu Kredit")) ? "creditcard" : (paymentmethod.equalsIgnoreCase("Bni Debit Online")) ? "bnidebit" : "creditcard";
        map.put("merchant_id", sharedpreferences.getString("merchant_id", ""));
        map.put("order_id", sharedpreferences.getString("kode_booking", ""));
        // Uses the "grandtotal" preference, the same value shown on screen for room orders.
        map.put("amount", sharedpreferences.getString("grandtotal", ""));
        map.put("nama", sharedpreferences.getString("namapemesan", ""));
        map.put("alamat", "nodata");
        map.put("kota", "nodata");
        map.put("kodepos", "00000");
        map.put("notelp", sharedpreferences.getString("notelppemesan", ""));
        map.put("email", sharedpreferences.getString("emailpemesan", ""));
        map.put("jenis_transaksi", jenistrx);
        map.put("payment_method", metode_bayar);
        map.put("commodity", "");
        map.put("apikey", sharedpreferences.getString("keyid", ""));
        map.put("listharga", sharedpreferences.getString("listharga", ""));
        map.put("kodejenis", sharedpreferences.getString("kode_jenis", ""));
        map.put("namajenis", sharedpreferences.getString("nama_jenis", ""));
        map.put("jmlroom", sharedpreferences.getString("jml_room", ""));
        // Same voucher rules as wrapdata: full voucher fields only for "true", referral bonus
        // fields only for a "referral" voucher.
        if (sharedpreferences.getString("voucher", "").equals("true")) {
            map.put("voucher", "true");
            map.put("jenisvoucher", sharedpreferences.getString("jenisvoucher", ""));
            map.put("kodevoucher", sharedpreferences.getString("kodevoucher", ""));
            map.put("jenisdiskvoucher", sharedpreferences.getString("jenisdiskvoucher", ""));
            map.put("jmldiskvoucher", sharedpreferences.getString("jmldiskvoucher", ""));
            if (sharedpreferences.getString("jenisvoucher", "").equals("referral")) {
                map.put("jenisbonusreferral", sharedpreferences.getString("jenisbonusreferral", ""));
                map.put("jmlbonusreferral", sharedpreferences.getString("jmlbonusreferral", ""));
            }
        } else {
            map.put("voucher", "false");
        }
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    /**
     * Button handler that sends the card details to VTDirect for a token; it does not contact this
     * app's servers itself, since SendTokenAsync does that after 3D Secure.
     */
    public void doPayment(View v) {
        // Re-reads preferences so that the client keys written by the request-key task are
        // visible.
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        String merchantclientkey = "";
        // Only the exact mode "production" switches to production and its key; every other value
        // uses the development key.
        if (sharedpreferences.getString("modetransaksi", "").equals("production")) {
            VTConfig.VT_IsProduction = true;
            merchantclientkey = sharedpreferences.getString("prod_client_key", "");
        } else {
            VTConfig.VT_IsProduction = false;
            merchantclientkey = sharedpreferences.getString("dev_client_key", "");
        }

        // VTConfig fields are static, so this key and the production flag apply to every later
        // VTDirect call in the process.
        VTConfig.CLIENT_KEY = merchantclientkey;

        VTDirect vtDirect = new VTDirect();

        VTCardDetails cardDetails = new VTCardDetails();

        // The selected month entry supplies its numeric id, so the "MAR" entry gives expiry month
        // 3.
        CustomSpinner spmonth = (CustomSpinner) spdate.getSelectedItem();
        String y = (String) spyear.getSelectedItem();

        Integer month = spmonth.id,
                year = Integer.parseInt(y);
        String bank = "bni";

        EditText txtnokartu = (EditText) findViewById(R.id.txtnokartu);
        EditText txtcvv = (EditText) findViewById(R.id.txtcvv);
        cardDetails.setCard_number(txtnokartu.getText().toString());
        cardDetails.setCard_cvv(txtcvv.getText().toString());
        cardDetails.setCard_exp_month(month);
        cardDetails.setCard_exp_year(year);
        cardDetails.setBank(bank);
        // Requests a 3D Secure flow, which is what can make the token reply carry a redirect URL.
        cardDetails.setSecure(true);
        // Gross amount is the same grandtotal string shown on the form.
        cardDetails.setGross_amount(grandtotal);
        vtDirect.setCard_details(cardDetails);

        // Show loading dialog
        final ProgressDialog progress = ProgressDialog.show(this, "", "Loading, Please Wait...", true);

        vtDirect.getToken(new ITokenCallback() {

            @Override
            public void onSuccess(VTToken vtToken) {
                // Cancel loading dialog
                progress.cancel();

                // A redirect URL means the issuer page must be completed; without one only the
                // token is stored, and nothing in this class starts SendTokenAsync.
                if (vtToken.getRedirect_url() != null) {
                    // showing 3D Secure dialog
                    String responseToken = vtToken.getToken_id();

                    CustomWebView webViewCc = new CustomWebView(PembayaranCcActivity.this);
                    webViewCc.getSettings().setJavaScriptEnabled(true);
                    // Tapping the WebView gives it focus so that form fields inside the dialog can
                    // take keyboard input; returning false lets the WebView still handle the
                    // touch.
                    webViewCc.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_UP:
                                    if (!v.hasFocus()) {
                                        v.requestFocus();
                                    }
                                    break;
                            }

                            return false;
                        }
                    });
                    webViewCc.setWebChromeClient(new WebChromeClient());
                    // The WebView client decides when the 3D Secure flow is finished, by watching
                    // each loaded URL.
                    webViewCc.setWebViewClient(new VtWebViewClient(responseToken, "" + totalPrice));
                    webViewCc.loadUrl(vtToken.getRedirect_url());

                    AlertDialog.Builder dialog = new AlertDialog.Builder(PembayaranCcActivity.this);

                    // Stored in the field so that VtWebViewClient can dismiss it when the callback
                    // page loads.
                    dialog3ds = dialog.create();
                    dialog3ds.setTitle("3D Secure Form");
                    dialog3ds.setView(webViewCc);
                    webViewCc.requestFocus(View.FOCUS_DOWN);

                    dialog3ds.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog3ds.show();
                }

                // The token is kept in a hidden view and, more importantly, in preferences, where
                // SendTokenAsync reads "token_id".
                TextView txttoken = (TextView) findViewById(R.id.txttoken);
                txttoken.setText(vtToken.getToken_id());
                txttoken.setVisibility(View.GONE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("token_id", vtToken.getToken_id());
                // commit writes synchronously, so the token is saved before the 3D Secure pages
                // can reach the callback URL.
                editor.commit();
            }

            @Override
            public void onError(Exception e) {
                // Cancel loading dialog
                progress.cancel();

                // If error occur, e containing exception data
                Toast.makeText(PembayaranCcActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void goBack(View v) {
        super.onBackPressed();
    }

    public void closeDialog(View v) {

    }

    /**
     * Posts the order JSON with the key id and mode to the getrequestkey endpoint, then stores the
     * merchant id, client keys and booking code the payment steps need, and reveals the form.
     */
    private class setDataAndGetRequestKeys extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;

        String strResponse = "";

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled or dismissed by an outside tap, so the form cannot be
            // used before the keys arrive.
            progress = new TransparentProgressDialog(PembayaranCcActivity.this, "Preparing Your Form...", R.drawable.loading);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
                params.add(new BasicNameValuePair("dataorder", strings[1]));
                params.add(new BasicNameValuePair("mode_transaksi", sharedpreferences.getString("modetransaksi", "")));
                // Tells the server which payload shape "dataorder" has, room or service.
                params.add(new BasicNameValuePair("service_order", String.valueOf(serviceorder)));
                String urlapi = strings[0];
                strResponse = MyWebService.callHttpRequestGeneral(urlapi, "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure becomes a reply with status "exception" and the quoted error text,
                // so onPostExecute always gets JSON it can parse and takes the failure branch.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            Log.d("PembayaranCcActivity", "jsonString : " + jsonString);
            ScrollView scrollViewPaymentCc = (ScrollView) findViewById(R.id.scrollViewPaymentCc);
            RelativeLayout layoutdisconnect = (RelativeLayout) findViewById(R.id.layoutdisconnect);
            try {
                json = new JSONObject(jsonString);
                // On success "msg" holds a JSON string, not an object, so it is parsed a second
                // time.
                if (json.getString("status").equals("success")) {
                    sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    JSONObject json1 = new JSONObject(json.getString("msg"));
                    editor.putString("merchant_id", json1.getString("merchant_id"));
                    editor.putString("dev_client_key", json1.getString("dev_client_key"));
                    editor.putString("prod_client_key", json1.getString("prod_client_key"));
                    String kode_booking;
                    // Service orders return "kode_order" and rooms "kode_booking", and both are
                    // stored as "kode_booking", the value SendTokenAsync matches against the
                    // payment reply's order_id.
                    if (tagactivity.equals("service_order")) {
                        kode_booking = json1.getString("kode_order");
                        editor.putString("kode_booking", kode_booking);
                    } else {
                        kode_booking = json1.getString("kode_booking");
                        editor.putString("kode_booking", kode_booking);
                    }
                    JSONArray arr;
                    // "booking_history" is a JSON array string; an empty value starts a new array,
                    // so ["A1"] plus code "B2" is saved as ["A1","B2"], and running the task again
                    // adds the code again.
                    if (sharedpreferences.getString("booking_history", "").equals("")) {
                        arr = new JSONArray();
                    } else {
                        arr = new JSONArray(sharedpreferences.getString("booking_history", ""));
                    }
                    arr.put(kode_booking);
                    editor.putString("booking_history", arr.toString());
                    editor.commit();

                    // The payment form becomes visible only on this success path.
                    scrollViewPaymentCc.setVisibility(View.VISIBLE);
                } else {
                    // Any status other than "success" shows the disconnect layout and a generic
                    // retry message, and the form is not revealed.
                    layoutdisconnect.setVisibility(View.VISIBLE);
                    if (json.getString("status").equals("exception")) {
                        msg.MessageDialog(PembayaranCcActivity.this, getResources().getString(R.string.app_name), "There was an error while processing the data. Please try Again");
                    } else {
                        msg.MessageDialog(PembayaranCcActivity.this, getResources().getString(R.string.app_name), "There was an error while processing the data. Please try Again");
                    }
                }

            } catch (JSONException ex) {
                // Reached when the reply is not JSON or lacks "status", "msg" or one of the key
                // fields; the exception text is shown to the user.
                layoutdisconnect.setVisibility(View.VISIBLE);
                Log.d("PembayaranCcActivity", "JSONException : " + ex.toString());
                msg.MessageDialog(PembayaranCcActivity.this, getResources().getString(R.string.app_name), "JSONException : " + ex.toString());
                ex.printStackTrace();
            } catch (NullPointerException npx) {
                // Any null reached during reply handling is reported as a connection failure.
                layoutdisconnect.setVisibility(View.VISIBLE);
                Log.d("PembayaranCcActivity", "NullPointerException : " + npx.toString());
                msg.MessageDialog(PembayaranCcActivity.this, getResources().getString(R.string.app_name), "Could not be connect to the server");
                npx.printStackTrace();
            }

        }
    }

    /**
     * Keeps 3D Secure navigation inside the dialog's WebView and watches each finished page to
     * decide whether to send the token or close the dialog.
     */
    private class VtWebViewClient extends WebViewClient {
        String token;
        String price;

        public VtWebViewClient(String token, String price) {
            this.token = token;
            this.price = price;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps every issuer page inside
            // the dialog instead of handing it to a browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.d("VtLog", url);

            // Reaching the payment API's "/callback/" path ends 3D Secure: the token is posted,
            // the dialog closes and a progress dialog opens.
            if (url.startsWith(Constants.getPaymentApiUrl() + "/callback/")) {
                // The task starts before sendServerProgress is assigned, but its onPostExecute
                // runs on the main thread after this method returns, so the field is set by then.
                new SendTokenAsync().execute();
                dialog3ds.dismiss();
                sendServerProgress = ProgressDialog.show(PembayaranCcActivity.this, "", "Sending Data to Server. Please Wait...", true);
            } else if (!(url.startsWith(Constants.getPaymentApiUrl() + "/redirect/")
                    || url.contains("3dsecure")) && dialog3ds != null) {
                // Any finished page that is neither a "/redirect/" URL nor contains "3dsecure"
                // closes the dialog without sending the token.
                dialog3ds.dismiss();
            }
        }
    }

    /**
     * Posts the token, amount and order payload to "url_payment" and, depending on the reply,
     * opens the invoice or shows the failure panel.
     */
    private class SendTokenAsync extends AsyncTask<String, Void, String>{
        /**
         * These views are looked up when the task is built, which happens on the main thread
         * inside onPageFinished.
         */
        ScrollView formpayment = (ScrollView) findViewById(R.id.scrollViewPaymentCc);
        RelativeLayout divfailure = (RelativeLayout) findViewById(R.id.divfailure);
        TextView txterror = (TextView) findViewById(R.id.labelerror);
        JSONObject json, obj;
        @Override
        protected String doInBackground(String... strings) {
            String url = sharedpreferences.getString("url_payment", "");
            String dataorder = "";
            if(tagactivity.equals("service_order")) {
                dataorder = wrapdataorderservice();
            } else {
                dataorder = wrapdataorder();
            }
            // This server gets the mode as "dev" or "prod", while the order payload carries it as
            // "0" or "1".
            String mode = (sharedpreferences.getString("modetransaksi", "").equals("development")) ? "dev" : "prod";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            try {
                // The stored "token_id" is URL-encoded before being added to the form parameters.
                params.add(new BasicNameValuePair("token_id", URLEncoder.encode(sharedpreferences.getString("token_id", ""), "UTF-8")));
                params.add(new BasicNameValuePair("price", grandtotal));
                params.add(new BasicNameValuePair("data_order", dataorder));
                params.add(new BasicNameValuePair("trx_type", mode));
                params.add(new BasicNameValuePair("merchant_id", sharedpreferences.getString("merchant_id", "")));
                params.add(new BasicNameValuePair("tipe", "mobile"));
                params.add(new BasicNameValuePair("service_order", String.valueOf(serviceorder)));
                httpPost.setEntity(new UrlEncodedFormEntity(params));

                HttpResponse response = httpClient.execute(httpPost);

                HttpEntity entity = response.getEntity();

                String result = EntityUtils.toString(entity);

                Log.d("VtLog-trx-result: ", result);
                return result;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // An encoding or network failure returns an empty string, which then fails to parse in
            // onPostExecute and ends in the failure panel.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Closes the 3D Secure dialog again in case it is still open when the reply arrives.
            if (dialog3ds != null) dialog3ds.dismiss();
            if(sendServerProgress.isShowing()) {
                sendServerProgress.dismiss();
            }
           try{
                if(sendServerProgress.isShowing()) {
                    sendServerProgress.dismiss();
                }
                json = new JSONObject(s);
                // Only status "authorize" counts as paid, and only when the reply's order_id
                // equals the stored "kode_booking"; a mismatched id shows nothing and does not
                // navigate.
                if (json.getString("status").equals("authorize")) {
                    obj = new JSONObject(json.getString("msg"));
                    if (obj.getString("order_id").equals(sharedpreferences.getString("kode_booking", ""))) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // Saves the payment status in preferences before the invoice screen opens.
                        editor.putString("status_transaksi", json.getString("status"));
                        editor.commit();
                        Intent invoice = new Intent(PembayaranCcActivity.this, InvoiceActivity.class);
                        Bundle b = new Bundle();
                        b.putString("tagactivity", tagactivity);
                        // For room orders grandttlservice and listitemservice are null, so the
                        // invoice gets null "subtotal" and "dataorder" extras.
                        b.putString("subtotal", grandttlservice);
                        invoice.putExtra("dataorder", listitemservice);
                        invoice.putExtras(b);
                        startActivity(invoice);
                    }
                } else {
                    // Any other status hides the form and shows the server's "msg" text in the
                    // failure panel.
                    Toast.makeText(PembayaranCcActivity.this, "Failed to Pay", Toast.LENGTH_SHORT).show();
                    formpayment.setVisibility(View.GONE);
                    txterror.setText(json.getString("msg"));
                    divfailure.setVisibility(View.VISIBLE);
                }
            }
            catch(Exception e) {
               // Covers an empty or non-JSON reply and missing keys; json is non-null only if the
               // outer parse worked, so the server message is shown only in that case.
               if(sendServerProgress.isShowing()) {
                   sendServerProgress.dismiss();
               }
               Toast.makeText(PembayaranCcActivity.this, "Failed to Pay", Toast.LENGTH_SHORT).show();
               formpayment.setVisibility(View.GONE);
               if (json != null) {
                    try {
                        txterror.setText(json.getString("msg"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
               }
               divfailure.setVisibility(View.VISIBLE);
           }
        }
    }
}
