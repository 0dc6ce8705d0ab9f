/*
 * Shows the details of one location near the hotel, read entirely from the extras of the starting
 * Intent: name, address, distance, description and an image URL. The action bar gets a custom bold
 * title view plus an up arrow. The text fields are filled directly, and the image URL is handed to
 * ImageLoader to display. The map button only shows a fixed long toast.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.hotel.util.ImageLoader;

public class LokasiSekitarDetailActivity extends AppCompatActivity {
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lokasi_sekitar_detail);

        ActionBar ab = getSupportActionBar();
        TextView title = new TextView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(lp);
        title.setText("Detail Location Around The Hotel");
        title.setTextColor(getResources().getColor(R.color.headingtextcolor));
        title.setTextSize(13);
        title.setTypeface(null, Typeface.BOLD);
        // setDisplayOptions replaces every display flag with SHOW_CUSTOM alone, so the home and up
        // setters after it are what bring the back arrow back.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(title);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        imageLoader = new ImageLoader(this);

        Intent ii = getIntent();
        // The Intent must carry extras; if getExtras returns null, the first getString below
        // throws. A missing key just yields null, which a TextView shows as empty text.
        Bundle bun = ii.getExtras();
        final String nm_lok = bun.getString("x_nama_lokasi");
        final String lok_alm = bun.getString("x_alamat_lokasi");
        final String lok_jarak = bun.getString("x_jarak_lokasi");
        final String lok_desk = bun.getString("x_deskripsi_lokasi");
        final String gbr_lok = bun.getString("x_gbr_lokasi");

        final TextView n_Lok = (TextView) findViewById(R.id.detail_nama_lokasi);
        final TextView a_Lok = (TextView) findViewById(R.id.detail_alamat_lokasi);
        final TextView j_Lok = (TextView) findViewById(R.id.detail_jarak_lokasi);
        final TextView t_Lok = (TextView) findViewById(R.id.detail_title_lokasi);
        final TextView d_Lok = (TextView) findViewById(R.id.detail_deskripsi_lokasi);

        n_Lok.setText(nm_lok);
        a_Lok.setText(lok_alm);
        j_Lok.setText(lok_jarak);
        // The location name is shown twice, in both the name field and the title field.
        t_Lok.setText(nm_lok);
        d_Lok.setText(lok_desk);

        ImageView backgroundImage = (ImageView) findViewById(R.id.detail_gbr_lokasi);
        // ImageLoader gets the raw URL string from the extras together with the target view.
        imageLoader.DisplayImage(gbr_lok, backgroundImage);

        FloatingActionButton normalFloatingActionButton = (FloatingActionButton) findViewById(R.id.fab_maps);
        normalFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always shows the same long toast, and no other action is taken.
                Toast.makeText(LokasiSekitarDetailActivity.this, "Lokasi tidak ditemukan", Toast.LENGTH_LONG).show();
            }
        });
    }
}
