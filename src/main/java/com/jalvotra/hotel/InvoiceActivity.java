/*
 * Shows the confirmation screen after a payment, in one of two layouts chosen by an intent extra.
 * Guest name, email, phone and booking code always come from the "BookingSetting" preferences. A
 * room booking then reads dates, room type, room count and the subtotal, discount and grand total
 * that KonfirmasiActivity stored there. A service order instead takes its subtotal and an order
 * list from the intent and hands the list to KonfirmasiServiceAdapter. The home button picks its
 * target from a login flag in the same preferences.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.KonfirmasiServiceAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class InvoiceActivity extends AppCompatActivity {
    SharedPreferences sharedpreferences;
    DecimalFormat formatter;
    TextView txtkodebooking;
    TextView txtperiode,txtnamajenis,txtjmlkamar,txttotalbayar,txtnomdiskon,txtsubtotal,txttlbayar;
    ListView listorder;
    /**
     * Order rows passed in the "dataorder" extra; set only when the intent carries "tagactivity",
     * and read only by the service-order layout.
     */
    ArrayList<HashMap<String,String>> maporder;
    KonfirmasiServiceAdapter orderAdapter;
    /**
     * tagactivity selects the layout; subtotal is the service-order total as a numeric string
     * taken from the intent.
     */
    String tagactivity,subtotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        ActionBar ab = getSupportActionBar();

        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle("Payment Successful");
        // Groups digits with the default locale's separator, e.g. 1500000 becomes 1,500,000 where
        // the separator is a comma; amounts get a "Rp. " prefix below.
        formatter = new DecimalFormat("#,###,###");
        txtkodebooking = (TextView)findViewById(R.id.invkodebooking);
        txtperiode = (TextView)findViewById(R.id.invperiodetgl);
        TextView txtnamapemesan = (TextView)findViewById(R.id.invnamapemesan);
        TextView txtemailpemesan = (TextView)findViewById(R.id.invemailpemesan);
        TextView txtnotelppemesan = (TextView)findViewById(R.id.invnotelppemesan);
        txtnamajenis = (TextView)findViewById(R.id.invnamajenis);
        txtjmlkamar = (TextView)findViewById(R.id.invjmlroom);
        txttotalbayar = (TextView)findViewById(R.id.invtotalbayar);
        txtnomdiskon = (TextView)findViewById(R.id.invdiskon);
        txtsubtotal = (TextView)findViewById(R.id.invsubtotal);
        txttlbayar = (TextView)findViewById(R.id.txttlbayar);

        listorder = (ListView)findViewById(R.id.listorder);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Without the "tagactivity" extra the screen defaults to the room-booking layout, and
        // subtotal and maporder stay null; only setViewOrderService reads them.
        if(intent.hasExtra("tagactivity")) {
            tagactivity = b.getString("tagactivity");
            subtotal = b.getString("subtotal");
            maporder = (ArrayList)intent.getSerializableExtra("dataorder");
            Log.i("dataorderservice",String.valueOf(maporder));
        } else {
            tagactivity = "room_order";
        }

        Log.i("tagname",tagactivity);

        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        txtnamapemesan.setText(sharedpreferences.getString("namapemesan", ""));
        txtemailpemesan.setText(sharedpreferences.getString("emailpemesan", ""));
        txtnotelppemesan.setText(sharedpreferences.getString("notelppemesan", ""));

        txtkodebooking.setText(sharedpreferences.getString("kode_booking", ""));

        // Any tag other than "service_order", including "room_order", takes the standard layout.
        if(tagactivity.equals("service_order")) {
            setViewOrderService();
        } else {
            setViewStandar();
        }



    }

    /**
     * Reveals the room-booking panel and fills it from preferences. The three amounts are decimal
     * strings written by KonfirmasiActivity; if a key is absent, parseInt receives the empty
     * default and throws NumberFormatException.
     */
    private void setViewStandar() {
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.detailbooking);
        relativeLayout.setVisibility(View.VISIBLE);

        txtperiode.setText(sharedpreferences.getString("tgldatang","") + " - " + sharedpreferences.getString("tglpergi",""));
        txtnamajenis.setText(sharedpreferences.getString("nama_jenis", ""));
        txtjmlkamar.setText(sharedpreferences.getString("jml_room","") + " Room(s)");
        int nomsubtotal = Integer.parseInt(sharedpreferences.getString("subtotal", ""));
        int nomdiskon = Integer.parseInt(sharedpreferences.getString("nomdiskon", ""));
        int nomgrandtotal = Integer.parseInt(sharedpreferences.getString("grandtotal", ""));
        txtsubtotal.setText("Rp. " + formatter.format(nomsubtotal));
        txtnomdiskon.setText("Rp. " + formatter.format(nomdiskon));
        txttotalbayar.setText("Rp. " + formatter.format(nomgrandtotal));
    }

    /**
     * Reveals the service-order panel, formats the intent's subtotal and binds maporder to the
     * list through KonfirmasiServiceAdapter.
     */
    private void setViewOrderService() {
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relorderservice);
        relativeLayout.setVisibility(View.VISIBLE);

        txttlbayar.setText("Rp. " + formatter.format(Integer.parseInt(subtotal)));
        orderAdapter = new KonfirmasiServiceAdapter(this,maporder);
        listorder.setAdapter(orderAdapter);
    }

    /**
     * Called from the layout. The stored "memberlogin" value must equal the string "true" to open
     * HomeActivity; any other value, or none, opens ReservationActivity.
     */
    public void goHome(View v) {
        Intent in;
        if(sharedpreferences.getString("memberlogin","").equals("true")) {
            in = new Intent(InvoiceActivity.this,HomeActivity.class);
        } else {
            in = new Intent(InvoiceActivity.this,ReservationActivity.class);
        }

        startActivity(in);
    }
}
