/*
 * Shows one promo picked by index from a JSON array. The array comes from the "promopopup"
 * preference when the category is "popup", or from the "listpromo" extra otherwise. Two date
 * fields open date pickers through the activity's managed dialogs (ids 1 and 2). Each picked date
 * is committed to the "BookingSetting" preferences before its label changes. "Book now" reads
 * those stored dates and opens CekRoomActivity for one person.
 */
package com.jalvotra.hotel;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.ImageLoader;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.animationView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailPromoActivity extends AppCompatActivity {

    ImageLoader imageLoader;
    SharedPreferences sharedpreferences;
    TextView tgldatang, tglpergi;

    /**
     * Shared by both pickers. They start at today's date and each pick overwrites them, so a
     * picker created later opens at the last chosen date.
     */
    int mYear;
    int mMonth;
    int mDay;
    /**
     * Maps the zero-based month index from the picker to a two-digit string: index 0 gives "01",
     * index 11 gives "12".
     */
    private String arrMonthNum[] = {
            "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_promo);

        // Setting up the action bar with a custom title view
        ActionBar ab = getSupportActionBar();
        TextView tv = new TextView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setText("Detail Promo");
        tv.setTextColor(getResources().getColor(R.color.headingtextcolor));
        tv.setTextSize(13);
        tv.setTypeface(null, Typeface.BOLD);

        // Only the custom view is shown, so the bold TextView built above replaces the standard
        // title.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(tv);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);


        Bundle b = getIntent().getExtras();
        // The position arrives as a string and is parsed with Integer.parseInt below, so it must
        // be numeric.
        String posiPromo = b.getString("position_promo");
        String listPromo = b.getString("listpromo");
        String kategoriPromo = b.getString("kategori_promo");

        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);

        try {
            JSONArray dtPromo;
            if(kategoriPromo.equals("popup")) {
                dtPromo = new JSONArray(sharedpreferences.getString("promopopup", ""));
            } else {
                dtPromo = new JSONArray(listPromo);
            }
            // An index outside the array throws JSONException, which the catch below turns into a
            // message dialog instead of a filled screen.
            JSONObject e = dtPromo.getJSONObject(Integer.parseInt(posiPromo));

            imageLoader = new ImageLoader(this);

            ImageView promoimg = (ImageView)findViewById(R.id.promodetailimg);
            RelativeLayout promotitle = (RelativeLayout)findViewById(R.id.atas);
            TextView promojudul = (TextView)findViewById(R.id.promodetailjudul);
            TextView promoperiode = (TextView)findViewById(R.id.promodetailperiode);
            TextView promodesk = (TextView)findViewById(R.id.promodetaildesk);
            Button promobooknow = (Button)findViewById(R.id.promodetailbooknow);
            tgldatang = (TextView)findViewById(R.id.tglbooking1);
            tglpergi = (TextView)findViewById(R.id.tglbooking2);

            // Labels start from dates saved earlier in the shared preferences, so both screens
            // show the same selection.
            tgldatang.setText(sharedpreferences.getString("tgldatang",""));
            tglpergi.setText(sharedpreferences.getString("tglpergi",""));

            imageLoader.DisplayImage(e.getString("gbr_promo"), promoimg);
            animationView aV = new animationView();
            aV.animationFade(promoimg);
            aV.animationDown(promotitle);
            promojudul.setText(e.getString("judul_promo"));
            promoperiode.setText("Periode promo : " + e.getString("tgl_mulai_promo") + " - " + e.getString("tgl_akhir_promo"));
            promodesk.setText(e.getString("deskripsi_promo"));

            promobooknow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DetailPromoActivity.this, CekRoomActivity.class);
                    Bundle b = new Bundle();
                    // Dates are read from preferences rather than the labels; both hold the same
                    // value because the listeners commit before updating the text.
                    b.putString("VAR_TGLDATANG",sharedpreferences.getString("tgldatang",""));
                    b.putString("VAR_TGLPERGI",sharedpreferences.getString("tglpergi",""));
                    // The person count is always sent as "1" from this screen.
                    b.putString("VAR_PERSON", "1");
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });


            // Date pickers for the arrival and departure dates
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);


            tgldatang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {showDialog(1);}});
            tglpergi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {showDialog(2);}});

        } catch (JSONException e) {
            e.printStackTrace();
            new MessageDialog().MessageDialog(DetailPromoActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
        }
    }


    /**
     * Every menu item, including the home-as-up arrow, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if(id == 1){
            return new DatePickerDialog(this, mDateSetListener1, mYear, mMonth, mDay);
        }else if(id == 2){
            return new DatePickerDialog(this, mDateSetListener2, mYear, mMonth, mDay);
        }

        // Any id other than 1 or 2 produces no dialog.
        return null;
    }
    private DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // Builds day/month/year text. The day is padded to two digits, for example 5 becomes
            // "05". The month string is already two characters, so LPad leaves it unchanged.
            String selectedDate = LPad(""+mDay,"0",2)+ "/" + LPad(arrMonthNum[mMonth],"0",2) + "/" + mYear;

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("tgldatang", selectedDate);
            // commit() writes synchronously, so the value is stored before any later read, such as
            // "book now".
            editor.commit();

            tgldatang.setText(selectedDate);
        }
    };
    private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // Same format as the arrival picker, but stored under "tglpergi".
            String selectedDate = LPad(""+mDay,"0",2)+ "/" + LPad(arrMonthNum[mMonth],"0",2) + "/" + mYear;

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("tglpergi", selectedDate);
            editor.commit();

            tglpergi.setText(selectedDate);
        }
    };

    /**
     * Prepends char_add once for each character input is short of num_str. For example "5" with
     * "0" and 2 gives "05". Input already num_str long or longer is returned unchanged.
     */
    private String LPad(String input, String char_add, int num_str) {
        int slen = input.length();
        for(int i=slen;i<num_str;i++) {
            input = char_add + input ;
        }

        return input;
    }
}
