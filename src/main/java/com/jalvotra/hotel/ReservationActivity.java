/*
 * Lets the user pick check-in and check-out dates and an adult count for the hotel stored in the
 * BookingSetting preferences, then validates the dates and opens CekRoomActivity. onCreate resets
 * the stored dates to today and tomorrow, fills the header from preferences, and wires the touch
 * and click handlers. The two date-picker listeners write the chosen dates as dd/MM/yyyy strings
 * under tgldatang and tglpergi and redraw the matching panel through setTampilanTgl. getCekRoom
 * later reads those same keys back, so the preferences are the state shared between picking and
 * submitting.
 */
package com.jalvotra.hotel;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.animationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReservationActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "MainActivity";

    SimpleDateFormat dateFormatter;
    /**
     * Index 0 is empty so that a 1-based month number parsed from a dd/MM/yyyy string indexes its
     * name directly, e.g. "03" gives MARCH.
     */
    private String[] arrMonth = new String[]{"", "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY",
            "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};
    /**
     * Indexed by the 0-based month that DatePicker delivers, so month 0 becomes "01". Every entry
     * already has two characters, so LPad leaves them unchanged.
     */
    private String[] arrMonthNum = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    /**
     * Last picked date, with a 0-based month, seeded with today in onCreate. onCreateDialog uses
     * it as the picker's starting date.
     */
    int mYear, mMonth, mDay;

    /**
     * Preferences file BookingSetting, holding the chosen dates, the hotel name and address, and
     * the person count passed on.
     */
    SharedPreferences SP;
    MessageDialog msg;

    /**
     * Handles the check-in picker. It stores the date under tgldatang and moves check-out to the
     * following day, so a new check-in does not leave an older check-out behind. Adding one day
     * lets Calendar roll over month and year ends, e.g. the 31st of a 31-day month becomes the 1st
     * of the next month.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener1 =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    // Builds a dd/MM/yyyy string: day 5 with month index 2 gives "05/03/" followed
                    // by the year.
                    String selectedDate = LPad(mDay+"", "0", 2)+"/"+LPad(arrMonthNum[mMonth], "0", 2)+"/"+mYear;
                    SharedPreferences.Editor editor = SP.edit();
                    editor.putString("tgldatang", selectedDate);
                    setTampilanTgl("checkin", selectedDate);

                    try {
                        // Re-parses the string just built to get a Date for the one-day addition.
                        // If parsing fails, the catch skips the check-out update and only
                        // tgldatang is committed below.
                        Date date = dateFormatter.parse(selectedDate);
                        final Calendar c = Calendar.getInstance();
                        c.setTime(date);

                        c.add(Calendar.DATE, 1);
                        setTampilanTgl("checkout", dateFormatter.format(c.getTime()));
                        editor.putString("tglpergi", dateFormatter.format(c.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The commit comes after the try, so when parsing succeeds both keys are
                    // written in one commit.
                    editor.commit();
                }
            };

    /**
     * Handles the check-out picker. It stores only tglpergi and redraws the check-out panel; the
     * order of check-out against check-in is checked later, in getCekRoom.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener2 =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    String strTgl = LPad(mDay+"", "0", 2)+"/"+LPad(arrMonthNum[mMonth], "0", 2)+"/"+mYear;
                    SharedPreferences.Editor editor = SP.edit();
                    editor.putString("tglpergi", strTgl);
                    editor.commit();
                    setTampilanTgl("checkout", strTgl);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);

        msg = new MessageDialog();

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        mActionBar.setDisplayShowTitleEnabled(false);//hide default title
        mActionBar.setDisplayShowTitleEnabled(true);
        Window window = this.getWindow();
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent status flag cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // c ends up as tomorrow and supplies the default check-out date, both in the preferences
        // and on screen.
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, 1);

        SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);
        SharedPreferences.Editor editor = SP.edit();
        // Each creation of the activity overwrites any dates left in the preferences with today
        // and tomorrow, so the stored values start as a one-night stay.
        editor.putString("tgldatang", dateFormatter.format(new Date()));
        editor.putString("tglpergi", dateFormatter.format(c.getTime()));
        editor.commit();

        TextView txnamahotel = (TextView) findViewById(R.id.txnamahotel);
        // Name and address come from preferences written elsewhere; a missing key shows an empty
        // string.
        txnamahotel.setText(SP.getString("nama_hotel", ""));

        TextView txlocation = (TextView) findViewById(R.id.txlocation);
        txlocation.setText(SP.getString("alamat_hotel", ""));

        LinearLayout linImage = (LinearLayout) findViewById(R.id.linImage);
        LinearLayout linmenu = (LinearLayout) findViewById(R.id.linmenu);
        Button btnbooknow = (Button) findViewById(R.id.btnbooknow);
        animationView anim = new animationView();
        anim.animationFade(linImage);
        anim.animationDown(linmenu);
        anim.animationDown(btnbooknow);

        setTampilanTgl("checkin", dateFormatter.format(new Date()));
        setTampilanTgl("checkout", dateFormatter.format(c.getTime()));


        Log.d("datenow", dateFormatter.format(new Date()));
        Log.d("datePlus", dateFormatter.format(c.getTime()));

        // The values computed below are only written to the log and are not used for the display.
        Date ddtg = new Date();
        String day_str = (String) DateFormat.format("EEEE", ddtg);
        String strMont = (String) DateFormat.format("MMM", ddtg);
        String iMonth = (String) DateFormat.format("MM", ddtg);
        String Year = (String) DateFormat.format("yyyy", ddtg);
        String day = (String) DateFormat.format("dd", ddtg);
        Log.d("PECAH TGL", "ddtg: "+ddtg+"; day: "+day_str+"; strMont: "+strMont+"; iMonth: "+iMonth+"; Year: "+Year+"; day: "+day);

        String day_str1 = (String) DateFormat.format("EEEE", c.getTime());
        String strMont1 = (String) DateFormat.format("MMM", c.getTime());
        String iMonth1 = (String) DateFormat.format("MM", c.getTime());
        String Year1 = (String) DateFormat.format("yyyy", c.getTime());
        String day1 = (String) DateFormat.format("dd", c.getTime());
        Log.d("PECAH TGL 2", "day: "+day_str1+"; strMont: "+strMont1+"; iMonth: "+iMonth1+"; Year: "+Year1+"; day: "+day1);

        // get the current date
        final Calendar cal = Calendar.getInstance();
        // Seeds the picker's start date with today; mMonth is 0-based, as Calendar returns it.
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);

        RelativeLayout mainrelci = (RelativeLayout) findViewById(R.id.mainrelci);
        RelativeLayout mainrelco = (RelativeLayout) findViewById(R.id.mainrelco);

        // Opens picker 1 (check-in) on any touch event, not only a tap, and consumes the event.
        mainrelci.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                showDialog(1);
                return true;
            }
        });

        mainrelco.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                showDialog(2);
                return true;
            }
        });

        // The adult count lives only in the personadult TextView and is read back with parseInt on
        // each click, so that text must stay a plain integer.
        final Button btnadultplus = (Button) findViewById(R.id.btnadultplus);
        final Button btnadultmin = (Button) findViewById(R.id.btnadultmin);

        btnadultplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView txtpersion = (TextView) findViewById(R.id.personadult);
                Integer intJumlah = Integer.parseInt(txtpersion.getText().toString());

                // Caps the count at 10, because from 10 the increment is skipped. From 9 the count
                // becomes 10 and the plus button is greyed; below that, both buttons get the
                // normal colour again.
                if (intJumlah + 1 < 11) {
                    txtpersion.setText(String.valueOf(intJumlah+1));
                }

                if (intJumlah + 1 >= 10) {btnadultplus.setBackgroundColor(Color.parseColor("#cccccc"));
                } else {
                    btnadultplus.setBackgroundColor(getResources().getColor(R.color.textprimary));
                    btnadultmin.setBackgroundColor(getResources().getColor(R.color.textprimary));
                }

            }
        });

        btnadultmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView txtpersion = (TextView) findViewById(R.id.personadult);
                Integer intJumlah = Integer.parseInt(txtpersion.getText().toString());
                // Keeps the count at 1 or more. From 2 the count becomes 1 and the minus button is
                // greyed; from 1 nothing changes.
                if (intJumlah - 1 > 0) {
                    txtpersion.setText(String.valueOf(intJumlah-1));
                }

                if (intJumlah - 1 <= 1) {btnadultmin.setBackgroundColor(Color.parseColor("#cccccc"));
                } else {
                    btnadultmin.setBackgroundColor(getResources().getColor(R.color.textprimary));
                    btnadultplus.setBackgroundColor(getResources().getColor(R.color.textprimary));
                }
            }
        });
    }

    /**
     * Validates the stored dates. If they pass, it saves the adult count as jmlperson and starts
     * CekRoomActivity with both dates and the count as extras. The View parameter is not used.
     */
    public void getCekRoom(View v) {
        Intent myIntent = new Intent(ReservationActivity.this, CekRoomActivity.class);

        TextView txtpersion = (TextView) findViewById(R.id.personadult);

        String VAR_PERSON = txtpersion.getText().toString();

        String VAR_TGLDATANG = SP.getString("tgldatang", "");
        String VAR_TGLPERGI = SP.getString("tglpergi", "");

        try {
            // Formatting today and then parsing it back drops the time of day, so a check-in equal
            // to today compares as 0 and is accepted.
            Date ddatetoday = dateFormatter.parse(dateFormatter.format(new Date()));
            Date ddatanang = dateFormatter.parse(VAR_TGLDATANG);
            Date dpergi = dateFormatter.parse(VAR_TGLPERGI);
            Log.d("Tgl Compare", String.valueOf(dpergi.compareTo(ddatanang)));
            Log.d("Tgl Compare Now: ", String.valueOf(ddatanang.compareTo(ddatetoday)));
            // Check-out must be strictly after check-in, so a same-day check-out gets an error
            // dialog. Only when this passes is check-in compared against today.
            if (dpergi.compareTo(ddatanang) <= 0) {
                msg.MessageDialog(ReservationActivity.this, getResources().getString(R.string.app_name),
                        "Tgl Check Out harus lebih besar dari Tgl Check In");
            } else if (ddatanang.compareTo(ddatetoday) < 0) {
                msg.MessageDialog(ReservationActivity.this, getResources().getString(R.string.app_name),
                        "Tgl Check In harus lebih besar dari Tgl Hari Ini");
            } else {
                SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);
                SharedPreferences.Editor editor = SP.edit();
                editor.putString("jmlperson", VAR_PERSON);
                editor.commit();

                Bundle extras = new Bundle();
                extras.putString("VAR_TGLDATANG", VAR_TGLDATANG);
                extras.putString("VAR_TGLPERGI", VAR_TGLPERGI);
                extras.putString("VAR_PERSON", VAR_PERSON);
                myIntent.putExtras(extras);
                startActivity(myIntent);
            }
        } catch (ParseException e) {
            // A stored string that does not parse as dd/MM/yyyy ends up here, and no activity is
            // started.
            e.printStackTrace();
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 builds the check-in picker and id 2 the check-out picker, both opened at
        // mYear/mMonth/mDay; any other id gives null. showDialog reuses a dialog after its first
        // creation, so this runs once per id.
        if (id==1) {
            return new DatePickerDialog(this,
                    mDateSetListener1,
                    mYear, mMonth, mDay);
        } else if (id==2) {
            return new DatePickerDialog(this,
                    mDateSetListener2,
                    mYear, mMonth, mDay);
        }
        return null;
    }

    /**
     * Prepends pad until the string reaches lenght characters, so ("5", "0", 2) gives "05". A
     * string already at or over that length is returned unchanged.
     */
    private String LPad(String str, String pad, int lenght) {
        int strLength = str.length();

        for (int i = strLength; i < lenght; ++i) {
            str = pad + str;
        }
        return str;
    }

    /**
     * Fills the check-in or check-out panel from a dd/MM/yyyy string with the weekday name, the
     * day without a leading zero, the month name and the year. A param other than "checkin" or
     * "checkout" only parses and updates nothing. The fixed substring positions assume exactly the
     * two-two-four layout.
     */
    private void setTampilanTgl(String param, String indate) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        Date date = null;
        try {
            date = format.parse(indate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The weekday name follows the device's default locale, while the month names come from
        // arrMonth.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
        String dayStr = dayFormat.format(date);

        if (param.equals("checkin")) {
            TextView citgl = (TextView) findViewById(R.id.citgl);
            TextView cihari = (TextView) findViewById(R.id.cihari);
            TextView cibln = (TextView) findViewById(R.id.cibln);
            TextView cithn = (TextView) findViewById(R.id.cithn);
            // parseInt drops the leading zero, so "07" shows as 7.
            citgl.setText(String.valueOf(Integer.parseInt(indate.substring(0, 2))));
            cihari.setText(dayStr);
            cibln.setText(arrMonth[Integer.parseInt(indate.substring(3, 5))]);
            cithn.setText(indate.substring(6, 10));
        }

        if (param.equals("checkout")) {
            TextView cotgl = (TextView) findViewById(R.id.cotgl);
            TextView cohari = (TextView) findViewById(R.id.cohari);
            TextView cobln = (TextView) findViewById(R.id.cobln);
            TextView cothn = (TextView) findViewById(R.id.cothn);
            cotgl.setText(String.valueOf(Integer.parseInt(indate.substring(0, 2))));
            cohari.setText(dayStr);
            cobln.setText(arrMonth[Integer.parseInt(indate.substring(3, 5))]);
            cothn.setText(indate.substring(6, 10));
        }
    }
}
