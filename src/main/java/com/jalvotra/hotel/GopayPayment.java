/*
 * Requests a GoPay payment for an order and shows the outcome, using the BookingSetting
 * preferences as both the input and the output store. onCreate picks a mode from the tagactivity
 * extra. With service_order, it shows the list from the serialized dataorder extra and builds the
 * payload with wrapdataservice. With any other value, or when the extra is absent, it shows room
 * details from preferences and builds the payload with wrapdata. That payload is posted by the
 * getgopaylink task. On success, the task shows the booking code, the expiry and a tappable
 * deeplink, and saves them together with an appended booking_history list.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.KonfirmasiServiceAdapter;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GopayPayment extends AppCompatActivity {
    SharedPreferences sharedpreferences;
    private MessageDialog msg;
    String tagactivity;
    private boolean isVisible = false;
    TextView txtperiode;
    TextView txtnamajenis, txtjmlkamar, txtnomdiskon, txtsubtotal, bnktotalbayar, txttotalbayar;
    RelativeLayout detailLayout;

    ListView listorder;
    KonfirmasiServiceAdapter orderAdapter;
    ArrayList<HashMap<String, String>> listitemservice;
    String dataorder, grandttlservice;
    private static final String DEBUG_TAG = "GoPayActivity";
    /**
     * Sent as the service_order form field; it is set to true only on the service_order path.
     */
    Boolean serviceorder = false;
    private TransparentProgressDialog progress;

    String stringlist;
    TextView buttonToggle;
    DecimalFormat formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gopay);
        msg = new MessageDialog();

        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setTitle("Gopay");

        // Groups thousands and shows no decimals, so 1500000 prints as 1,500,000, using the
        // default locale's separator.
        formatter = new DecimalFormat("#,###,###");

        //room
        txtperiode = (TextView) findViewById(R.id.invperiodetgl);
        TextView txtnama = (TextView) findViewById(R.id.invnamapemesan);
        TextView txtemail = (TextView) findViewById(R.id.invemailpemesan);
        TextView txtnotelp = (TextView) findViewById(R.id.invnotelppemesan);

        //service
        listorder = (ListView) findViewById(R.id.listorder);

        txtnamajenis = (TextView) findViewById(R.id.invnamajenis);
        txtjmlkamar = (TextView) findViewById(R.id.invjmlroom);
        txtnomdiskon = (TextView) findViewById(R.id.invdiskon);
        txtsubtotal = (TextView) findViewById(R.id.invsubtotal);
        bnktotalbayar = (TextView) findViewById(R.id.txttotalbayar);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Without the extra, the screen falls back to the room order mode.
        if (intent.hasExtra("tagactivity")) {
            tagactivity = b.getString("tagactivity");
        } else {
            tagactivity = "room_order";
        }

        // The mode must be known before the view setup and payload builder run, because each mode
        // reads a different set of inputs.
        if (tagactivity.equals("service_order")) {
            // grandttlservice and listitemservice are read first, because setViewService and
            // wrapdataservice both depend on them.
            grandttlservice = b.getString("grandttlservice");
            listitemservice = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("dataorder");
            serviceorder = true;
            setViewService();
            dataorder = wrapdataservice();
        } else {
            setViewStandard();
            dataorder = wrapdata();
        }
        Log.d("dataorder", dataorder);

        // The endpoint is the stored url_service with getgopaylink appended directly, with no
        // separator added.
        String urls = sharedpreferences.getString("url_service", "") + "getgopaylink";
        // The task receives the URL as params[0] and the payload JSON as params[1].
        new getgopaylink().execute(urls, dataorder);

        Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i;
                // Only the exact string "true" counts as logged in. Any other value, including a
                // missing key, leads to ReservationActivity.
                String memberlogin = sharedpreferences.getString("memberlogin", "");
                if (memberlogin.equals("true")) {
                    i = new Intent(GopayPayment.this, HomeActivity.class);
                } else {
                    i = new Intent(GopayPayment.this, ReservationActivity.class);
                }
                startActivity(i);
            }
        });

        txtnama.setText(sharedpreferences.getString("namapemesan", ""));
        txtemail.setText(sharedpreferences.getString("emailpemesan", ""));
        txtnotelp.setText(sharedpreferences.getString("notelppemesan", ""));
    }

    public void goHome(View v) {
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
    }

    public void setViewStandard() {
        txtperiode.setText(sharedpreferences.getString("tgldatang", "") + " - " + sharedpreferences.getString("tglpergi", ""));
        txtnamajenis.setText(sharedpreferences.getString("nama_jenis", ""));
        txtjmlkamar.setText(sharedpreferences.getString("jml_room", "") + " Kamar");

        // Amounts are stored as strings and parsed with Integer.parseInt, so these keys must hold
        // plain integers; an empty or missing value throws NumberFormatException. For example,
        // "250000" is shown as "Rp. 250,000".
        int nomgrandttl = Integer.parseInt(sharedpreferences.getString("grandtotal", ""));
        int nomsubttl = Integer.parseInt(sharedpreferences.getString("subtotal", ""));
        int nomdiskon = Integer.parseInt(sharedpreferences.getString("nomdiskon", ""));

        txtsubtotal.setText("Rp. " + formatter.format(nomsubttl));
        txtnomdiskon.setText("Rp. " + formatter.format(nomdiskon));
        bnktotalbayar.setText("Rp. " + formatter.format(nomgrandttl));
    }

    public void setViewService() {
        orderAdapter = new KonfirmasiServiceAdapter(GopayPayment.this, listitemservice);
        listorder.setAdapter(orderAdapter);
        // grandttlservice must also be a plain integer string for this parse to succeed.
        bnktotalbayar.setText("Rp. " + formatter.format(Integer.parseInt(grandttlservice)));
    }

    @Override
    public void onBackPressed() {
        // Back always starts HomeActivity instead of returning to the previous screen, and this
        // activity is not finished here.
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
    }

    public String wrapdataservice()  {
        // Builds the service payload from the buyer fields in preferences, metode_bayar fixed to
        // gopay, and the grandtotal string passed in the intent.
        HashMap m = new HashMap();
        m.put("nama_pemesan", sharedpreferences.getString("namapemesan", ""));
        m.put("email_pemesan", sharedpreferences.getString("emailpemesan", ""));
        m.put("notelp_pemesan", sharedpreferences.getString("notelppemesan", ""));
        m.put("metode_bayar", "gopay");
        m.put("grandtotal", grandttlservice);
        // The org.json collection constructors turn each HashMap in the list into a JSON object,
        // so listitem becomes an array of objects.
        JSONArray jsListItemService = new JSONArray(listitemservice);
        JSONObject jsonObject = new JSONObject(m);
        try {
            jsonObject.put("listitem", jsListItemService);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("jsonService", jsonObject.toString());
        return jsonObject.toString();
    }

    public String wrapdata(){
        // Puts the room booking fields from preferences into one JSON object. Every value stays a
        // string, including the amounts and the voucher flag, and missing keys become empty
        // strings.
        HashMap m = new HashMap();

        m.put("nama_pemesan", sharedpreferences.getString("namapemesan", ""));
        m.put("notelp_pemesan", sharedpreferences.getString("notelppemesan", ""));
        m.put("email_pemesan", sharedpreferences.getString("emailpemesan", ""));
        m.put("tgl_checkin", sharedpreferences.getString("tgldatang", ""));
        m.put("tgl_checkout", sharedpreferences.getString("tglpergi", ""));
        m.put("metode_bayar", "gopay");
        m.put("kode_jenis", sharedpreferences.getString("kode_jenis", ""));
        m.put("nama_jenis", sharedpreferences.getString("nama_jenis", ""));
        m.put("jml_room", sharedpreferences.getString("jml_room", ""));
        m.put("jml_person", sharedpreferences.getString("jmlperson",""));
        m.put("listharga", sharedpreferences.getString("listharga", ""));
        m.put("grandtotal", sharedpreferences.getString("grandtotal", ""));

        String voucher = sharedpreferences.getString("voucher", "");
        // Voucher details are added only when the flag is exactly "true", and the referral bonus
        // fields only when jenisvoucher is referral. Otherwise voucher is sent as "false" and no
        // other voucher keys appear.
        if (voucher.equals("true")) {
            m.put("voucher","true");
            m.put("jenisvoucher",sharedpreferences.getString("jenisvoucher",""));
            m.put("kodevoucher",sharedpreferences.getString("kodevoucher",""));
            m.put("jenisdiskvoucher",sharedpreferences.getString("jenisdiskvoucher",""));
            m.put("jmldiskvoucher",sharedpreferences.getString("jmldiskvoucher",""));

            if (sharedpreferences.getString("jenisvoucher","").equals("referral")) {
                m.put("jenisbonusreferral", sharedpreferences.getString("jenisbonusreferral",""));
                m.put("jmlbonusreferral", sharedpreferences.getString("jmlbonusreferral",""));
            }
        } else {
            m.put("voucher","false");
        }

        JSONObject jsonObject = new JSONObject(m);
        Log.d(DEBUG_TAG, "MapToJson: " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Runs the payment request off the main thread. onPreExecute shows a dialog the user cannot
     * cancel, doInBackground posts the form, and onPostExecute parses the reply and updates the
     * views. The sukses and failed layouts are looked up when the task is constructed in onCreate,
     * after setContentView.
     */
    private class getgopaylink extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        RelativeLayout sukses = (RelativeLayout) findViewById(R.id.relsukses);
        RelativeLayout failed = (RelativeLayout) findViewById(R.id.relfailed);

        @Override
        /* Show a progress dialog while the payment request is running */
        protected void onPreExecute() {
            progress = new TransparentProgressDialog(GopayPayment.this, "Payment Processing...", R.drawable.loading);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        /* Post the order to the service and return the raw JSON response */
        protected String doInBackground(String... params) {
            try {
                final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // keyid and modetransaksi come from preferences and are sent as the keyid and
                // mode_transaksi fields, next to the payload built in onCreate.
                nameValuePairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
                nameValuePairs.add(new BasicNameValuePair("dataorder", params[1]));
                nameValuePairs.add(new BasicNameValuePair("mode_transaksi", sharedpreferences.getString("modetransaksi", "")));
                // The boolean is sent as the text true or false.
                nameValuePairs.add(new BasicNameValuePair("service_order", String.valueOf(serviceorder)));
                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", nameValuePairs);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure is turned into a response with status exception and the JSON-quoted
                // error text as msg, so onPostExecute can handle it through the same parsing path.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        /* Dismiss the progress dialog and show the payment result */
        protected void onPostExecute(String jsonString) {
            // Checking isShowing avoids dismissing a dialog that is already closed.
            if (progress.isShowing()) {
                progress.dismiss();
            }
            Log.d(DEBUG_TAG, "jsonString : " + jsonString);

            RelativeLayout divfailure = (RelativeLayout) findViewById(R.id.divfailure);
            RelativeLayout lnlstandard = (RelativeLayout) findViewById(R.id.relorderstandard);
            RelativeLayout lnlservice = (RelativeLayout) findViewById(R.id.relorderservice);
            try {
                json = new JSONObject(jsonString);
                // status must equal success exactly. Any other value, including exception, takes
                // the failure branch, and a missing status key jumps to the JSONException catch.
                if (json.getString("status").equals("success")) {
                    sukses.setVisibility(View.VISIBLE);

                    //======================== Share Preferences =========================
                    sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    // msg is itself a JSON string, so it is parsed a second time to reach
                    // kode_booking, gopay_exp_date and gopay_deeplink_url. A missing key throws
                    // before commit, so none of these puts are saved, although the success layout
                    // is already visible.
                    JSONObject jsonmsg = new JSONObject(json.getString("msg"));
                    editor.putString("va_code", jsonmsg.getString("kode_booking"));
                    editor.putString("va_exp_date", jsonmsg.getString("gopay_exp_date"));

                    TextView txtstatus = (TextView) findViewById(R.id.txtstatus);
                    txtstatus.setText(json.getString("status"));

                    // Both branches store the same kode_booking; they differ only in which order
                    // detail layout becomes visible.
                    if (tagactivity.equals("service_order")) {
                        lnlservice.setVisibility(View.VISIBLE);
                        editor.putString("kode_booking", jsonmsg.getString("kode_booking"));
                    } else {
                        lnlstandard.setVisibility(View.VISIBLE);
                        editor.putString("kode_booking", jsonmsg.getString("kode_booking"));
                    }

                    final String kode_booking = jsonmsg.getString("kode_booking");

                    TextView kodebooking = (TextView) findViewById(R.id.txtkodebooking);
                    kodebooking.setText(kode_booking);

                    TextView expgopay = (TextView) findViewById(R.id.txtexpgopay);
                    expgopay.setText(jsonmsg.getString("gopay_exp_date"));

                    TextView tvLink = (TextView) findViewById(R.id.link);
                    final String deeplink = jsonmsg.getString("gopay_deeplink_url");
                    tvLink.setText(deeplink);
                    tvLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_VIEW hands the deeplink URL to whichever app the system
                            // resolves for it.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                            startActivity(i);
                        }
                    });

                    // ===================== BOOKING HISTORY ===========================================
                    JSONArray listbooking = null;
                    // booking_history holds a JSON array of booking codes as a string. An empty
                    // value starts a new array; otherwise the new code is appended at the end, so
                    // ["A1"] becomes ["A1","B2"]. Duplicates are not checked.
                    if (sharedpreferences.getString("booking_history", "").equals("")) {
                        listbooking = new JSONArray();
                    } else {
                        listbooking = new JSONArray(sharedpreferences.getString("booking_history", ""));
                    }
                    listbooking.put(kode_booking);
                    editor.putString("booking_history", listbooking.toString());
                    // commit writes synchronously and saves every put above in one step.
                    editor.commit();
                    // ====================== END BOOKING HISTORY =======================================

                } else {
                    // A non-success reply shows both failure layouts and the server's msg text.
                    // For the exception status, that text is the error string built in
                    // doInBackground.
                    failed.setVisibility(View.VISIBLE);
                    divfailure.setVisibility(View.VISIBLE);
                    if (json.getString("status").equals("exception")) {
                        msg.MessageDialog(GopayPayment.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    } else {
                        msg.MessageDialog(GopayPayment.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                // Reached when the reply is not valid JSON or a required key is missing. Only the
                // failed layout is shown, not divfailure, and the raw exception text is shown to
                // the user.
                failed.setVisibility(View.VISIBLE);
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(GopayPayment.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
            } catch (NullPointerException e) {
                // Any NullPointerException raised while reading the reply or updating the views is
                // reported to the user as a connection failure.
                failed.setVisibility(View.VISIBLE);
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(GopayPayment.this, getResources().getString(R.string.app_name), "Could not connect to server");
                e.printStackTrace();
            }
        }
    }
}
