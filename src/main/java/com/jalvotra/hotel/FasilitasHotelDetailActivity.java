/*
 * Shows one hotel facility's details, all taken from the extras of the starting intent. onCreate
 * sets a custom action bar title, reads four strings and writes the name into both the name and
 * title views, the address and description into theirs, and gives the image string to ImageLoader
 * for the picture. The map row opens LokasiSekitarHotelActivity, and the floating button only
 * shows a toast.
 */
package com.jalvotra.hotel;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.hotel.util.ImageLoader;

public class FasilitasHotelDetailActivity extends AppCompatActivity {
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fasilitas_hotel_detail);

        // The custom bold TextView replaces the default title text, as in the other activity
        // screens.
        ActionBar actionBar = getSupportActionBar();
        TextView tv = new TextView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setText("Detail Hotel Facilities");
        tv.setTextColor(getResources().getColor(R.color.headingtextcolor));
        tv.setTextSize(13);
        tv.setTypeface(null, Typeface.BOLD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(tv);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        imageLoader = new ImageLoader(FasilitasHotelDetailActivity.this);

        // getExtras returns null when the intent carries no extras, and the next line would then
        // throw, so the caller must pass all four "x_" keys; a single missing key gives null for
        // that field.
        Bundle extras = getIntent().getExtras();
        String nama_fasilitas = extras.getString("x_nama_fasilitas");
        String alamat_fasilitas = extras.getString("x_alamat_fasilitas");
        String deskripsi_fasilitas = extras.getString("x_deskripsi_fasilitas");
        String gbr_fasilitas = extras.getString("x_gbr_fasilitas");

        ((TextView) findViewById(R.id.detail_nama_fasilitas)).setText(nama_fasilitas);
        ((TextView) findViewById(R.id.detail_alamat_fasilitas)).setText(alamat_fasilitas);
        ((TextView) findViewById(R.id.detail_title_fasilitas)).setText(nama_fasilitas);
        ((TextView) findViewById(R.id.detail_deskripsi_fasilitas)).setText(deskripsi_fasilitas);
        ImageView img = (ImageView) findViewById(R.id.detail_gbr_fasilitas);
        // The extra is passed to ImageLoader unchanged, so the caller decides which image source
        // it names.
        imageLoader.DisplayImage(gbr_fasilitas, img);

        LinearLayout btnmap = (LinearLayout) findViewById(R.id.detail_fasilitas_map);
        btnmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no extras, so the opened screen gets nothing about this
                // facility.
                Intent dtpindah = new Intent(FasilitasHotelDetailActivity.this, LokasiSekitarHotelActivity.class);
                startActivity(dtpindah);
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_maps);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button always shows this fixed long toast and opens no map.
                Toast.makeText(FasilitasHotelDetailActivity.this, "Lokasi tidak ditemukan", Toast.LENGTH_LONG).show();
            }
        });
    }
}
