/*
 * Runs the hotel app's home screen: a booking form with check-in and check-out date panels and an
 * adult-count stepper, a navigation drawer, and two auto-advancing sliders filled from the web
 * service. The "BookingSetting" shared preferences hold the shared state. onCreate seeds the
 * service URLs and the today/tomorrow dates, the date-picker listeners overwrite "tgldatang" and
 * "tglpergi", and the background tasks cache server lists and hotel settings there. getCekRoom
 * then reads the dates back to open the room search. Three AsyncTask subclasses started at the end
 * of onCreate post keyid and parse a status/msg JSON reply on the UI thread. Slider timers they
 * start are cancelled in onDestroy, and both exit paths wipe the preferences and sign out.
 */
package com.jalvotra.hotel;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyApplication;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.SlidePromoAdapter;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer-item listener and as the connection-failure listener handed to the Google
 * API client in onCreate.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener {

    public static final String VAR_TGLDATANG = null;
    public static final String VAR_TGLPERGI = null;
    public static final String VAR_JMLPERSON = null;
    private static final String DEBUG_TAG = "MainActivity";
    private static final String TAG = "ProfileActivity";
    /**
     * Dialog id of the check-in picker; the check-out picker uses the literal id 2, and
     * onCreateDialog switches on both.
     */
    static final int DATE_DIALOG_ID = 1;
    int hour, minute;
    /**
     * Picker state shared by both date listeners; mMonth is zero-based as Calendar and DatePicker
     * use it, so January is 0.
     */
    int mYear, mMonth, mDay;
    /**
     * Handle to the "BookingSetting" file that every method and background task reads and writes.
     */
    SharedPreferences sharedpreferences;
    MessageDialog msg;
    /**
     * Set by the promo and product tasks once their sliders start, so onDestroy can cancel them;
     * both stay null if a list comes back empty or fails.
     */
    Timer timerPromo, timerProduct;
    private Spinner spinner;
    private EditText txtDate1, txtDate2;
    /**
     * Indexed by the 1-based month parsed from a dd/MM/yyyy string, so slot 0 is blank; "05"
     * parses to 5 and selects MAY.
     */
    private String[] arrMonth = {"", "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};
    /**
     * Indexed by the picker's zero-based month, so index 2 yields "03"; every entry is already two
     * characters, so the LPad around it leaves it unchanged.
     */
    private String[] arrMonthNum = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    // the callback received when the user "sets" the Date in the DatePickerDialog
    private DatePickerDialog.OnDateSetListener mDateSetListener1 =
            new DatePickerDialog.OnDateSetListener() {
                // Check-in listener: stores the chosen day, month and year in the shared fields,
                // so a picker created later starts from this date.
                public void onDateSet(DatePicker view, int yearSelected, int monthOfYear, int dayOfMonth) {
                    mYear = yearSelected;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;

                    // Builds dd/MM/yyyy to match the format onCreate stores; day 7 with month
                    // index 2 gives "07/03/" followed by the four-digit year.
                    String tgl = LPad("" + mDay, "0", 2) + "/" + LPad(arrMonthNum[mMonth], "0", 2) + "/" + mYear;
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("tgldatang", tgl);
                    // commit writes synchronously, so a getCekRoom call right after sees the new
                    // check-in date.
                    editor.commit();

                    // Redraws the check-in panel from the string just built, not from preferences.
                    setTampilanTgl("checkin", tgl);
                }
            };
    /**
     * Check-out listener; it mirrors the check-in one but writes "tglpergi" and redraws the
     * check-out panel.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener2 =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int yearSelected, int monthOfYear, int dayOfMonth) {
                    mYear = yearSelected;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;

                    // Same dd/MM/yyyy construction as for check-in, with the zero-based month
                    // mapped through arrMonthNum.
                    String tgl = LPad("" + mDay, "0", 2) + "/" + LPad(arrMonthNum[mMonth], "0", 2) + "/" + mYear;
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("tglpergi", tgl);
                    editor.commit();

                    // Only the check-out panel changes; the check-in date and panel are left
                    // alone.
                    setTampilanTgl("checkout", tgl);
                }
            };
    /**
     * Obtained from the application object in onCreate and used only for Google sign-out on both
     * exit paths.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        msg = new MessageDialog();

        // Passes this activity both as the context and as the OnConnectionFailedListener, whose
        // callback only logs.
        mGoogleApiClient = ((MyApplication)this.getApplication()).getGoogleApiClient(this,this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The title is blanked first, so enabling title display below shows no text over the
        // header drawable.
        actionBar.setTitle("");
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);

        // Locale.US keeps the digits ASCII, so the fixed substring positions in setTampilanTgl and
        // the parse there both hold.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date());
        // c1 is tomorrow, the default check-out date.
        c1.add(Calendar.DATE, 1);

        // Runs on every launch, so saved dates are always reset to today and tomorrow. The
        // service, image and payment bases come from JVM system properties when set, else the
        // built-in defaults.
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Each endpoint later appended to this base, such as "getpromo", relies on the base ending
        // with a slash.
        editor.putString("url_service", System.getProperty("url_service", "https://hotel-api.example/app/api/"));
        editor.putString("url_image", System.getProperty("url_image", "https://hotel-api.example/lib/img/kamar/"));
        editor.putString("url_payment", System.getProperty("url_payment", "https://payment.example/bookingengine/paymentprocess/"));
        editor.putString("modetransaksi", "development");
        editor.putString("voucher", "false");
        editor.putString("tgldatang", dateFormat.format(new Date()));
        editor.putString("tglpergi", dateFormat.format(c1.getTime()));
        // Committed before the background tasks start, so their doInBackground reads of
        // url_service and keyid see these values.
        editor.commit();

        // Fills both panels with the defaults just stored, so the form and preferences agree at
        // start.
        setTampilanTgl("checkin", dateFormat.format(new Date()));
        setTampilanTgl("checkout", dateFormat.format(c1.getTime()));

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's hamburger icon; syncState draws the icon in its current
        // open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Log.d("datenow", dateFormat.format(new Date()));
        Log.d("datePlus", dateFormat.format(c1.getTime()));

        // Splits today into weekday, month and year parts for the log lines below; nothing on
        // screen uses them.
        Date DateNow = new Date();

        // Use Android DateFormat Class to split DateNow into its parts
        //
        String DayName = (String) DateFormat.format("EEEE", DateNow);

        String strMonth = (String) DateFormat.format("MMM", DateNow);

        String iMonth = (String) DateFormat.format("MM", DateNow);
        //
        String year = (String) DateFormat.format("yyyy", DateNow);
        String day = (String) DateFormat.format("dd", DateNow);

        Log.d("PECAH TGL", "ddtg: " + DateNow + "; day: " + DayName + "; strMont: " + strMonth + "; iMonth: " + iMonth + "; Year: " + year + "; day: " + day);
        Log.d("PECAH TGL 2", "day: " + DateFormat.format("EEEE", c1.getTime()) + "; strMont: " + DateFormat.format("MMM", c1.getTime()) + "; iMonth: " + DateFormat.format("MM", c1.getTime()) + "; Year: " + DateFormat.format("yyyy", c1.getTime()) + "; day: " + DateFormat.format("dd", c1.getTime()));

        // Seeds both pickers with today, including the check-out picker, whose default stored date
        // is tomorrow.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // add date picker
        RelativeLayout relci = (RelativeLayout) findViewById(R.id.mainrelci);
        RelativeLayout relco = (RelativeLayout) findViewById(R.id.mainrelco);

        // Returning true consumes the whole gesture, and every touch event calls showDialog. A
        // managed dialog is created once per id and then reshown, so repeated events open one
        // check-in picker.
        relci.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showDialog(DATE_DIALOG_ID);

                return true;
            }
        });

        // Opens the check-out picker, id 2, with the same touch handling as check-in.
        relco.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showDialog(2);

                return true;
            }
        });

        // The adult count lives only in the personadult TextView; both buttons parse and rewrite
        // that text, so it must stay numeric.
        final Button btnadultplus = (Button) findViewById(R.id.btnadultplus);
        final Button btnadultmin = (Button) findViewById(R.id.btnadultmin);
        btnadultplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) findViewById(R.id.personadult);
                Integer jmlperson = Integer.parseInt(tv.getText().toString());
                // Caps the count at 10: at 10, plus would give 11, which fails the test, so the
                // text is unchanged.
                if ((jmlperson + 1) < 11) {
                    tv.setText(String.valueOf(jmlperson + 1));
                }

                // Greys the plus button once the new value reaches 10; 9 becomes 10 and turns
                // grey. Otherwise both buttons get the primary colour back, restoring minus after
                // it was greyed at 1. Only the colour changes; the button still takes clicks.
                if ((jmlperson + 1) >= 10) {
                    btnadultplus.setBackgroundColor(Color.parseColor("#cccccc"));
                } else {
                    btnadultplus.setBackgroundColor(getResources().getColor(R.color.textprimary));
                    btnadultmin.setBackgroundColor(getResources().getColor(R.color.textprimary));
                }
            }
        });

        btnadultmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) findViewById(R.id.personadult);
                Integer jmlperson = Integer.parseInt(tv.getText().toString());
                // Keeps the count at 1 or more: from 1, minus gives 0, which fails the test, so
                // the text stays 1.
                if ((jmlperson - 1) > 0) {
                    tv.setText(String.valueOf(jmlperson - 1));
                }

                // Greys minus when the new value is 1 or less; 2 becomes 1 and turns grey.
                // Otherwise both buttons get the primary colour back.
                if ((jmlperson - 1) <= 1) {
                    btnadultmin.setBackgroundColor(Color.parseColor("#cccccc"));
                } else {
                    btnadultmin.setBackgroundColor(getResources().getColor(R.color.textprimary));
                    btnadultplus.setBackgroundColor(getResources().getColor(R.color.textprimary));
                }
            }
        });

        // Only caches the spinner view in the field; no selection listener is attached in this
        // method.
        addListenerOnSpinnerItemSelection();

        // Logs every stored preference after the defaults above are committed.
        Map<String, ?> allEntries = sharedpreferences.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
        }

        // Each request is the stored base URL plus an endpoint path. The promo and product tasks
        // fill sliders, while the config task writes hotel settings into the same preferences
        // file.
        String reqUrl = sharedpreferences.getString("url_service", "") + "getpromo";
        new getslidepromo().execute(reqUrl);

        reqUrl = sharedpreferences.getString("url_service", "") + "gethotelconfig";
        new gethotelconfig().execute(reqUrl);

        reqUrl = sharedpreferences.getString("url_service", "") + "getroom/slideall";
        new getslideproduct().execute(reqUrl);
    }

    /**
     * Downloads a fixed image and saves it as the private file "header" through saveFile. It
     * returns null on every path, so callers must read the image back with loadBitmap. It does
     * network I/O on the calling thread.
     */
    private Bitmap DownloadImageBitmap() {
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://www.logo-site.example/wp-content/themes/logo-site/images/altlogo.png");
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();
            in = new BufferedInputStream(connection.getInputStream());
            // decodeStream returns null for undecodable data, and saveFile calls compress on the
            // bitmap it receives.
            saveFile(this, BitmapFactory.decodeStream(in), "header");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * save a bitmap to a file
     */
    public static void saveFile(Context context,
                                Bitmap b, String picName) {

        FileOutputStream fos;

        try {

            fos = context.openFileOutput(picName, Context.MODE_PRIVATE);

            b.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();

        } catch (FileNotFoundException e) {

            Log.d("TAG", "file not found");

            e.printStackTrace();

        } catch (IOException e) {

            Log.d("TAG", "io exception");

            e.printStackTrace();

        }

    }

    /**
     * Reads back a file written by saveFile. Returns null when the file is missing, on a read
     * error, or when the bytes do not decode as an image.
     */
    public static Bitmap loadBitmap(Context context, String picName) {

        Bitmap b = null;

        FileInputStream fis;

        try {

            fis = context.openFileInput(picName);

            b = BitmapFactory.decodeStream(fis);

            fis.close();

        } catch (FileNotFoundException e) {

            Log.d("TAG", "file not found");

            e.printStackTrace();

        } catch (IOException e) {

            Log.d("TAG", "io exception");

            e.printStackTrace();

        }

        return b;

    }

    /**
     * Starts the room search. The person count comes from the screen, while the dates come from
     * preferences last written by onCreate or the picker listeners. All three are passed under the
     * literal keys "VAR_TGLDATANG", "VAR_TGLPERGI" and "VAR_PERSON".
     */
    public void getCekRoom(View view) {
        Intent intent = new Intent(this, CekRoomActivity.class);
        TextView pax = (TextView) findViewById(R.id.personadult);
        String jmlperson = pax.getText().toString();
        String txtci = sharedpreferences.getString("tgldatang", "");
        String txtco = sharedpreferences.getString("tglpergi", "");

        // Reopens the same "BookingSetting" file, so the count lands beside the dates already
        // read.
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Also stores the count as "jmlperson" so other screens can read it from preferences.
        editor.putString("jmlperson", jmlperson);
        editor.commit();

        Bundle b = new Bundle();
        b.putString("VAR_TGLDATANG", txtci);
        b.putString("VAR_TGLPERGI", txtco);
        b.putString("VAR_PERSON", jmlperson);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Builds a JSON object from three fixed fields and only logs it; nothing is sent or returned.
     */
    public void toJson(View view) {
        Map<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("kode_jenis", "ABC1");
        jsonMap.put("nama_pemesan", "Rudi");
        jsonMap.put("notelp_pemesan", "08000000000");

        JSONObject jsonObj = new JSONObject(jsonMap);
        Log.d("MainActivity", "MapToJson: " + jsonObj.toString());
    }

    public void toInvoice(View view) {
        Intent intent = new Intent(this, InvoiceActivity.class);
        startActivity(intent);
    }

    //to Room Page
    public void toRoomPage(View view) {
        Intent intent = new Intent(this, RoomActivity.class);
        Bundle b = new Bundle();
        b.putString("kategori", "rooms");
        intent.putExtras(b);
        startActivity(intent);
    }

    public void toFnbPage(View view) {
        Intent intent = new Intent(this, RoomActivity.class);
        Bundle b = new Bundle();
        b.putString("kategori", "fnb");
        intent.putExtras(b);

        startActivity(intent);
    }

    public void toMeetingPage(View view) {
        Intent intent = new Intent(this, RoomActivity.class);
        Bundle b = new Bundle();
        b.putString("kategori", "meeting");
        intent.putExtras(b);

        startActivity(intent);
    }

    public void addListenerOnSpinnerItemSelection() {
        spinner = (Spinner) findViewById(R.id.spinner);
    }

    // creates the check-in (1) and check-out (2) date pickers
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // create a new DatePickerDialog with values you want to show
                return new DatePickerDialog(this,
                        mDateSetListener1,
                        mYear, mMonth, mDay);
            case 2:
                return new DatePickerDialog(this,
                        mDateSetListener2,
                        mYear, mMonth, mDay);
        }
        return null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * Prepends pad until value reaches digit characters and never truncates: "7" gives "07", "12"
     * and "123" come back unchanged. With a one-character pad the result is exactly digit long
     * when value is shorter.
     */
    private String LPad(String value, String pad, int digit) {
        for (int x = value.length(); x < digit; x++) {
            value = pad + value;
        }

        return value;
    }

    /**
     * Fills the check-in or check-out panel from a dd/MM/yyyy string. The weekday comes from
     * parsing the date, and the day, month and year are cut at fixed positions, so tgl must be
     * exactly ten characters with two-digit day and month. Any jenis other than "checkin" or
     * "checkout" changes nothing.
     */
    private void setTampilanTgl(String jenis, String tgl) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date;
        try {
            date = sdf.parse(tgl);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }

        // The weekday uses the device's default locale, while month names come from the fixed
        // English arrMonth.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
        String lDay = simpleDateformat.format(date);

        if (jenis.equals("checkin")) {
            TextView tv_ci_tgl = (TextView) findViewById(R.id.citgl);
            TextView tv_ci_hari = (TextView) findViewById(R.id.cihari);
            TextView tv_ci_bln = (TextView) findViewById(R.id.cibln);
            TextView tv_ci_thn = (TextView) findViewById(R.id.cithn);

            // parseInt drops the leading zero so "07" shows as 7; characters 3 to 5 give the month
            // that indexes arrMonth.
            int lTgl = Integer.parseInt(tgl.substring(0, 2));
            int lBln = Integer.parseInt(tgl.substring(3, 5));
            String lThn = tgl.substring(6, 10);
            tv_ci_tgl.setText(String.valueOf(lTgl));
            tv_ci_hari.setText(lDay);
            tv_ci_bln.setText(arrMonth[lBln]);
            tv_ci_thn.setText(lThn);
        } else if (jenis.equals("checkout")) {
            TextView tv_co_tgl = (TextView) findViewById(R.id.cotgl);
            TextView tv_co_hari = (TextView) findViewById(R.id.cohari);
            TextView tv_co_bln = (TextView) findViewById(R.id.cobln);
            TextView tv_co_thn = (TextView) findViewById(R.id.cothn);

            // Same fixed-position split as the check-in branch, written into the check-out views.
            int lTgl = Integer.parseInt(tgl.substring(0, 2));
            int lBln = Integer.parseInt(tgl.substring(3, 5));
            String lThn = tgl.substring(6, 10);
            tv_co_tgl.setText(String.valueOf(lTgl));
            tv_co_hari.setText(lDay);
            tv_co_bln.setText(arrMonth[lBln]);
            tv_co_thn.setText(lThn);
        }
    }

    @Override
    protected void onDestroy() {
        // Timer threads would otherwise keep posting page changes to sliders that no longer exist.
        super.onDestroy();
        // the promo and product slide timers end with the screen
        if (timerPromo != null) timerPromo.cancel();
        if (timerProduct != null) timerProduct.cancel();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.app_name)
                    .setMessage("Anda yakin akan menutup aplikasi?")
                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The removes are followed by clear, which empties the whole
                            // "BookingSetting" file, service URLs included. onCreate writes the
                            // URLs and dates again on the next launch.
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.remove("memberlogin");
                            editor.remove("memberid");
                            editor.remove("membername");
                            editor.remove("memberemail");
                            editor.clear();
                            editor.commit();
                            editor.apply();

                            // Finishes this screen and then sends the user to the home screen in a
                            // new task.
                            finish();

                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // Initializes the Facebook SDK before LoginManager is used, then signs
                            // out of Google and Facebook and drops the current access token.
                            FacebookSdk.sdkInitialize(getApplicationContext());
                            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                            LoginManager.getInstance().logOut();
                            AccessToken.setCurrentAccessToken(null);
                            LoginManager.getInstance().logOut();
                            startActivity(i);
                        }
                    })
                    .setNegativeButton("Tidak", null)
                    .show();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            // already on the home screen
        } else if (id == R.id.nav_history_pemesanan) {
            Intent intent = new Intent(this, HistoryPemesananActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_profil_hotel) {
            Intent intent = new Intent(this, ProfilHotelActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_gallery) {
            Intent intent = new Intent(this, GalleryActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_exit) {
            // Same confirmation and preference wipe as onBackPressed. This path adds
            // FLAG_ACTIVITY_CLEAR_TASK to the home intent and signs out of Google only, with no
            // Facebook logout.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.app_name)
                    .setMessage("Anda yakin akan menutup aplikasi?")
                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.remove("memberlogin");
                            editor.remove("memberid");
                            editor.remove("membername");
                            editor.remove("memberemail");
                            editor.clear();
                            editor.commit();
                            editor.apply();

                            finish();

                            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                    })
                    .setNegativeButton("Tidak", null)
                    .show();
        } else if (id == R.id.nav_rooms) {
            // Drawer shortcuts open RoomActivity with the same "kategori" values as toRoomPage and
            // toMeetingPage.
            Intent intent = new Intent(this, RoomActivity.class);
            Bundle b = new Bundle();
            b.putString("kategori", "rooms");
            intent.putExtras(b);

            startActivity(intent);
        } else if (id == R.id.nav_meeting) {
            Intent intent = new Intent(this, RoomActivity.class);
            Bundle b = new Bundle();
            b.putString("kategori", "meeting");
            intent.putExtras(b);

            startActivity(intent);
        }

        // The drawer closes after every item, including exit, and returning true marks the item as
        // handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Loads promos and shows them in the vppromo slider. Each instance keeps its own reply, list,
     * adapter and slide counter, so a second run would start an independent timer.
     */
    private class getslidepromo extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        ArrayList<HashMap<String, String>> promoList;
        SlidePromoAdapter slidePromoAdapter;
        ViewPager viewPager;
        Timer timer;
        int count = 0;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... args) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                // Sends the stored keyid, or an empty string when no such key has been stored.
                params.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));

                strResponse = MyWebService.callHttpRequestGeneral(args[0], "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure becomes a JSON reply with status "exception". JSONObject.quote
                // escapes the message, so onPostExecute parses it and shows it like a server
                // error.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String responseFromServer) {

            try {

                Log.d("MainActivity", "jsonString : " + responseFromServer);

                // Runs on the UI thread. A missing "status" or "msg" key throws JSONException,
                // which is shown in a dialog; a NullPointerException is reported as a connection
                // problem.
                json = new JSONObject(responseFromServer);

                promoList = new ArrayList<HashMap<String, String>>();

                if (json.getString("status").equals("success")) {

                    jlist = json.getJSONArray("msg");

                    // An empty success list skips the slider and shows the "no promo" text
                    // instead.
                    if (jlist.length() > 0) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // Caches the raw promo array string under "promolist" for other screens.
                        editor.putString("promolist", json.getString("msg"));
                        editor.apply();

                        for (int i = 0; i < jlist.length(); i++) {
                            JSONObject obj = jlist.getJSONObject(i);
                            String id_promo = obj.getString("id_promo");
                            String judul_promo = obj.getString("judul_promo");
                            String gbr_promo = obj.getString("gbr_promo");

                            HashMap<String, String> map = new HashMap<String, String>();
                            // adding each child node to HashMap key => value
                            map.put("id_promo", id_promo);
                            map.put("judul_promo", judul_promo);
                            map.put("gbr_promo", gbr_promo);

                            promoList.add(map);
                        }

                        // gbr_promo goes to SlidePromoAdapter as sent by the server. The product
                        // slider, by contrast, prefixes its images with url_image.
                        viewPager = (ViewPager) findViewById(R.id.vppromo);

                        slidePromoAdapter = new SlidePromoAdapter(MainActivity.this, promoList);
                        viewPager.setVisibility(View.VISIBLE);
                        viewPager.setAdapter(slidePromoAdapter);

                        // Kept in timerPromo for onDestroy and in the local field for scheduling.
                        // The first tick comes after 500 ms, then one every 2000 ms.
                        timerPromo = timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Timer ticks run on a background thread, so the page change is
                                // posted to the UI thread. With three promos the ticks select
                                // pages 0, 1, 2, then 0 (count reset), 0, 1, and so on.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (count < jlist.length()) {
                                            viewPager.setCurrentItem(count);
                                            count++;
                                        } else {
                                            count = 0;
                                            viewPager.setCurrentItem(count);

                                        }
                                    }
                                });
                            }
                        }, 500, 2000);

                        // The loading text is hidden once the slider is shown.
                        TextView txtloading = (TextView) MainActivity.this.findViewById(R.id.txtloadingpromo);
                        txtloading.setVisibility(TextView.GONE);
                    } else {
                        TextView txtnopromo = (TextView) MainActivity.this.findViewById(R.id.txtnopromo);
                        txtnopromo.setVisibility(TextView.VISIBLE);

                        TextView txtloading = (TextView) MainActivity.this.findViewById(R.id.txtloadingpromo);
                        txtloading.setVisibility(TextView.GONE);
                    }
                } else if (json.getString("status").equals("exception")) {
                    // Both non-success statuses show the server's "msg" text in a dialog and leave
                    // the loading text visible.
                    msg.MessageDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.app_name), json.getString("msg"));
                } else {
                    msg.MessageDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.app_name), json.getString("msg"));
                }
            } catch (JSONException e) {
                Log.d("MainActivity", "JSONException : " + e.toString());
                msg.MessageDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.d("MainActivity", "NullPointerException : " + e.toString());
                msg.MessageDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                e.printStackTrace();
            }

        }
    }

    /*note : appending and storing in HashMap done here*/
    private class getslideproduct extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        ArrayList<HashMap<String, String>> productList;
        SlideProductAdapter slideProductAdapter;
        ViewPager viewPager;
        Timer timer;
        int count = 0;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... args) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                // Sends the same keyid parameter as the promo request.
                params.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));

                strResponse = MyWebService.callHttpRequestGeneral(args[0], "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String responseFromServer) {

            try {

                Log.d("MainActivity", "jsonString : " + responseFromServer);

                json = new JSONObject(responseFromServer);

                productList = new ArrayList<HashMap<String, String>>();

                if (json.getString("status").equals("success")) {

                    jlist = json.getJSONArray("msg");

                    if (jlist.length() > 0) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // Caches the raw room-type array under "productlist".
                        editor.putString("productlist", json.getString("msg"));
                        editor.apply();

                        for (int i = 0; i < jlist.length(); i++) {
                            JSONObject obj = jlist.getJSONObject(i);
                            String kode_jenis = obj.getString("kode_jenis");
                            String nama_jenis = obj.getString("nama_jenis");
                            String gbr_utama = obj.getString("gbr_utama");

                            HashMap<String, String> map = new HashMap<String, String>();
                            // adding each child node to HashMap key => value
                            map.put("kode_jenis", kode_jenis);
                            map.put("nama_jenis", nama_jenis);
                            // Turns the image name into a full address by prefixing the stored
                            // url_image base.
                            map.put("gbr_utama", sharedpreferences.getString("url_image","")+gbr_utama);

                            productList.add(map);
                        }

                        viewPager = (ViewPager) MainActivity.this.findViewById(R.id.vpproduct);

                        slideProductAdapter = new SlideProductAdapter(MainActivity.this, productList);
                        viewPager.setVisibility(View.VISIBLE);
                        viewPager.setAdapter(slideProductAdapter);

                        // Stored in timerProduct so onDestroy can cancel it; same 500 ms delay and
                        // 2000 ms period as the promo slider.
                        timerProduct = timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cycles through pages by list length, wrapping to page 0
                                        // after the last one, as in the promo slider.
                                        if (count < jlist.length()) {
                                            viewPager.setCurrentItem(count);
                                            count++;
                                        } else {
                                            count = 0;
                                            viewPager.setCurrentItem(count);

                                        }
                                    }
                                });
                            }
                        }, 500, 2000);

                        TextView txtloading = (TextView) MainActivity.this.findViewById(R.id.txtloadingproduct);
                        txtloading.setVisibility(TextView.GONE);
                    } else {
                        // An empty list shows the "no product" text and hides the loading text.
                        TextView txtnopromo = (TextView) MainActivity.this.findViewById(R.id.txtnoproduct);
                        txtnopromo.setVisibility(TextView.VISIBLE);

                        TextView txtloading = (TextView) MainActivity.this.findViewById(R.id.txtloadingproduct);
                        txtloading.setVisibility(TextView.GONE);
                    }
                } else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.app_name), json.getString("msg"));
                } else {
                    msg.MessageDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.app_name), json.getString("msg"));
                }
            } catch (JSONException e) {
                Log.d("MainActivity", "JSONException : " + e.toString());
                msg.MessageDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.d("MainActivity", "NullPointerException : " + e.toString());
                msg.MessageDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                e.printStackTrace();
            }

        }
    }

    /*note : stores each hotel setting in the shared preferences*/
    private class gethotelconfig extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        ArrayList<HashMap<String, String>> promoList;
        SlidePromoAdapter slidePromoAdapter;
        ViewPager viewPager;
        Timer timer;
        int count = 0;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... args) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid", "")));
                // These two parameters select the settings to return; the promo and product
                // requests send only keyid.
                params.add(new BasicNameValuePair("jenis", "config"));
                params.add(new BasicNameValuePair("nama", "all"));

                strResponse = MyWebService.callHttpRequestGeneral(args[0], "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String responseFromServer) {

            try {

                Log.d("MainActivity", "jsonString config : " + responseFromServer);

                json = new JSONObject(responseFromServer);

                promoList = new ArrayList<HashMap<String, String>>();

                if (json.getString("status").equals("success")) {

                    jlist = json.getJSONArray("msg");

                    // An empty list writes nothing and shows nothing, unlike the slider tasks.
                    if (jlist.length() > 0) {

                        for (int i = 0; i < jlist.length(); i++) {
                            JSONObject obj = jlist.getJSONObject(i);
                            String nama_pengaturan = obj.getString("nama_pengaturan");
                            String value_pengaturan = obj.getString("value_pengaturan");

                            // Commits once per setting in the same file as url_service and the
                            // dates, so a setting whose name matches an existing key overwrites
                            // it.
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString(nama_pengaturan, value_pengaturan);
                            editor.commit();
                        }
                    }
                } else if (json.getString("status").equals("exception")) {
                    // Failures show the server's message or the parse error in a dialog, as in the
                    // other tasks.
                    msg.MessageDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.app_name), json.getString("msg"));
                } else {
                    msg.MessageDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.app_name), json.getString("msg"));
                }
            } catch (JSONException e) {
                Log.d("MainActivity", "JSONException : " + e.toString());
                msg.MessageDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.d("MainActivity", "NullPointerException : " + e.toString());
                msg.MessageDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                e.printStackTrace();
            }

        }
    }
}
