/*
 * Hosts a two-tab screen. onCreate styles the action bar, seeds the date fields with today's date
 * and opens the "BookingSetting" preferences. It then fills a ViewPager with a reservation
 * fragment and an in-hotel-experience fragment, and TabLayout mirrors them through
 * setupWithViewPager. Dialog id 1 opens a DatePickerDialog at the current date fields, and its
 * listener saves the chosen day as dd/MM/yyyy under "tgldatang".
 */
package com.jalvotra.hotel;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IHExpMenuActivity extends AppCompatActivity {
    SharedPreferences SP;
    private String fragment_pos = "0";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * mMonth is zero-based, as Calendar and DatePicker use it, so it serves directly as an index
     * into arrMonthNum.
     */
    int mYear, mMonth, mDay;
    /**
     * Entries are already two characters, so LPad leaves them unchanged.
     */
    private String[] arrMonthNum = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihexp_menu);



        //Header
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);

        // Date Default
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        SP = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);

        Bundle bn = getIntent().getExtras();
        if (bn != null) {
            // If the bundle exists but lacks this key, getString returns null.
            fragment_pos = bn.getString("fragment_pos");
        } else {
            fragment_pos = "1";
        }

        viewPager = (ViewPager) findViewById(R.id.ihe_menu_viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.ihe_menu_tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            // Example: day 5, monthOfYear 2 gives LPad("5") = "05" and arrMonthNum[2] = "03",
            // producing "05/03/" followed by the year.
            String selectedDate = LPad("" + mDay, "0", 2) + "/" + LPad(arrMonthNum[mMonth], "0", 2) + "/" + mYear;

            SharedPreferences.Editor editor = SP.edit();
            editor.putString("tgldatang", selectedDate);
            // commit writes synchronously, so the value is stored before the listener returns.
            editor.commit();
        }
    };


    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                break;
            case 1:
                // Only id 1 yields a dialog; id 0 and any other id return null.
                return new DatePickerDialog(this,
                        mDateSetListener1, mYear, mMonth, mDay);
        }
        return null;
    }

    /**
     * Prepends character until the length reaches i, for example "7" with i = 2 becomes "07". A
     * string already i or more characters long is returned as is.
     */
    private String LPad(String str, String character, int i) {
        int j, x;
        x = str.length();
        for (j = x; j < i; j++) {
            str = character + str;
        }
        return str;
    }


    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tab order follows addFrag order. Titles are kept in a parallel list, so
        // getPageTitle(position) matches getItem(position).
        adapter.addFrag(new FragmentReservasi(), "Reservasi");
        adapter.addFrag(new FragmentIheMenu(), "In Hotel Experience");
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(4);
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }
}
