/*
 * Shows the details of one event from string extras on the launching intent. It sets a custom bold
 * title view in the action bar, fills the text views and loads the event image through
 * ImageLoader. The map button only shows a fixed toast. Because every value arrives as an extra,
 * the caller must put all six "x_…" keys on the intent before starting this activity.
 */
package com.jalvotra.hotel;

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

public class TrendingEventDetailActivity extends AppCompatActivity {

    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending_event_detail);

        ActionBar actionBar = this.getSupportActionBar();
        // The action bar shows this TextView in place of its normal title, because display options
        // are limited to the custom view below.
        TextView txtView = new TextView(TrendingEventDetailActivity.this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txtView.setLayoutParams(params);
        txtView.setText("Detail Trending Event");
        txtView.setTextColor(this.getResources().getColor(R.color.headingtextcolor));
        txtView.setTextSize(13);
        txtView.setTypeface(null, Typeface.BOLD);



        // Replaces all display option flags with the custom-view flag alone. The calls that follow
        // then turn the home-as-up and show-home flags back on one at a time.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(txtView);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.textprimary)));

        // Swaps the default up arrow for the app's back icon. It only shows because home-as-up was
        // enabled above.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        // getExtras returns null when the intent has no extras, and the next line would then
        // throw. Missing individual keys give null strings instead.
        Bundle extras = getIntent().getExtras();
        String x_event         = extras.getString("x_nama_event");
        String x_alamat        = extras.getString("x_alamat_event");
        String x_tgl_mulai     = extras.getString("x_tgl_mulai_event");
        String x_tgl_akhir     = extras.getString("x_tgl_akhir_event");
        String x_gbr_event     = extras.getString("x_gbr_event");
        String x_deskripsi     = extras.getString("x_deskripsi_event");


        // The event name fills both the title view and the name view.
        TextView detail_title_event = (TextView) findViewById(R.id.detail_title_event);
        detail_title_event.setText(x_event);

        TextView detail_nama_event = (TextView) findViewById(R.id.detail_nama_event);
        detail_nama_event.setText(x_event);

        TextView detail_alamat_event = (TextView) findViewById(R.id.detail_alamat_event);
        detail_alamat_event.setText(x_alamat);

        TextView detail_periode_event = (TextView) findViewById(R.id.detail_periode_event);
        // Joins the two dates into a single label. For example, start "1 Mei" and end "3 Mei" give
        // "Periode :1 Mei - 3 Mei". A missing date shows as "null".
        detail_periode_event.setText("Periode :"+x_tgl_mulai+ " - "+x_tgl_akhir);

        TextView detail_deskripsi_event = (TextView) findViewById(R.id.detail_deskripsi_event);
        detail_deskripsi_event.setText(x_deskripsi);

        // Uses the activity context, unlike the slide adapter, which passes the application
        // context.
        imageLoader = new ImageLoader(this);
        ImageView detail_gbr_event = (ImageView) findViewById(R.id.detail_gbr_event);
        imageLoader.DisplayImage(x_gbr_event, detail_gbr_event);

          // action button maps
        FloatingActionButton fab_maps = (FloatingActionButton) findViewById(R.id.fab_maps);
        fab_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a fixed long toast; the event's address is not used here.
                Toast.makeText(TrendingEventDetailActivity.this, "Lokasi tidak ditemukan", Toast.LENGTH_LONG).show();
            }
        });

    }



}
