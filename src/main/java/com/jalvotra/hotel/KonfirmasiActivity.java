/*
 * Lets the guest review a room booking before paying. It reads dates, guest details, room type,
 * room count and a JSON price list from the "BookingSetting" preferences, computes per-night and
 * total prices, applies any stored voucher discount, and writes subtotal, discount and grand total
 * back for the invoice screen. A voucher code is checked by posting it to the web service in
 * ServiceCekVoucher, and a valid reply is saved by prosesVoucher. Adding and removing a voucher
 * both restart the activity, so onCreate recomputes every figure from the updated preferences.
 * Paying requires the cancellation-policy checkbox and opens a payment screen chosen by the stored
 * payment method.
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
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KonfirmasiActivity extends AppCompatActivity {
    /**
     * Created in ServiceCekVoucher.onPreExecute and dismissed in its onPostExecute.
     */
    private TransparentProgressDialog progress;
    /**
     * Must be assigned before ServiceCekVoucher runs, because onPostExecute shows every outcome
     * through it; cekVoucher assigns it just before execute.
     */
    private MessageDialog msg;
    private static final String DEBUG_TAG = "KonfirmasiActivity";
    SharedPreferences sharedpreferences;
    JSONObject json = null;
    JSONArray jlist = null;
    RelativeLayout relInfoTamu, relPolicy, relPrice, relVoucher, relPaymentMtd,relBookingdet;
    TextView toogleInfotamu, tooglePolicy, tooglePrice, toogleVoucher, tooglePaymentMtd,tooglebookingdetai;
    /**
     * Tracks the guest-info panel state for the toggle. It starts false, so the first tap makes
     * the panel visible whatever visibility the layout gave it.
     */
    private Boolean isVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_konfirmasi);
        ActionBar ab = getSupportActionBar();
        // Set up your ActionBar
        TextView titleTextView = new TextView(this);

        // A custom title view replaces the default title; the DISPLAY_SHOW_CUSTOM option set below
        // is what makes setCustomView take effect.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextView.setLayoutParams(lp);

        titleTextView.setText("Please Review Your Booking");
        titleTextView.setTextColor(getResources().getColor(R.color.headingtextcolor));
        titleTextView.setTextSize(13);
        titleTextView.setTypeface(null, Typeface.BOLD);

        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(titleTextView);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);


        final DecimalFormat formatter = new DecimalFormat("#,###,###");

        TextView txtgldatang = (TextView)findViewById(R.id.txtgldatang);
        TextView txtglpergi = (TextView)findViewById(R.id.txtglpergi);
        TextView txtkonfnama = (TextView)findViewById(R.id.txtkonfnama);
        TextView txtkonfemail = (TextView)findViewById(R.id.txtkonfemail);
        TextView txtkonfnotelp = (TextView)findViewById(R.id.txtkonfnotelp);
        TextView konfnamajenis = (TextView)findViewById(R.id.konfnamajenis);
        TextView labeljmlroom = (TextView)findViewById(R.id.labeljmlroom);
        TextView konflisttgl = (TextView)findViewById(R.id.konflisttgl);
        TextView konflistharga = (TextView)findViewById(R.id.konflistharga);
        TextView totalbayar = (TextView)findViewById(R.id.totalbayar);
        TextView txtkonfmetodebayar = (TextView)findViewById(R.id.txtkonfmetodebayar);

        RelativeLayout divinputkode = (RelativeLayout)findViewById(R.id.divinputkode);
        RelativeLayout divtampilkode = (RelativeLayout)findViewById(R.id.divtampilkode);

        TextView txthintkode = (TextView)findViewById(R.id.txthintkode);
        TextView labelnomdiskon = (TextView)findViewById(R.id.labelnomdiskon);
        TextView labelsubdiskon = (TextView)findViewById(R.id.labelsubdiskon);
        TextView labelkodevoucher = (TextView)findViewById(R.id.labelkodevoucher);
        TextView labelsubtotal = (TextView)findViewById(R.id.labelsubtotal);



        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        txtgldatang.setText(sharedpreferences.getString("tgldatang",""));
        txtglpergi.setText(sharedpreferences.getString("tglpergi",""));
        txtkonfnama.setText(sharedpreferences.getString("namapemesan",""));
        txtkonfemail.setText(sharedpreferences.getString("emailpemesan",""));
        txtkonfnotelp.setText(sharedpreferences.getString("notelppemesan",""));
        txtkonfmetodebayar.setText(sharedpreferences.getString("metodebayar",""));

        konfnamajenis.setText(sharedpreferences.getString("nama_jenis",""));
        Log.i("modetransaksi",sharedpreferences.getString("modetransaksi",""));
        labeljmlroom.setText(sharedpreferences.getString("jml_room","") + " Room(s)");

        relInfoTamu = (RelativeLayout) findViewById(R.id.paneldetailsemua);
        toogleInfotamu = (TextView) findViewById(R.id.toggleGstInfo);
        toogleInfotamu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (isVisible) {
                    relInfoTamu.setVisibility(View.GONE);
                    isVisible = false;
                } else if (!isVisible) {
                    relInfoTamu.setVisibility(View.VISIBLE);
                    isVisible = true;
                }
            }
        });

        // The room count multiplies each nightly price. It is parsed outside the try, so a
        // non-numeric or missing value throws a NumberFormatException that the JSONException
        // handler does not catch.
        int jmlroom = Integer.parseInt(sharedpreferences.getString("jml_room",""));
        try {
            // listharga holds a JSON object whose "list" array has one entry per night, each with
            // a "tglcek" date and an "after" price as a numeric string.
            json = new JSONObject(sharedpreferences.getString("listharga",""));
            jlist = json.getJSONArray("list");
            int subtotal = 0;

            String tmpjlist = "";
            String tglcek = "";
            // Builds two newline-joined columns, one of dates and one of price lines, so row i of
            // each matches. Example: two nights at after=500000 with 2 rooms give two lines "Rp.
            // 500,000 x2    Rp. 1,000,000" and a subtotal of 2000000.
            for(int i=0; i<jlist.length(); i++) {
                if(i > 0) {
                    tmpjlist = tmpjlist + '\n';
                    tglcek = tglcek + '\n';
                }
                JSONObject data = jlist.getJSONObject(i);
                tglcek += data.getString("tglcek");
                int hrgakhir = Integer.parseInt(data.getString("after"));
                int hrgsubtotal = Integer.parseInt(data.getString("after")) * jmlroom;
                tmpjlist += "Rp. " + formatter.format(hrgakhir) + " x" + jmlroom + "    Rp. " + formatter.format(hrgsubtotal);
                subtotal = subtotal + hrgsubtotal;

            }
            // Without a voucher the discount stays 0 and the grand total equals the subtotal.
            int nomdiskon=0;
            int grandtotals=subtotal;
            // A stored voucher swaps the code-entry row for the applied-code row and hides the
            // hint.
            if(sharedpreferences.getString("voucher","").equals("true")) {
                divinputkode.setVisibility(View.GONE);
                divtampilkode.setVisibility(View.VISIBLE);
                txthintkode.setVisibility(View.GONE);
                // Percent vouchers take an integer share of the subtotal, truncated: 10 percent of
                // 2000000 gives 200000, and 15 percent of 333 gives 49. Any other type is a fixed
                // amount in the same units as the prices.
                if(sharedpreferences.getString("jenisdiskvoucher","").equals("persen")) {
                    int nompersen = Integer.parseInt(sharedpreferences.getString("jmldiskvoucher",""));
                    nomdiskon = (nompersen * subtotal) / 100;
                } else {
                    nomdiskon = Integer.parseInt(sharedpreferences.getString("jmldiskvoucher",""));
                }
                String prntnomdiskon = "Rp. " + formatter.format(nomdiskon);
                Toast.makeText(KonfirmasiActivity.this, "Diskon " + prntnomdiskon, Toast.LENGTH_SHORT).show();
                labelkodevoucher.setText(sharedpreferences.getString("kodevoucher",""));
                labelnomdiskon.setText(prntnomdiskon);
                labelsubdiskon.setText(prntnomdiskon);
                // With the example above the grand total is 2000000 - 200000 = 1800000.
                grandtotals = subtotal - nomdiskon;
            }

            konflisttgl.setText(tglcek);
            konflistharga.setText(tmpjlist);
            labelsubtotal.setText("Rp. " + formatter.format(subtotal));
            totalbayar.setText("Rp. " + formatter.format(grandtotals));

            // Stored as decimal strings, which InvoiceActivity.setViewStandar parses. commit
            // writes synchronously, so the values are saved before any payment screen starts.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("subtotal", String.valueOf(subtotal));
            editor.putString("nomdiskon", String.valueOf(nomdiskon));
            editor.putString("grandtotal", String.valueOf(grandtotals));
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebView webViewKebijakan = (WebView)findViewById(R.id.webViewKebijakan);
        webViewKebijakan.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The cancellation policy is stored HTML, rendered with no base URL.
        webViewKebijakan.loadDataWithBaseURL(null, sharedpreferences.getString("kebijakan_pembatalan",""), "text/html", "UTF-8", null);
        final CheckBox checkSetuju = (CheckBox)findViewById(R.id.checkSetuju);

        Button btnbayar = (Button)findViewById(R.id.btnbayar);
        btnbayar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(checkSetuju.isChecked()) {
                    Intent in;
                    // Method names are compared case-insensitively; any other value, including an
                    // empty one, opens the card payment screen.
                    if(sharedpreferences.getString("metodebayar","").equalsIgnoreCase("Bank Transfer (BNI)")) {
                        in = new Intent(KonfirmasiActivity.this,BniVaActivity.class);
                    } else if(sharedpreferences.getString("metodebayar","").equalsIgnoreCase("Bank Transfer (Others Bank)")) {
                        in = new Intent(KonfirmasiActivity.this,BankTransferActivity.class);
                    } else if(sharedpreferences.getString("metodebayar","").equalsIgnoreCase("GoPay")) {
                        in = new Intent(KonfirmasiActivity.this,GopayPayment.class);
                    } else {
                        in = new Intent(KonfirmasiActivity.this,PembayaranCcActivity.class);
                    }
                    startActivity(in);
                } else {
                    Toast.makeText(KonfirmasiActivity.this, "Click the approval of the cancellation policy to proceed.", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Called from the layout. An empty code only shows a toast and sends nothing. Otherwise the
     * code is posted to the service URL from preferences with "cekvoucher" appended.
     */
    public void cekVoucher(View v) {
        EditText txtkodevoucher = (EditText)findViewById(R.id.txtkodevoucher);
        if(txtkodevoucher.getText().toString().equals("")) {
            Toast.makeText(this, "Voucher Code not available", Toast.LENGTH_SHORT).show();
        } else {
            String cekvoucher = sharedpreferences.getString("url_service", "") + "cekvoucher";
            msg = new MessageDialog();
            new ServiceCekVoucher().execute(cekvoucher,txtkodevoucher.getText().toString());
        }

    }

    /**
     * Clears the flag and restarts the activity through its own intent, so onCreate recomputes the
     * totals without a discount. The other voucher keys remain stored but are not read while the
     * flag is "false".
     */
    public void removeVoucher(View v) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("voucher","false");
        editor.commit();
        finish();
        startActivity(getIntent());
    }

    /**
     * Saves a validated voucher under the keys onCreate reads, chosen by the type the server
     * reported. Referral replies carry their own discount type and amount plus bonus fields. Plain
     * vouchers are saved as fixed amounts and member codes as percentages. An unrecognised type
     * still sets the flag to "true" but writes no code or amount, so earlier values stay. The
     * activity then restarts so the discount is applied.
     */
    private void prosesVoucher(JSONObject datarsp, String jnsvoucher) throws JSONException {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("voucher","true");

        if(jnsvoucher.equals("referral")) {
            editor.putString("jenisvoucher","referral");
            editor.putString("kodevoucher",datarsp.getString("kode_referral"));
            editor.putString("jenisdiskvoucher",datarsp.getString("jenis_diskon_referral"));
            editor.putString("jmldiskvoucher",datarsp.getString("diskon_referral"));
            editor.putString("jenisbonusreferral",datarsp.getString("jenis_bonus_referral"));
            editor.putString("jmlbonusreferral",datarsp.getString("bonus_referral"));
        } else if(jnsvoucher.equals("voucher")) {
            editor.putString("jenisvoucher","voucher");
            editor.putString("kodevoucher",datarsp.getString("kode_voucher"));
            editor.putString("jenisdiskvoucher","nominal");
            editor.putString("jmldiskvoucher",datarsp.getString("jml_diskon"));
        } else if(jnsvoucher.equals("member")) {
            editor.putString("jenisvoucher","member");
            editor.putString("kodevoucher",datarsp.getString("kodemember"));
            editor.putString("jenisdiskvoucher","persen");
            editor.putString("jmldiskvoucher",datarsp.getString("diskonmember"));
        }
        editor.commit();
        finish();
        startActivity(getIntent());
    }


    /**
     * Sends the voucher check off the main thread and handles the reply on it. Its parameters are
     * the service URL, then the code.
     */
    private class ServiceCekVoucher extends
            AsyncTask<String, String, String> {

        JSONObject json = null;
        JSONObject obj = null;
        JSONObject data = null;
        JSONArray jlist = null;

        String strResponse = "";
        String arrString = "";

        @Override
        protected void onPreExecute() {
            // Cannot be dismissed by back or an outside touch, so the screen stays blocked until
            // the reply arrives.
            progress = new TransparentProgressDialog(KonfirmasiActivity.this, "Checking Voucher Code...", R.drawable.loading);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... paramStr) {

            try {
                String myurl = paramStr[0];
                String kodevoucher = paramStr[1];
                // Besides the code, the request sends the stored key id, the check-in date and the
                // guest email as form fields.
                String keyid = sharedpreferences.getString("keyid","");
                String email_pemesan = sharedpreferences.getString("emailpemesan","");
                String tglcekin = sharedpreferences.getString("tgldatang","");

                List<NameValuePair> data = new ArrayList<NameValuePair>(2);

                data.add(new BasicNameValuePair("keyid",keyid));
                data.add(new BasicNameValuePair("kodevoucher",kodevoucher));
                data.add(new BasicNameValuePair("tglcekin", tglcekin));
                data.add(new BasicNameValuePair("email_pemesan", email_pemesan));

                strResponse = MyWebService.callHttpRequestGeneral(myurl, "POST", data);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure becomes a JSON reply with status "exception" and the quoted error
                // text as msg, so onPostExecute handles it on the same path as a server reply.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progress.isShowing()) {
                progress.dismiss();
            }

            Log.d(DEBUG_TAG, "Result : "+result);

            try {
                json = new JSONObject(result);
                if (json.getString("status").equals("success")) {

                    // On success, msg is itself a JSON string holding isvalid, jenis and a data
                    // string, and each is parsed again.
                    obj = new JSONObject(json.getString("msg"));

                    if(obj.getString("isvalid").equals("true")) {
                        data = new JSONObject (obj.getString("data"));
                        // jenis selects how prosesVoucher maps the data fields.
                        prosesVoucher(data,obj.getString("jenis"));
                    } else {
                        msg.MessageDialog(KonfirmasiActivity.this, getResources().getString(R.string.app_name), "Wrong Voucher Code or It's Expired");
                    }

                } else if(json.getString("status").equals("exception")) {
                    // The "exception" status and any other non-success status both show the
                    // reply's msg text.
                    msg.MessageDialog(KonfirmasiActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                } else {
                    msg.MessageDialog(KonfirmasiActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }

            } catch (JSONException e) {
                // Malformed JSON or a missing key shows the parser error. A NullPointerException
                // during handling is reported as a connection failure.
                msg.MessageDialog(KonfirmasiActivity.this, getResources().getString(R.string.app_name), "JSONException : "+e.toString());
                e.printStackTrace();
            } catch (NullPointerException e) {
                msg.MessageDialog(KonfirmasiActivity.this, getResources().getString(R.string.app_name), "Could not connect to the server");
                e.printStackTrace();
            }
        }

    }



}
