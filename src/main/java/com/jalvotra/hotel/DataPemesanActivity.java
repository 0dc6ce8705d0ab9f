/*
 * Collects the booker's name, e-mail, phone and payment method, then routes the booking on. For a
 * room booking (TAG_ACTIVITY not "service_order"), onCreate shows the chosen type and stay and
 * starts getHarga, which fetches that type's nightly prices into listharga. lanjut validates the
 * three fields and stores the booker data in the shared preferences. It then either packs the
 * service order into the intent for the payment screen chosen by method, or stores the room choice
 * and its prices and opens KonfirmasiActivity.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.Validation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/* Booker data: name, e-mail, phone and payment method, then the confirmation (a room) or the payment (a service order). */
public class DataPemesanActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "DataPemesanActivity";
    SharedPreferences SP;
    MessageDialog msg;
    /**
     * Intent extras, read by isServiceOrder, lanjut and getHarga.
     */
    Bundle extras;
    /**
     * Nightly prices of the chosen room type; null until getHarga succeeds, and it stays null if
     * that request fails.
     */
    JSONArray listharga;
    EditText edtnama, edtemail, edtnotelp;
    Spinner spmetodebayar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_pemesan);
        getSupportActionBar().setTitle("Booker Data");
        msg = new MessageDialog();
        SP = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        extras = getIntent().getExtras();

        edtnama = (EditText) findViewById(R.id.edtnama);
        edtemail = (EditText) findViewById(R.id.edtemail);
        edtnotelp = (EditText) findViewById(R.id.edtnotelp);
        spmetodebayar = (Spinner) findViewById(R.id.spmetodebayar);
        // memberlogin holds the text "true" for a logged-in member, whose fields are prefilled
        // from the stored member data; they can still be edited.
        if (SP.getString("memberlogin", "").equals("true")) {
            edtnama.setText(SP.getString("membername", ""));
            edtemail.setText(SP.getString("memberemail", ""));
            edtnotelp.setText(SP.getString("memberphone", ""));
        }

        TextView txtnamajenis = (TextView) findViewById(R.id.txtnamajenis);
        // Service orders skip the price request, since lanjut needs listharga only for rooms.
        if (isServiceOrder()) {
            txtnamajenis.setText("Service Order");
        } else {
            txtnamajenis.setText(extras.getString("VAR_NAMA_JENIS") + ", " + extras.getString("VAR_JML_ROOM") + " Room(s)\n"
                    + SP.getString("tgldatang", "") + " - " + SP.getString("tglpergi", ""));
            new getHarga().execute(SP.getString("url_service", "") + "cekroom");
        }

        Button btnlanjut = (Button) findViewById(R.id.btnlanjut);
        btnlanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lanjut();
            }
        });
    }

    private boolean isServiceOrder() {
        return "service_order".equals(extras.getString("TAG_ACTIVITY"));
    }

    private void lanjut() {
        // valid is cleared rather than returned at once, so all three checks run before the method
        // leaves.
        boolean valid = Validation.hasText(edtnama);
        if (!Validation.isEmailAddress(edtemail, true)) valid = false;
        if (!Validation.isPhoneNumber(edtnotelp, true)) valid = false;
        if (!valid) return;
        if (!isServiceOrder() && listharga == null) {
            msg.MessageDialog(this, getResources().getString(R.string.app_name), "Room prices are not loaded yet");
            return;
        }
        // The selected label is stored as it is. For a service order it also picks the payment
        // screen by a case-insensitive match, and any label other than the three below goes to the
        // card payment screen.
        String metodebayar = spmetodebayar.getSelectedItem().toString();
        SharedPreferences.Editor editor = SP.edit();
        editor.putString("namapemesan", edtnama.getText().toString());
        editor.putString("emailpemesan", edtemail.getText().toString());
        editor.putString("notelppemesan", edtnotelp.getText().toString());
        editor.putString("metodebayar", metodebayar);
        Intent in;
        if (isServiceOrder()) {
            if (metodebayar.equalsIgnoreCase("Bank Transfer (BNI)")) {
                in = new Intent(this, BniVaActivity.class);
            } else if (metodebayar.equalsIgnoreCase("Bank Transfer (Others Bank)")) {
                in = new Intent(this, BankTransferActivity.class);
            } else if (metodebayar.equalsIgnoreCase("GoPay")) {
                in = new Intent(this, GopayPayment.class);
            } else {
                in = new Intent(this, PembayaranCcActivity.class);
            }
            // A list of ordered services when the caller passes one, with its total in
            // TAG_SUBTOTAL.
            ArrayList<HashMap<String, String>> dataorder = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("dataorder");
            int subtotal = extras.getInt("TAG_SUBTOTAL");
            if (dataorder == null) { // one service ordered from its own row
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("id", extras.getString("VAR_KODE_JENIS"));
                item.put("name", extras.getString("VAR_NAMA_JENIS"));
                item.put("qty", extras.getString("VAR_JML_ROOM"));
                item.put("price", extras.getString("VAR_HARGA"));
                dataorder = new ArrayList<HashMap<String, String>>();
                dataorder.add(item);
                // For a single item the total is recomputed and TAG_SUBTOTAL is not used: qty "2"
                // at price "15000" gives 30000.
                subtotal = Integer.parseInt(item.get("qty")) * Integer.parseInt(item.get("price"));
            }
            in.putExtra("tagactivity", "service_order");
            // The payment screens receive the total as text and the order list as a serializable
            // extra.
            in.putExtra("grandttlservice", String.valueOf(subtotal));
            in.putExtra("dataorder", dataorder);
        } else {
            // For a room booking the choice goes into the preferences rather than the intent.
            editor.putString("kode_jenis", extras.getString("VAR_KODE_JENIS"));
            editor.putString("nama_jenis", extras.getString("VAR_NAMA_JENIS"));
            editor.putString("jml_room", extras.getString("VAR_JML_ROOM"));
            try {
                // The prices are saved as the text of an object {"list": [...]} that wraps the
                // array from the reply.
                editor.putString("listharga", new JSONObject().put("list", listharga).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            in = new Intent(this, KonfirmasiActivity.class);
        }
        // Committed before the next screen starts, so it reads the booker data and room choice
        // just stored.
        editor.commit();
        startActivity(in);
    }

    /* the nightly prices of the chosen room type for the stay */
    private class getHarga extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            // Same request as the free-rooms screen, limited to the type code from the extras.
            return MyWebService.callHttpRequestGeneral(args[0], "POST", CekRoomActivity.cekRoomParams(SP, extras.getString("VAR_KODE_JENIS")));
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d(DEBUG_TAG, "jsonString : " + result);
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equals("success")) {
                    // Keeps the listharga of the first room entry in the reply; an empty msg array
                    // throws and is reported through the JSONException branch.
                    listharga = json.getJSONArray("msg").getJSONObject(0).getJSONArray("listharga");
                } else {
                    msg.MessageDialog(DataPemesanActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
            } catch (JSONException e) {
                msg.MessageDialog(DataPemesanActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
            } catch (NullPointerException e) {
                msg.MessageDialog(DataPemesanActivity.this, getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server\nCek pengaturan koneksi");
            }
        }
    }
}
