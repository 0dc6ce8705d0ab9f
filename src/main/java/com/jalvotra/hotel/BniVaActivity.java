/*
 * Shows a booking invoice and asks a web service for a bank virtual-account payment code. onCreate
 * reads the booking from the "BookingSetting" preferences and the intent extras, and picks
 * service-order or room-order mode from the "tagactivity" extra. It fills the invoice views,
 * builds a JSON order string with wrapdata or wrapdataservice, and starts setDataAndRequestVACode,
 * which POSTs that string. On success the response saves the payment code, its expiry and the
 * booking code to the preferences, appends the code to a booking history list and shows the
 * transfer section; otherwise a dialog shows the server message. The mode fields are read by
 * several methods, so they must be set before those methods run.
 */
package com.jalvotra.hotel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvotra.hotel.util.KonfirmasiServiceAdapter;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BniVaActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "BniVaActivity";
    /**
     * The bnk* views show the payment code, deadline and amount in the transfer section; the code
     * and deadline are only filled after a successful response.
     */
    TextView txtkodebooking, txtperiode, txtnamajenis, txtjmlkamar, txttotalbayar, txtnomdiskon, txtsubtotal, bnkvacode, bnkbataswaktu, bnktotalbayar,buttonToggle;
    SharedPreferences sharedpreferences;
    private TransparentProgressDialog progress;
    String tagactivity;
    /**
     * Tracks whether detailLayout is shown; it starts false, so the first tap on the toggle makes
     * the details visible.
     */
    private boolean isVisible = false;
    RelativeLayout detailLayout,layoutbanktransfer;
    DecimalFormat formatter;
    ListView listorder;
    KonfirmasiServiceAdapter orderAdapter;
    /**
     * dataorder is the JSON string sent as the "dataorder" form field; grandttlservice is the raw
     * total text from the extras, parsed as an int for display.
     */
    String dataorder, grandttlservice;
    /**
     * Sent to the server as the text "true" or "false" through String.valueOf.
     */
    Boolean serviceorder = false;
    /**
     * Item maps from the "dataorder" extra in service mode; the same list feeds the list adapter
     * and the "listitem" JSON array.
     */
    ArrayList<HashMap<String, String>> listitemservice;
    String stringlist;
    private MessageDialog msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bni_va);
        msg = new MessageDialog();
        // Every booking value this screen reads comes from this private preferences file.
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("BNI Bank Transfer Payment");
        // Groups digits in threes with the default locale's separator, e.g. 1500000 prints as
        // 1,500,000 where that separator is a comma.
        formatter = new DecimalFormat("#,###,###");
        txtkodebooking = (TextView) findViewById(R.id.invkodebooking);
        txtperiode = (TextView) findViewById(R.id.invperiodetgl);
        TextView txtnamapemesan = (TextView) findViewById(R.id.invnamapemesan);
        TextView txtemailpemesan = (TextView) findViewById(R.id.invemailpemesan);
        TextView txtnotelppemesan = (TextView) findViewById(R.id.invnotelppemesan);
        listorder = (ListView) findViewById(R.id.listorder);
        txtnamajenis = (TextView) findViewById(R.id.invnamajenis);
        txtjmlkamar = (TextView) findViewById(R.id.invjmlroom);
        txttotalbayar = (TextView) findViewById(R.id.invtotalbayar);
        txtnomdiskon = (TextView) findViewById(R.id.invdiskon);
        txtsubtotal = (TextView) findViewById(R.id.invsubtotal);
        bnktotalbayar = (TextView) findViewById(R.id.bnktotalbayar);

        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Without the extra the screen treats the order as a room booking; extras is only read in
        // branches where hasExtra was true, so it is non-null there.
        if (intent.hasExtra("tagactivity")) {
            tagactivity = extras.getString("tagactivity");
        } else {
            tagactivity = "room_order";
        }

        // set invoice card
        txtnamapemesan.setText(sharedpreferences.getString("namapemesan", ""));
        txtemailpemesan.setText(sharedpreferences.getString("emailpemesan", ""));
        txtnotelppemesan.setText(sharedpreferences.getString("notelppemesan", ""));

        // Order matters here: grandttlservice and listitemservice must be set before
        // setViewService and wrapdataservice read them, and serviceorder must be true before the
        // task starts and reads it.
        if (tagactivity.equals("service_order")) {
            grandttlservice = extras.getString("grandttlservice");
            listitemservice = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("dataorder");
            setViewService();
            serviceorder = true;
            dataorder = wrapdataservice();
        } else {
            setViewStandard();
            dataorder = wrapdata();
        }
        Log.d("dataorder", dataorder);
        // The stored base URL is joined directly to the endpoint name, so it must already end with
        // the needed path separator.
        String webServiceUrl = sharedpreferences.getString("url_service", "") + "getbnivacode";
        // params[0] is the endpoint URL and params[1] the order JSON, matching how doInBackground
        // reads them.
        new setDataAndRequestVACode().execute(webServiceUrl, dataorder);
        detailLayout = (RelativeLayout)findViewById(R.id.relativeLayoutdetail);
        buttonToggle = (TextView)findViewById(R.id.togglebutton);
        // Each tap flips detailLayout between GONE and VISIBLE and keeps isVisible in step with
        // it.
        buttonToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isVisible){
                    detailLayout.setVisibility(View.GONE);
                    isVisible = false;
                }else{
                    if(isVisible==false){
                        detailLayout.setVisibility(View.VISIBLE);
                        isVisible=true;
                    }
                }
            }
        });
        TextView txtnotice = (TextView) findViewById(R.id.txtperingatan);
        txtnotice.setText("Please payment within the time limit of less than 2 hours . Otherwise your booking will be canceled.");
        TextView txtcarabayar = (TextView) findViewById(R.id.txtcarabayar);
        txtcarabayar.setText("From BNI ATM \n" +
                "1. Choose \"Transfer\" menu, then select \"Transfer ke Rekening BNI\" menu. \n" +
                "2. Input Payment Code \n" +
                "3. Input Amount of Payment. \n" +
                "4. Your confirmation name and amount of payment will appear, press OK if correct. \n" +
                "5. Your receipt will be printed.\n" +
                "\n" +
                "From Other ATM (ATM Bersama or Link) \n" +
                "1. Choose \"Transfer\" menu, then select \"Transfer ke Bank Lain\" menu. \n" +
                "2. Input BNI (009) Code Bank dan Payment Code \n" +
                "3. Input Amount of Payment. \n" +
                "4. Your confirmation name and amount of payment will appear, press OK if correct. \n" +
                "5. Your receipt will be printed.")
        ;
        // set layout bni va / bni bank transfer
        bnkvacode = (TextView)findViewById(R.id.bnkvacode);
        bnkbataswaktu = (TextView)findViewById(R.id.bnkbataswaktu);
        layoutbanktransfer = (RelativeLayout)findViewById(R.id.layoutbanktransfer);
    }

    /**
     * Fills the room-booking invoice. The stored amounts go through Integer.parseInt, so an empty,
     * non-numeric or out-of-int-range value throws NumberFormatException out of onCreate. For
     * example, a grandtotal of "700000" shows as "Rp. 700,000" in both total fields.
     */
    public void setViewStandard() {
        txtperiode.setText(sharedpreferences.getString("tgldatang", "") + " - " + sharedpreferences.getString("tglpergi", ""));
        txtnamajenis.setText(sharedpreferences.getString("nama_jenis", ""));
        txtjmlkamar.setText(sharedpreferences.getString("jml_room", "") + " Kamar");

        int INTsubtotal = Integer.parseInt(sharedpreferences.getString("subtotal", ""));
        int INTnomdiskon = Integer.parseInt(sharedpreferences.getString("nomdiskon", ""));
        int INTtotalbayar = Integer.parseInt(sharedpreferences.getString("grandtotal", ""));

        txtsubtotal.setText("Rp. " + formatter.format(INTsubtotal));
        txtnomdiskon.setText("Rp. " + formatter.format(INTnomdiskon));
        txttotalbayar.setText("Rp. " + formatter.format(INTtotalbayar));
        bnktotalbayar.setText("Rp. " + formatter.format(INTtotalbayar));
    }

    /**
     * Service orders show only the grand total and the item list; the period, room, subtotal and
     * discount views are left as they are.
     */
    public void setViewService() {
        txttotalbayar.setText("Rp. " + formatter.format(Integer.parseInt(grandttlservice)));
        bnktotalbayar.setText("Rp. " + formatter.format(Integer.parseInt(grandttlservice)));

        orderAdapter = new KonfirmasiServiceAdapter(BniVaActivity.this, listitemservice);
        listorder.setAdapter(orderAdapter);
    }

    /**
     * Only an exact "true" in "memberlogin" leads to HomeActivity; any other value, including a
     * missing one, opens ReservationActivity.
     */
    public void goHome(View view) {
        if (sharedpreferences.getString("memberlogin","").equals("true")){
            Intent homeIntent = new Intent(BniVaActivity.this, HomeActivity.class);
            startActivity(homeIntent);
        }else{
            Intent toHome = new Intent(this, ReservationActivity.class);
            startActivity(toHome);
        }

    }

    /**
     * Calls the superclass back handling directly and skips this class's override, so this button
     * closes the screen while the system back key opens HomeActivity.
     */
    public void goBack(View view) {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent toHome = new Intent(this, HomeActivity.class);
        startActivity(toHome);
    }

    /**
     * Builds the service order payload: customer fields, the payment method and the total, with
     * the item maps added under "listitem". The JSONArray constructor wraps each map in the list
     * as a JSON object.
     */
    public String wrapdataservice() {
        Gson gson = new Gson();
        String ListItemJson = gson.toJson(listitemservice);

        Map<String, String> MapToJson = new HashMap<String, String>();
        MapToJson.put("nama_pemesan", sharedpreferences.getString("namapemesan", ""));
        MapToJson.put("email_pemesan", sharedpreferences.getString("emailpemesan", ""));
        MapToJson.put("notelp_pemesan", sharedpreferences.getString("notelppemesan", ""));
        MapToJson.put("metode_bayar", "bniva");
        MapToJson.put("grandtotal", grandttlservice);

        JSONArray ObjListItem = new JSONArray(listitemservice);
        JSONObject json = new JSONObject(MapToJson);
        // A JSONException here is only logged, and the payload is then returned without
        // "listitem".
        try {
            json.put("listitem", ObjListItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("jsonService", json.toString());
        return json.toString();
    }

    /**
     * Builds the room order payload with every value as a string. "voucher" becomes "true" only
     * when the stored flag is exactly "true", and only then are the voucher fields added. The
     * referral bonus fields are added only when the voucher type is "referral"; otherwise
     * "voucher" is "false" and no voucher fields are sent.
     */
    public String wrapdata() {
        Map<String, String> MapToJson = new HashMap<String, String>();
        MapToJson.put("nama_pemesan", sharedpreferences.getString("namapemesan", ""));
        MapToJson.put("notelp_pemesan", sharedpreferences.getString("notelppemesan", ""));
        MapToJson.put("email_pemesan", sharedpreferences.getString("emailpemesan", ""));
        MapToJson.put("tgl_checkin", sharedpreferences.getString("tgldatang", ""));
        MapToJson.put("tgl_checkout", sharedpreferences.getString("tglpergi", ""));
        MapToJson.put("metode_bayar", "bniva");
        MapToJson.put("kode_jenis", sharedpreferences.getString("kode_jenis", ""));
        MapToJson.put("nama_jenis", sharedpreferences.getString("nama_jenis", ""));
        MapToJson.put("jml_room", sharedpreferences.getString("jml_room", ""));
        MapToJson.put("jml_person", sharedpreferences.getString("jmlperson", ""));
        MapToJson.put("listharga", sharedpreferences.getString("listharga", ""));
        MapToJson.put("grandtotal", sharedpreferences.getString("grandtotal", ""));
        if (sharedpreferences.getString("voucher","").equals("true")){
            MapToJson.put("voucher", "true");
            MapToJson.put("jenisvoucher", sharedpreferences.getString("jenisvoucher",""));
            MapToJson.put("kodevoucher", sharedpreferences.getString("kodevoucher",""));
            MapToJson.put("jenisdiskvoucher", sharedpreferences.getString("jenisdiskvoucher",""));
            MapToJson.put("jmldiskvoucher", sharedpreferences.getString("jmldiskvoucher",""));
            if (sharedpreferences.getString("jenisvoucher","").equals("referral")){
                MapToJson.put("jenisbonusreferral", sharedpreferences.getString("jenisbonusreferral",""));
                MapToJson.put("jmlbonusreferral", sharedpreferences.getString("jmlbonusreferral",""));
            }
        }else{
            MapToJson.put("voucher", "false");
        }
        JSONObject json = new JSONObject(MapToJson);
        Log.d(DEBUG_TAG, "MapToJson: " + json.toString());
        return json.toString();
    }

    /**
     * Runs the payment-code request. A dialog that cannot be cancelled blocks the screen while the
     * POST runs in the background, and the result is handled back on the main thread.
     */
    private class setDataAndRequestVACode extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        @Override
        protected void onPreExecute() {
            progress = new TransparentProgressDialog(BniVaActivity.this, "Payment Processing...", R.drawable.loading);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }
        @Override
        protected String doInBackground(String... params) {
            // Any failure during the request becomes a JSON reply with status "exception", so
            // onPostExecute handles network errors the same way as server replies.
            try {
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
                nameValuePair.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
                nameValuePair.add(new BasicNameValuePair("dataorder", params[1]));
                nameValuePair.add(new BasicNameValuePair("mode_transaksi", sharedpreferences.getString("modetransaksi", "")));
                nameValuePair.add(new BasicNameValuePair("service_order", String.valueOf(serviceorder)));
                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", nameValuePair);
            } catch (Exception e) {
                e.printStackTrace();
                // JSONObject.quote escapes quotes and backslashes in the exception text, so the
                // built string stays valid JSON.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }
        @Override
        protected void onPostExecute(String jsonString) {
            // The dialog was created in onPreExecute, so progress is non-null here.
            if (progress.isShowing()) {
                progress.dismiss();
            }
            Log.d(DEBUG_TAG, "jsonString : " + jsonString);
            RelativeLayout divfailure = (RelativeLayout) findViewById(R.id.divfailure);
            RelativeLayout reltkstandard = (RelativeLayout) findViewById(R.id.relorderstandard);
            RelativeLayout reltkservice = (RelativeLayout) findViewById(R.id.relorderservice);

            try {
                // A null response string makes this parse throw NullPointerException, which the
                // last catch reports as a connection failure; a reply without "status" throws
                // JSONException instead.
                json = new JSONObject(jsonString);
                if (json.getString("status").equals("success")) {
                    // bikin ui bni va code muncul
                    sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedpreferences.edit();

                    // On success "msg" holds a nested JSON object encoded as text, so it is parsed
                    // a second time; on failure it is plain text shown in the dialog.
                    JSONObject jobj = new JSONObject(json.getString("msg"));
                    // Nothing is written until commit, and all response keys are read before that
                    // point, so a missing key throws before anything is saved.
                    edit.putString("va_code", jobj.getString("va_code"));
                    edit.putString("va_exp_date", jobj.getString("va_exp_date"));

                    String kode_booked = "";
                    // lanjutkan ke struk booking
                    if (tagactivity.equals("service_order")) {
                        reltkservice.setVisibility(View.VISIBLE);
                        kode_booked = jobj.getString("kode_order");
                        edit.putString("kode_booking", kode_booked);
                    } else {
                        reltkstandard.setVisibility(View.VISIBLE);
                        kode_booked = jobj.getString("kode_booking");
                        edit.putString("kode_booking", kode_booked);
                    }

                    // The history is a JSON array of booking codes stored as a string; a missing
                    // or empty value starts a new array. Each success appends one entry with no
                    // duplicate check, e.g. ["B001"] becomes ["B001","B002"].
                    JSONArray newJbooking;
                    if (sharedpreferences.getString("booking_history", "").equals("")) {
                        newJbooking = new JSONArray();
                    } else {
                        newJbooking = new JSONArray(sharedpreferences.getString("booking_history", ""));
                    }
                    newJbooking.put(kode_booked);
                    edit.putString("booking_history", newJbooking.toString());
                    // commit writes synchronously before the screen is updated, so the history is
                    // saved by the time the code is shown.
                    edit.commit();

                    txtkodebooking.setText(kode_booked);
                    bnkvacode.setText(jobj.getString("va_code"));
                    // The expiry text is shown exactly as the server returned it, followed by
                    // fixed time-zone text.
                    bnkbataswaktu.setText(jobj.getString("va_exp_date") + " WIB \n(WITA +1 Jam | WIT +2 Jam)");
                    layoutbanktransfer.setVisibility(View.VISIBLE);

                } else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(BniVaActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                } else {
                    msg.MessageDialog(BniVaActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }

            } catch (JSONException JE) {
                Log.d(DEBUG_TAG, "JSONException : " + JE.toString());
                msg.MessageDialog(BniVaActivity.this, getResources().getString(R.string.app_name), "JSONException : " + JE.toString());
                JE.printStackTrace();
            } catch (NullPointerException NE) {
                Log.d(DEBUG_TAG, "NullPointerException : " + NE.toString());
                msg.MessageDialog(BniVaActivity.this, getResources().getString(R.string.app_name), "Could not connect to server");
                NE.printStackTrace();
            }
        }
    }

    /**
     * Animates a view's layout height from its current height to targetHeight over duration
     * milliseconds, slowing toward the end. A view that is GONE has height 0, so expand(v, 300,
     * 400) on such a view grows it from 0 to 400 pixels in 300 ms.
     */
    public static class ExpandOrCollapse {

        public static void expand(final View v, int duration, int targetHeight) {

            int prevHeight  = v.getHeight();

            // Made visible before animating so the view is drawn while it grows.
            v.setVisibility(View.VISIBLE);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes a fixed pixel height and asks for a new layout, so the
                    // view keeps that fixed height after the animation ends.
                    v.getLayoutParams().height = (int) animation.getAnimatedValue();
                    v.requestLayout();
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(duration);
            valueAnimator.start();

        }

        /**
         * Shrinks the view toward targetHeight and hides it when the animation ends. The height
         * stays at targetHeight, but a GONE view reports 0, so a later expand starts from zero.
         */
        public static void collapse(final View v, int duration, int targetHeight) {
            int prevHeight  = v.getHeight();
            ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs only after the last update, so the view stays visible for the whole
                    // shrink.
                    v.setVisibility(View.GONE);
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    v.getLayoutParams().height = (int) animation.getAnimatedValue();
                    v.requestLayout();
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(duration);
            valueAnimator.start();
        }
    }
}
