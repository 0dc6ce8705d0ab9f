/*
 * Shows one hotel service whose details arrive in the launching intent's extras, and lets the user
 * order it. The code, name, description, price, stock and unit are read from the extras and
 * written into text views. The order button passes the code and name to CekRoomActivity with a
 * room count of one, then closes this screen.
 */
package com.jalvotra.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvotra.hotel.util.ImageLoader;

public class DetailServiceActivity extends AppCompatActivity {
    String DEBUG_TAG ="DetailServiceActivity";
    public ImageLoader imageLoader;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_service);
        imageLoader = new ImageLoader(this);
        // Assumes the activity was started with extras; if getExtras() returns null, the next line
        // throws a NullPointerException.
        Bundle bundle = getIntent().getExtras();
        // Declared final so the order button's anonymous listener below can capture the code and
        // name.
        final String kodeservice = bundle.getString("VAR_KODE_JENIS");
        final String nama = bundle.getString("VAR_NAMA_JENIS");
        bundle.getString("VAR_GBR_UTAMA");
        String deskripsi = bundle.getString("VAR_DESKRIPSI");
        String harga = bundle.getString("VAR_HARGA");
        String stok = bundle.getString("VAR_STOK");
        String satuan = bundle.getString("VAR_SATUAN");

        TextView txtitle = (TextView) findViewById(R.id.txtitle);
        TextView txdeskripsi = (TextView) findViewById(R.id.txdeskripsi);
        TextView txstok = (TextView) findViewById(R.id.txstok);
        TextView txsatuan = (TextView) findViewById(R.id.txsatuan);
        TextView txprice = (TextView) findViewById(R.id.txprice);
        Button btnorder = (Button) findViewById(R.id.btnorder);

        txtitle.setText(nama);
        txdeskripsi.setText(deskripsi);
        txprice.setText(harga);
        txstok.setText(stok);
        txsatuan.setText(satuan);

        btnorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailServiceActivity.this, CekRoomActivity.class);
                Bundle bundlemessage = new Bundle();
                bundlemessage.putString("VAR_KODE_JENIS", kodeservice );
                bundlemessage.putString("VAR_NAMA_JENIS", nama );
                // Every order from this screen starts with a room count of "1", passed as a string
                // like the other extras.
                bundlemessage.putString("VAR_JML_ROOM", "1");
                intent.putExtras(bundlemessage);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing back in
                // CekRoomActivity does not return here.
                finish();

            }
        });

    }
}
