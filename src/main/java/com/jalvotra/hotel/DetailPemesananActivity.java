/*
 * Shows the full details of one booking. onCreate shows the booking code and status label passed
 * in the launching intent right away, then starts getDetailBooking against the stored service base
 * URL. getDetailBooking posts the stored key and the booking code. Its onPostExecute parses the
 * reply, replaces the status label and fills every field. It works out subtotal, discount and
 * total, and for two transfer methods still awaiting payment it reveals a payment-instruction
 * panel. The views held in fields are shared between onCreate and that callback, which runs on the
 * main thread.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailPemesananActivity extends AppCompatActivity{

    ScrollView scdetail;
    LinearLayout layoutpembayaran;
    /**
     * status is written twice: first from the intent in onCreate, then from the server reply in
     * onPostExecute.
     */
    TextView toPaymentInfo, txtkodebooking,txttglbooking,txtperiode,txtnama,txtemail,txtnotelp,txtnamajenis,txttotalbayar,txtmetode,txtdiskon, txtsubtotal, status;

    private MessageDialog msg;

    SharedPreferences sharedpreferences;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it exists only while a request is
     * running.
     */
    private TransparentProgressDialog progress;
    private static final String DEBUG_TAG = "BookingHistory";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pemesanan);

        // Setting up the action bar
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Booking Details");
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayUseLogoEnabled(true);

        TextView kodebook = (TextView)findViewById(R.id.dtkodebooking);
        status = (TextView)findViewById(R.id.dtstatus);

        Intent intent = getIntent();
        String stts;

        kodebook.setText(intent.getStringExtra("kodebooking"));
        stts = intent.getStringExtra("status");

        // Expects the "status" extra to be present. A value other than these three leaves the
        // label as the layout defines it until the server reply arrives.
        if(stts.equals("Unpaid")){
            status.setText("Unpaid");
        }
        else if(stts.equals("Payment Complete")){
            status.setText("Payment Complete");
        }else if(stts.equals("Waiting for Payment")){

            status.setText("Waiting for Payment");
        }

        txtkodebooking =(TextView)findViewById(R.id.dtkodebooking);
        txttglbooking=(TextView)findViewById(R.id.dttglbooking);
        txtperiode =(TextView)findViewById(R.id.dtperiodetgl);
        txtnama =(TextView)findViewById(R.id.dtnamapemesan);
        txtemail =(TextView)findViewById(R.id.dtemailpemesan);
        txtnotelp =(TextView)findViewById(R.id.dtnotelppemesan);
        txtnamajenis =(TextView)findViewById(R.id.dtnamajenis);
        txttotalbayar =(TextView)findViewById(R.id.dttotalbayar);
        txtdiskon =(TextView)findViewById(R.id.dtdiskon);
        txtsubtotal =(TextView)findViewById(R.id.dtsubtotal);
        txtmetode=(TextView)findViewById(R.id.dtmetodebayar);

        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);

        msg = new MessageDialog();
        // The endpoint is built by plain concatenation of the stored base URL and
        // "getdetailbooking", with no separator added.
        String url_service = sharedpreferences.getString("url_service", "")+"getdetailbooking";

        // layoutpembayaran and scdetail are looked up after execute() is called. This works
        // because onPostExecute runs on the main thread only after onCreate has returned.
        new getDetailBooking().execute(url_service, intent.getStringExtra("kodebooking"));

        layoutpembayaran = (LinearLayout)findViewById(R.id.layoutinfopembayaran);
        scdetail = (ScrollView)findViewById(R.id.scrolldetail);

    }

    /**
     * Fetches one booking in the background and renders it on the UI thread. Every outcome,
     * including a failed request, reaches onPostExecute as a JSON string with a "status" key.
     */
    private class getDetailBooking extends AsyncTask<String, String, String>{
        String strResponse = "";
        String arrString = "";
        JSONObject json = null;
        JSONObject obj = null;
        @Override
        protected void onPreExecute() {
            // The spinner cannot be cancelled by back or by an outside touch, so the screen stays
            // blocked until a reply or an error string arrives.
            progress = new TransparentProgressDialog(DetailPemesananActivity.this, "Loading...", R.drawable.loading);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                // Sends two form fields: the "keyid" stored in preferences and the booking code
                // passed as the second execute argument.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
                nameValuePairs.add(new BasicNameValuePair("kodebooking", params[1]));

                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", nameValuePairs);

            }catch(Exception ex){
                ex.printStackTrace();
                // Wraps any failure in the same JSON shape the server uses, with status
                // "exception". JSONObject.quote escapes the exception text so the result still
                // parses.
                strResponse = "{\"status\":\"exception\",\"msg\":"+JSONObject.quote(ex.toString())+"}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // Dismissed before any message dialog is shown, so an error dialog never sits under
            // the spinner.
            if (progress.isShowing())
                progress.dismiss();

            Log.d(DEBUG_TAG, "jsonString : "+jsonString);
            try{
                json = new JSONObject(jsonString);
                if(json.getString("status").equals("success")){
                    // The "msg" value holds the booking as a nested JSON string, so it is parsed a
                    // second time.
                    obj = new JSONObject(json.getString("msg"));

                    // Groups digits in thousands, for example 700000 becomes "700,000". The
                    // separator character comes from the default locale.
                    DecimalFormat df = new DecimalFormat("#,###,###");
                    String sts;

                    sts = obj.getString("status_booking");

                    // The server's status values are mapped to the same three labels onCreate
                    // uses. An unmatched value keeps the label set from the intent.
                    if(sts.equals("belum dibayar")){
                        status.setText("Unpaid");
                    }

                    else if(sts.equals("sudah dibayar")){
                        status.setText("Payment Complete");

                    }else if(sts.equals("menunggu pembayaran")){
                        status.setText("Waiting for Payment");

                    }

                    txtkodebooking.setText(obj.getString("kode_booking"));
                    txttglbooking.setText(obj.getString("tgl_booking"));
                    // Keeps the first ten characters of each check-in and check-out value, so both
                    // are assumed to be at least that long.
                    txtperiode.setText(obj.getString("wkt_checkin").substring(0, 10)+" - "+obj.getString("wkt_checkout").substring(0, 10));
                    txtnama.setText(obj.getString("nama_pemesan"));
                    txtemail.setText(obj.getString("email_pemesan"));
                    txtnotelp.setText(obj.getString("notelp_pemesan"));
                    txtnamajenis.setText(obj.getString("nama_jenis")+" ("+obj.getString("jml_room")+" Room(s))");
                    txtmetode.setText(obj.getString("metode_pembayaran"));

                    // Subtotal is room price times room count, for example 350000 × 2 = 700000.
                    int totbayar = 0, diskon = 0, subtotal = (Integer.parseInt(obj.getString("harga_jenis")) * Integer.parseInt(obj.getString("jml_room")));

                    txtsubtotal.setText("Rp. " + df.format(subtotal));
                    // Only one discount applies, checked in order: referral, then voucher, then
                    // member card. A code counts as absent when it is empty or the literal text
                    // "null", which is what getString yields for a JSON null.
                    if(!obj.getString("kode_referral").equals("null")
                            &&!obj.getString("kode_referral").equals("")
                            &&obj.getString("kode_referral")!=null
                            &&!obj.getString("kode_referral").isEmpty()){
                        // Referral and voucher discounts are fixed amounts, for example 700000 −
                        // 50000 = 650000.
                        diskon = Integer.parseInt(obj.getString("diskon_referral"));
                        totbayar = subtotal - diskon;
                    } else if(!obj.getString("kode_voucher").equals("null")
                            &&!obj.getString("kode_voucher").equals("")
                            &&obj.getString("kode_voucher")!=null
                            &&!obj.getString("kode_voucher").isEmpty()){
                        diskon = Integer.parseInt(obj.getString("diskon_voucher"));
                        totbayar = subtotal - diskon;
                    } else if(!obj.getString("no_kartu").equals("null")
                            &&!obj.getString("no_kartu").equals("")
                            &&obj.getString("no_kartu")!=null
                            &&!obj.getString("no_kartu").isEmpty()){
                        // The member discount is a percentage. Multiplying before dividing keeps
                        // precision, for example 10 × 700000 / 100 = 70000, giving a total of
                        // 630000. Any remainder is truncated by integer division.
                        diskon = Integer.parseInt(obj.getString("diskon_member")) * subtotal / 100;
                        totbayar = subtotal - diskon;
                    } else {
                        totbayar = subtotal;
                    }

                    // Shows "Rp. 0" when no discount branch matched.
                    txtdiskon.setText("Rp. " + df.format(diskon));
                    txttotalbayar.setText("Rp. " + df.format(totbayar));

                    //bniva
                    if(obj.getString("metode_pembayaran").equals("bniva") && obj.getString("status_booking").equals("menunggu pembayaran") && !obj.getString("va_code").equals("")) {
                        layoutpembayaran.setVisibility(View.VISIBLE);

                        TextView txtCaraBayar = (TextView)findViewById(R.id.txtcarabayar);
                        TextView bnkVaCode = (TextView)findViewById(R.id.bnkvacode);
                        TextView bnkBatasWaktu = (TextView)findViewById(R.id.bnkbataswaktu);
                        TextView bnkTotalBayar = (TextView)findViewById(R.id.bnktotalbayar);
                        TextView bnkPenerima = (TextView)findViewById(R.id.bnkpenerima);
                        TextView bnkKode = (TextView)findViewById(R.id.bnkkode);
                        // Hidden by default in this flow and shown only when the panel is filled.
                        // It scrolls the page down to the bottom of the instructions block.
                        final Button btninfopayment = (Button) findViewById(R.id.btninfopayment);
                        final LinearLayout lincarabayar = (LinearLayout) findViewById(R.id.relcarabayar);

                        txtCaraBayar.setText("From BNI ATM \n1. Choose \"Transfer\" menu, then select \"Transfer ke Rekening BNI\" menu. \n2. Input Payment Code \n3. Input Amount of Payment. \n4. Your confirmation name and amount of payment will appear, press OK if correct. \n5. Your receipt will be printed.\n\nFrom Other ATM (ATM Bersama or Link) \n1. Choose \"Transfer\" menu, then select \"Transfer ke Bank Lain\" menu. \n2. Input BNI (009) Code Bank dan Payment Code \n3. Input Amount of Payment. \n4. Your confirmation name and amount of payment will appear, press OK if correct. \n5. Your receipt will be printed.");

                        bnkVaCode.setText(obj.getString("va_code"));
                        // The expiry value is shown as received, followed by a fixed time-zone
                        // note.
                        bnkBatasWaktu.setText(obj.getString("va_exp_date") + " WIB \n(WITA +1 Jam | WIT +2 Jam)");
                        // Uses the discounted total computed above, not the subtotal.
                        bnkTotalBayar.setText("Rp. " + df.format(totbayar));
                        bnkPenerima.setText("BNI");
                        bnkKode.setText("009");

                        btninfopayment.setVisibility(View.VISIBLE);
                        btninfopayment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                scdetail.smoothScrollTo(0, lincarabayar.getBottom()); //Pindah posisi Scrollview ke posisi berikut Layout bawahnya
                            }
                        });
                    }
                    //bank transfer (bpr ks)
                    else if(obj.getString("metode_pembayaran").equals("banktransfer") && obj.getString("status_booking").equals("menunggu pembayaran") && !obj.getString("va_code").equals("")) {
                        layoutpembayaran.setVisibility(View.VISIBLE);

                        TextView txtCaraBayar = (TextView)findViewById(R.id.txtcarabayar);
                        TextView bnkVaCode = (TextView)findViewById(R.id.bnkvacode);
                        TextView bnkBatasWaktu = (TextView)findViewById(R.id.bnkbataswaktu);
                        TextView bnkTotalBayar = (TextView)findViewById(R.id.bnktotalbayar);
                        TextView bnkPenerima = (TextView)findViewById(R.id.bnkpenerima);
                        TextView bnkKode = (TextView)findViewById(R.id.bnkkode);
                        final Button btninfopayment = (Button) findViewById(R.id.btninfopayment);
                        final LinearLayout lincarabayar = (LinearLayout) findViewById(R.id.relcarabayar);

                        txtCaraBayar.setText("1. Choose \"Transfer\" menu, then select \"Transfer ke Bank Lain\" menu. \n2. Input BPR KS (688) Code Bank dan Payment Code \n3. Input Amount of Payment. \n4. Your confirmation name and amount of payment will appear, press OK if correct. \n5. Your receipt will be printed.");
                        bnkVaCode.setText(obj.getString("va_code"));
                        bnkBatasWaktu.setText(obj.getString("va_exp_date") + " WIB \n(WITA +1 Jam | WIT +2 Jam)");
                        bnkTotalBayar.setText("Rp. " + df.format(totbayar));
                        bnkPenerima.setText("BPR KS");
                        bnkKode.setText("688 (ATM Bersama) \n889 (ALTO)");
                        btninfopayment.setVisibility(View.VISIBLE);

                        btninfopayment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                scdetail.smoothScrollTo(0, lincarabayar.getBottom()); //Pindah posisi Scrollview ke posisi berikut Layout bawahnya
                            }
                        });

                    } else {
                        // Every other method or status hides the panel, including a paid booking
                        // with a virtual-account code.
                        layoutpembayaran.setVisibility(View.GONE);
                    }

                    // The main layout and scroll view are made visible only on success. After an
                    // error they stay as the layout defines them.
                    RelativeLayout relmain = (RelativeLayout) findViewById(R.id.layoutdetailpemesanan);
                    relmain.setVisibility(View.VISIBLE);
                    scdetail.setVisibility(View.VISIBLE);
                }
                else if(json.getString("status").equals("exception")){
                    // The "exception" status produced in doInBackground and any other non-success
                    // status both show the "msg" text in a dialog.
                    msg.MessageDialog(DetailPemesananActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
                else{
                    msg.MessageDialog(DetailPemesananActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
            }catch(JSONException e){
                Log.d(DEBUG_TAG, "JSONException : "+e.toString());
                msg.MessageDialog(DetailPemesananActivity.this, getResources().getString(R.string.app_name), "JSONException : "+e.toString());
                e.printStackTrace();
            }catch (NullPointerException e){
                Log.d(DEBUG_TAG, "NullPointerException : "+e.toString());
                msg.MessageDialog(DetailPemesananActivity.this, getResources().getString(R.string.app_name), "Could not connect to server");
                e.printStackTrace();
            }
        }


    }
}
