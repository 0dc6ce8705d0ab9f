/*
 * Runs the bank-transfer payment step: it builds an order JSON, requests a virtual-account code
 * for it, and shows the code with its payment deadline. tagactivity selects the order kind. A
 * "service_order" takes its item list and total from the intent. Any other value is a room order,
 * built from values stored in the "BookingSetting" preferences. The order string goes to the
 * "getvacode" endpoint through the nested task, whose success handler saves the code, the expiry
 * and the booking or order code to preferences. It then appends that code to a JSON history array
 * and reveals the payment panel. On failure it shows the failure area and a dialog instead.
 */
package com.jalvotra.hotel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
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
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankTransferActivity extends AppCompatActivity {

    private static final String DEBUG_TAG = "BankTransferActivity";
    private MessageDialog msg;
    private TransparentProgressDialog progress;
    /**
     * Opened in onCreate and fetched again in onPostExecute before writing the returned codes.
     */
    SharedPreferences sharedpreferences;

    TextView txtkodebooking;
    TextView txtperiode;
    TextView txtnamajenis;
    TextView txtjmlkamar;
    TextView txttotalbayar;
    TextView txtnomdiskon;
    TextView txtsubtotal;

    TextView bnkvacode;
    TextView bnkbataswaktu;
    TextView bnktotalbayar;

    TextView buttonToggle;
    RelativeLayout detailLayout;
    /**
     * Records whether the toggle last showed detailLayout; it starts false, so the first tap shows
     * the details.
     */
    private boolean isVisible = false;

    RelativeLayout layoutbanktransfer;

    /**
     * Groups digits in threes with the default locale's separator, e.g. 1500000 becomes
     * "1,500,000" in an English locale.
     */
    DecimalFormat formatter;
    /**
     * "service_order" or, by default, "room_order"; it picks the view setup, the payload builder
     * and which response key holds the code.
     */
    String tagactivity;

    //setting variable for service order
    ListView listorder;
    KonfirmasiServiceAdapter orderAdapter;
    /**
     * Item maps from the "dataorder" extra; they feed the list adapter and the "listitem" array of
     * the payload.
     */
    ArrayList<HashMap<String, String>> listitemservice;
    String stringlist;
    /**
     * Kept as text but parsed with Integer.parseInt, so it must hold whole-number digits.
     */
    String grandttlservice;
    String dataorder; //isi data plus list
    /**
     * Sent to the server as "true" or "false" through String.valueOf.
     */
    Boolean serviceorder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_transfer);
        msg = new MessageDialog();
        sharedpreferences = getSharedPreferences("BookingSetting", MODE_PRIVATE);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("Bank Transfer Payment");

        formatter = new DecimalFormat("#,###,###");
        txtkodebooking = (TextView) findViewById(R.id.invkodebooking);
        txtperiode = (TextView) findViewById(R.id.invperiodetgl);
        TextView txtnamapemesan = (TextView) findViewById(R.id.invnamapemesan);
        TextView txtemailpemesan = (TextView) findViewById(R.id.invemailpemesan);
        TextView txtnotelppemesan = (TextView) findViewById(R.id.invnotelppemesan);
        listorder = (ListView) findViewById(R.id.listorder);

        //standard order
        txtnamajenis = (TextView) findViewById(R.id.invnamajenis);
        txtjmlkamar = (TextView) findViewById(R.id.invjmlroom);

        //invoice
        txttotalbayar = (TextView) findViewById(R.id.invtotalbayar);
        txtnomdiskon = (TextView) findViewById(R.id.invdiskon);
        txtsubtotal = (TextView) findViewById(R.id.invsubtotal);
        bnktotalbayar = (TextView) findViewById(R.id.bnktotalbayar);

        Intent intent = getIntent();
        // bundle is read only after hasExtra confirms extras exist; the service branch below can
        // only be reached through that path.
        Bundle bundle = getIntent().getExtras();
        if (intent.hasExtra("tagactivity")) {
            tagactivity = bundle.getString("tagactivity");
        } else {
            tagactivity = "room_order";
        }

        txtnamapemesan.setText(sharedpreferences.getString("namapemesan", ""));
        txtemailpemesan.setText(sharedpreferences.getString("emailpemesan", ""));
        txtnotelppemesan.setText(sharedpreferences.getString("notelppemesan", ""));

        if (tagactivity.equals("service_order")) {
            //set view for service order
            grandttlservice = bundle.getString("grandttlservice");
            // Unchecked cast: the extra must be a serialized ArrayList of HashMaps.
            listitemservice = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("dataorder");
            // Must follow both assignments above, because it reads listitemservice and
            // grandttlservice.
            setViewService();

            serviceorder = true;
            dataorder = wrapdataservice();
        } else {
            //set view for room order
            setViewStandard();

            dataorder = wrapdata();
        }

        Log.d("dataorder", dataorder);

        // The endpoint name is appended directly to the stored base, so the base must end with its
        // own separator.
        String uri = sharedpreferences.getString("url_service", "") + "getvacode";
        // uri becomes param[0] and dataorder becomes param[1] of the task.
        new setDataAndRequestVACode().execute(uri, dataorder);

        detailLayout = (RelativeLayout) findViewById(R.id.relativeLayoutdetail);
        buttonToggle = (TextView) findViewById(R.id.togglebutton);
        buttonToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVisible) {
                    detailLayout.setVisibility(View.GONE);
                    isVisible = false;
                } else if (isVisible == false) {
                    detailLayout.setVisibility(View.VISIBLE);
                    isVisible = true;
                }
            }
        });

        TextView txtperingatan = (TextView) findViewById(R.id.txtperingatan);
        String strperingatan = "Please payment within the time limit of less than 2 hours . Otherwise your booking will be canceled.";
        txtperingatan.setText(strperingatan);

        TextView txtcarabayar = (TextView) findViewById(R.id.txtcarabayar);
        String strcarabayar = "1. Choose \"Transfer\" menu, then select \"Transfer ke Bank Lain\" menu. \n2. Input BPR KS (688) Code Bank dan Payment Code \n3. Input Amount of Payment. \n4. Your confirmation name and amount of payment will appear, press OK if correct. \n5. Your receipt will be printed.";
        txtcarabayar.setText(strcarabayar);

        // These lookups run after execute, yet they are set in time: onPostExecute is delivered on
        // the main thread, which is busy until onCreate returns.
        bnkvacode = (TextView) findViewById(R.id.bnkvacode);
        bnkbataswaktu = (TextView) findViewById(R.id.bnkbataswaktu);

        //load ui after recieve data
        layoutbanktransfer = (RelativeLayout) findViewById(R.id.layoutbanktransfer);

        Button btnhome = (Button) findViewById(R.id.button);
        btnhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                // Only the exact string "true" counts as logged in; anything else, including a
                // missing key, opens the reservation screen.
                if (sharedpreferences.getString("memberlogin", "").equals("true")) {
                    i = new Intent(BankTransferActivity.this, HomeActivity.class);
                } else {
                    i = new Intent(BankTransferActivity.this, ReservationActivity.class);
                }
                BankTransferActivity.this.startActivity(i);
            }
        });


    }

    /**
     * grandtotal, subtotal and nomdiskon must be stored as integer strings. A missing key yields
     * "", and Integer.parseInt then throws NumberFormatException out of onCreate.
     */
    public void setViewStandard() {
        txtperiode.setText(sharedpreferences.getString("tgldatang", "") + " - " + sharedpreferences.getString("tglpergi", ""));
        txtnamajenis.setText(sharedpreferences.getString("nama_jenis", ""));
        txtjmlkamar.setText(sharedpreferences.getString("jml_room", "") + " Kamar");


        int grandtotal = Integer.parseInt(sharedpreferences.getString("grandtotal", ""));
        int subtotal = Integer.parseInt(sharedpreferences.getString("subtotal", ""));
        int nomdiskon = Integer.parseInt(sharedpreferences.getString("nomdiskon", ""));

        txtsubtotal.setText("Rp. " + formatter.format(subtotal));
        txtnomdiskon.setText("Rp. " + formatter.format(nomdiskon));
        txttotalbayar.setText("Rp. " + formatter.format(grandtotal));
        // The invoice total and the bank panel show the same grand total.
        bnktotalbayar.setText("Rp. " + formatter.format(grandtotal));
    }

    /**
     * Fills the order list from listitemservice and shows grandttlservice, e.g. "250000" as "Rp.
     * 250,000", in both total fields.
     */
    public void setViewService() {

        orderAdapter = new KonfirmasiServiceAdapter(this, listitemservice);
        listorder.setAdapter(orderAdapter);

        txttotalbayar.setText("Rp. " + formatter.format(Integer.parseInt(grandttlservice)));
        bnktotalbayar.setText("Rp. " + formatter.format(Integer.parseInt(grandttlservice)));
    }

    public void goHome(View v) {
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
    }

    /**
     * Starts HomeActivity instead of returning to the previous screen; super is not called, so
     * this activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
    }


    /**
     * Builds the service-order payload: booker contact fields, method "banktransfer", the grand
     * total string and a "listitem" array holding one JSON object per item map.
     */
    public String wrapdataservice() {
        Map m = new HashMap();

        m.put("nama_pemesan", sharedpreferences.getString("namapemesan", ""));
        m.put("email_pemesan", sharedpreferences.getString("emailpemesan", ""));
        m.put("notelp_pemesan", sharedpreferences.getString("notelppemesan", ""));

        m.put("metode_bayar", "banktransfer");
        m.put("grandtotal", grandttlservice);

        //list service
        JSONArray jArray = new JSONArray(listitemservice);
        JSONObject jsonObject = new JSONObject(m);

        try {
            // If this put fails, the payload is still sent without "listitem".
            jsonObject.put("listitem", jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("jsonService", jsonObject.toString());

        return jsonObject.toString();
    }


    /**
     * Builds the room-order payload from stored booking values; the preference key "jmlperson" is
     * sent as "jml_person", and "listharga" is passed through as a plain string.
     */
    public String wrapdata() {
        Map m = new HashMap();

        m.put("nama_pemesan", sharedpreferences.getString("namapemesan", ""));
        m.put("notelp_pemesan", sharedpreferences.getString("notelppemesan", ""));
        m.put("email_pemesan", sharedpreferences.getString("emailpemesan", ""));

        m.put("tgl_checkin", sharedpreferences.getString("tgldatang", ""));
        m.put("tgl_checkout", sharedpreferences.getString("tglpergi", ""));

        m.put("metode_bayar", "banktransfer");
        m.put("kode_jenis", sharedpreferences.getString("kode_jenis", ""));
        m.put("nama_jenis", sharedpreferences.getString("nama_jenis", ""));

        m.put("jml_room", sharedpreferences.getString("jml_room", ""));
        m.put("jml_person", sharedpreferences.getString("jmlperson", ""));

        m.put("listharga", sharedpreferences.getString("listharga", ""));
        m.put("grandtotal", sharedpreferences.getString("grandtotal", ""));

        // With a voucher, four voucher fields are added, plus two bonus fields for a "referral"
        // voucher, making seven voucher keys in total; without one, only "voucher":"false" is
        // sent.
        if (sharedpreferences.getString("voucher", "").equals("true")) {
            m.put("voucher", "true");
            m.put("jenisvoucher", sharedpreferences.getString("jenisvoucher", ""));
            m.put("kodevoucher", sharedpreferences.getString("kodevoucher", ""));
            m.put("jenisdiskvoucher", sharedpreferences.getString("jenisdiskvoucher", ""));
            m.put("jmldiskvoucher", sharedpreferences.getString("jmldiskvoucher", ""));

            if (sharedpreferences.getString("jenisvoucher", "").equals("referral")) {
                m.put("jenisbonusreferral", sharedpreferences.getString("jenisbonusreferral", ""));
                m.put("jmlbonusreferral", sharedpreferences.getString("jmlbonusreferral", ""));
            }

        } else {
            m.put("voucher", "false");
        }

        //Map ToJson
        JSONObject json = new JSONObject(m);
        Log.d(DEBUG_TAG, "MapToJson: " + json.toString());
        return json.toString();
    }

    /**
     * Sends the order to the endpoint in param[0], then fills the payment panel, or shows failure,
     * from the reply.
     */
    private class setDataAndRequestVACode extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";

        @Override
        protected void onPreExecute() {
            progress = new TransparentProgressDialog(BankTransferActivity.this, "Payment Processing...", R.drawable.loading);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... param) {
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
                nameValuePairs.add(new BasicNameValuePair("dataorder", param[1]));
                // Read from the preference key "modetransaksi" and sent as "mode_transaksi".
                nameValuePairs.add(new BasicNameValuePair("mode_transaksi", sharedpreferences.getString("modetransaksi", "")));
                // serviceorder is set in onCreate before execute, so the background thread sees
                // the final value.
                nameValuePairs.add(new BasicNameValuePair("service_order", String.valueOf(serviceorder)));

                strResponse = MyWebService.callHttpRequestGeneral(param[0], "POST", nameValuePairs);

            } catch (Exception e) {
                e.printStackTrace();
                // Failures become a JSON reply with status "exception", so they go through the
                // same parsing as server errors.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;

        }

        @Override
        protected void onPostExecute(String result) {

            if (progress.isShowing()) {
                progress.dismiss();
            }
            Log.d(DEBUG_TAG, "jsonString : " + result);

            RelativeLayout divfailure = (RelativeLayout) findViewById(R.id.divfailure);
            RelativeLayout relorderstandard = (RelativeLayout) findViewById(R.id.relorderstandard);
            RelativeLayout relorderservice = (RelativeLayout) findViewById(R.id.relorderservice);

            try {
                json = new JSONObject(result);
                if (json.getString("status").equals("success")) {

                    sharedpreferences = getSharedPreferences("BookingSetting", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    // "msg" is a nested JSON string with va_code, va_exp_date and either
                    // kode_order or kode_booking.
                    JSONObject obj = new JSONObject(json.getString("msg"));
                    editor.putString("va_code", obj.getString("va_code"));
                    editor.putString("va_exp_date", obj.getString("va_exp_date"));

                    String kode_booking;
                    // Service orders return their code under "kode_order"; both kinds are stored
                    // as "kode_booking".
                    if (tagactivity.equals("service_order")) {
                        relorderservice.setVisibility(View.VISIBLE);
                        kode_booking = obj.getString("kode_order");
                        editor.putString("kode_booking", kode_booking);
                    } else {
                        relorderstandard.setVisibility(View.VISIBLE);
                        kode_booking = obj.getString("kode_booking");
                        editor.putString("kode_booking", kode_booking);
                    }

                    //save booking_history
                    JSONArray array = null;
                    // An empty history starts a new array; otherwise the code is appended, e.g.
                    // ["A1"] becomes ["A1","B2"], and duplicates are kept. If the stored history
                    // fails to parse, the JSONException skips the commit below, so none of these
                    // edits are saved.
                    if (sharedpreferences.getString("booking_history", "").equals("")) {
                        array = new JSONArray();
                    } else {
                        array = new JSONArray(sharedpreferences.getString("booking_history", ""));
                    }
                    array.put(kode_booking);
                    editor.putString("booking_history", array.toString());
                    // commit writes synchronously, so later reads see the new values.
                    editor.commit();

                    txtkodebooking.setText(kode_booking);

                    bnkvacode.setText(obj.getString("va_code"));
                    // Shows the expiry in WIB with the offsets for the other two Indonesian time
                    // zones.
                    bnkbataswaktu.setText(obj.getString("va_exp_date") + " WIB \n(WITA +1 Jam | WIT +2 Jam)");
                    layoutbanktransfer.setVisibility(View.VISIBLE);

                } else {
                    // Any non-success status shows the failure area and the server's "msg" text.
                    divfailure.setVisibility(View.VISIBLE);
                    if (json.getString("status").equals("exception")) {
                        msg.MessageDialog(BankTransferActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    } else {
                        msg.MessageDialog(BankTransferActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    }
                }

            } catch (JSONException e) {
                divfailure.setVisibility(View.VISIBLE);
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(BankTransferActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A null response string ends up here and is reported as a server connection
                // failure.
                divfailure.setVisibility(View.VISIBLE);
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(BankTransferActivity.this, getResources().getString(R.string.app_name), "Could not connect to server");
                e.printStackTrace();
            }


        }

    }

    /**
     * Animates a view's layout height from its current height to targetHeight over duration
     * milliseconds, slowing toward the end. expand makes the view visible before growing it;
     * collapse hides it once the animation finishes.
     */
    public static class ExpandOrCollapse {
        public static void expand(final View view, int duration, int targetHeight) {
            int prevHeight = view.getHeight();
            view.setVisibility(View.VISIBLE);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Sets the height each frame and requests a new layout; getHeight is 0 before
                    // the first layout, so expand(view, 300, 200) would then grow from 0 to 200
                    // over 300 ms.
                    view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    view.requestLayout();
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(duration);
            valueAnimator.start();
        }

        public static void collapse(final View view, int duration, int targetHeight) {
            int prevHeight = view.getHeight();
            ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    // Set to GONE at the end, so the view takes no space even when targetHeight is
                    // above zero.
                    view.setVisibility(View.GONE);
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    view.requestLayout();
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(duration);
            valueAnimator.start();
        }
    }

}
