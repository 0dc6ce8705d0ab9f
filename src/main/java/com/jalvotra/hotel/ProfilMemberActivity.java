/*
 * Shows the member's account details, read entirely from the "BookingSetting" preferences with no
 * network call. onCreate builds the custom title bar and then calls init, which binds the views,
 * picks a profile picture, fills the text fields and starts the entry animations. The options menu
 * adds an edit action that opens EditProfilMemberActivity.
 */
package com.jalvotra.hotel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvotra.hotel.util.animationView;
import com.jalvotra.hotel.view.CircleTransform;

import org.json.JSONObject;

public class ProfilMemberActivity extends AppCompatActivity{

    ImageView imgProfil;
    JSONObject response, profil_pic_url, profile_pic_data;
    LinearLayout detail;
    TextView tvNama, tvEmail, tvNotelp, tvKota, tvLevel;
    RelativeLayout relnama;
    SharedPreferences SP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil_member);
        // Custom titlebar section
        ActionBar actionBar = getSupportActionBar();
        TextView textView = new TextView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        //mengatur ukuran dan posisi text label pada actionbar
        textView.setLayoutParams(layoutParams);
        //memasukkan judul activity ke dalam label
        textView.setText("My Account");
        //mengatur warna textview
        textView.setTextColor(getResources().getColor(R.color.headingtextcolor));
        textView.setTextSize(13);
        textView.setTypeface(null, Typeface.BOLD);
        // Leaves only the custom-view flag set, so the TextView becomes the title; the later calls
        // switch the home and up flags back on.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(textView);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        init();

        getIntent().getStringExtra("userProfile");
    }

    void init(){
        // Every key read below comes from this same preferences file.
        SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);
        tvNama = (TextView) findViewById(R.id.profil_nama);
        tvEmail = (TextView) findViewById(R.id.profil_email);
        tvNotelp = (TextView) findViewById(R.id.profil_phone);
        tvKota = (TextView) findViewById(R.id.profil_city);
        tvLevel = (TextView) findViewById(R.id.memberlevel);
        imgProfil = (ImageView) findViewById(R.id.fotoPforil);

        relnama = (RelativeLayout) findViewById(R.id.relNama);
        detail = (LinearLayout) findViewById(R.id.linDetail);

        // The picture is chosen in order. A non-empty memberphoto is loaded by Glide,
        // center-cropped, made circular and cached from source on disk. Otherwise membergender "L"
        // gives the man icon, "P" gives the woman icon, and anything else, including an absent
        // value, falls back to the man icon. The gender match ignores case, so "l" and "p" also
        // match.
        if (!SP.getString("memberphoto","").equals("") && !SP.getString("memberphoto","").equals(null)) {
            Glide.with(getApplicationContext()).load(
                    SP.getString("memberphoto","")
            ).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().transform(new CircleTransform(getApplicationContext()))
                    .into(imgProfil);

        } else if (SP.getString("membergender", "").equalsIgnoreCase("L")) {
            imgProfil.setImageResource(R.drawable.icon_man);
        } else if (SP.getString("membergender", "").equalsIgnoreCase("P")) {
            imgProfil.setImageResource(R.drawable.icon_woman);
        } else {
            imgProfil.setImageResource(R.drawable.icon_man);
        }

        tvNama.setText(SP.getString("membername",""));
        tvEmail.setText(SP.getString("memberemail",""));
        // A missing phone shows "-" through the default. A stored literal text "null" is replaced
        // just below: for memberphone "null" this line sets "null" and the next check overwrites
        // it with "-".
        tvNotelp.setText(SP.getString("memberphone","-"));
        tvLevel.setText(SP.getString("memberlevel", ""));

        if(SP.getString("memberphone","").equals("null"))
            tvNotelp.setText("-");
        // City follows the same rule as phone: a missing value or the text "null" both display
        // "-".
        tvKota.setText(SP.getString("membercity","-"));
        if(SP.getString("membercity","").equals("null"))
            tvKota.setText("-");

        animationView animasi = new animationView();
        animasi.animationDown(detail);
        animasi.animationFade(imgProfil);
        animasi.animationDown(relnama);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_profil, menu);
        // Returns whatever the superclass returns once the edit_profil items have been added.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the edit screen without finishing this one, so Back returns here. The fields
            // on this screen are filled only in init, which runs from onCreate.
            case R.id.action_edit:
                Intent pindah = new Intent(ProfilMemberActivity.this, EditProfilMemberActivity.class);
                startActivity(pindah);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }




}
