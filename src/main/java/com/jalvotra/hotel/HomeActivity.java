/*
 * Runs the hotel app's home screen. It shows the stay's check-in and check-out dates, the number
 * of nights and the number of guests, and keeps them as dd/MM/yyyy strings and counts in the
 * "BookingSetting" SharedPreferences. getCekRoom later reads those values back and passes them to
 * the room search. onCreate seeds today and tomorrow as defaults, wires the drawers and buttons,
 * and uses the stored status_code to decide whether a bottom sheet asking for a check-in code is
 * shown. Four inner AsyncTasks post to endpoints built by appending a name to the stored
 * url_service. They load promo banners, inbox counts and popup promos, and validate the check-in
 * code. callURL runs the first three only once the code sheet is closed or a validation succeeds.
 */
package com.jalvotra.hotel;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalvotra.hotel.util.DataEncryption;
import com.jalvotra.hotel.util.MessageCustom;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyApplication;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.SlidePopUpAdapter;
import com.jalvotra.hotel.util.SlidePromoAdapter;
import com.jalvotra.hotel.util.animationView;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as a navigation listener, but its own onNavigationItemSelected
 * always returns false; the right-hand drawer uses the anonymous listener set in onCreate instead.
 * Google API connection failures are only logged here.
 */
public class HomeActivity  extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Log tag used by onConnectionFailed and by validationcheckin; the other background tasks log
     * under DEBUG_TAG.
     */
    private static final String TAG = "ProfileActivity";
    private static final String DEBUG_TAG ="HomeActivity" ;
    /**
     * msg shows plain message dialogs; msgsukses shows the titled success/exception dialogs used
     * by validationcheckin.
     */
    MessageDialog msg;
    MessageCustom msgsukses;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Shared dd/MM/yyyy pattern (Locale.US) used to format every stored date and to parse it back,
     * so anything written to tgldatang/tglpergi must keep this exact form.
     */
    SimpleDateFormat dateFormatter;
    private EditText edCode;
    /**
     * Initial year, month and day handed to the date pickers; mMonth is zero-based like
     * Calendar.MONTH, and the date-set listeners overwrite all three with the last pick.
     */
    int mYear;
    int mMonth;
    int mDay;

    DrawerLayout drawer;
    SharedPreferences SP;
    /**
     * Reassigned each time the nights or guests chooser opens, so it always points at the list of
     * the dialog opened last.
     */
    ListView listView = null;
    private AVLoadingIndicatorView loading;
    private TextView txBadges;
    /**
     * Starts as the stored status_code, then is reduced to "true" or "false" before being handed
     * to checkinCode.
     */
    private String statusCode;
    /**
     * Shared between checkinCode, which creates it, and validationcheckin, which hides or shows it
     * depending on the server answer.
     */
    BottomSheetDialog bottomSheetDialog;
    /**
     * The banner auto-advance timer; kept here so a newer promo list and onDestroy can cancel it.
     */
    Timer timerPromo;
    /**
     * Index 0 is blank so the 1-based month taken from a dd/MM/yyyy string maps directly: "05"
     * parses to 5, which gives "May".
     */
    private String[] arrMonth = {"","Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    /**
     * Zero-based lookup from Calendar month to two-digit text: picker month 0 gives "01" and month
     * 11 gives "12".
     */
    private String[] arrMonthNum = {"01","02","03","04","05","06","07","08","09","10","11","12"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The application object hands out the shared GoogleApiClient, with this activity as both
        // context and connection-failure listener.
        mGoogleApiClient = ((MyApplication) this.getApplication()).getGoogleApiClient(this,this);
        msg = new MessageDialog();
        msgsukses = new MessageCustom();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        Window window = this.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));

        // Defaults: check-in is today and check-out is one day later. Calendar.add rolls the month
        // and the year, so the last day of a month moves to day 1 of the next month.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.add(Calendar.DATE, 1);
        // Only the labels are set here; the matching preference values are written further down,
        // once SP has been assigned.
        setTampilanTgl2("checkin", dateFormatter.format(now));
        setTampilanTgl2("checkout", dateFormatter.format(c.getTime()));

        LinearLayout rel1      = (LinearLayout) findViewById(R.id.relSpesial);
        LinearLayout rel2      = (LinearLayout) findViewById(R.id.topbuttonlayout);
        LinearLayout rel3      = (LinearLayout) findViewById(R.id.relMenu);



        // Entrance animations: the special section fades in while the top buttons and the menu row
        // slide down.
        animationView animationView = new animationView();
        animationView.animationFade(rel1);
        animationView.animationDown(rel2);
        animationView.animationDown(rel3);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the DrawerLayout, and syncState makes the
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationViewRight = (NavigationView) findViewById(R.id.nav_view_right);
        // The right-hand menu is wired only when the layout contains nav_view_right; each handled
        // item ends by closing the END drawer.
        if (navigationViewRight!=null) {
            navigationViewRight.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Handle navigation view item clicks here.
                    int id = item.getItemId();

                    if (id == R.id.nav_history_pemesanan) {

                        Intent intent = new Intent(HomeActivity.this, HistoryPemesananActivity.class);
                        startActivity(intent);

                    } else if (id == R.id.nav_gallery) {
                        Intent intent = new Intent(HomeActivity.this, GalleryActivity.class);
                        startActivity(intent);

                    } else if (id == R.id.nav_rooms) {
                        Intent intent = new Intent(HomeActivity.this, RoomActivity.class);
                        Bundle bundle = new Bundle();
                        // RoomActivity receives the extra "kategori" with the value "rooms".
                        bundle.putString("kategori", "rooms");
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else if (id == R.id.nav_logout) {
                        // SP is assigned further down in onCreate, but this listener only runs on
                        // a later tap, so it is set by then. clear() drops every key in
                        // BookingSetting, including url_service and keyid, and commit() writes the
                        // result to disk synchronously.
                        SharedPreferences.Editor editor = SP.edit();
                        editor.remove("memberlogin");
                        editor.remove("memberlogin");
                        editor.remove("memberid");
                        editor.remove("membername");
                        editor.remove("memberemail");
                        editor.remove("status_code");
                        editor.clear();
                        editor.commit();
                        editor.apply();

                        //logout from facebook
                        FacebookSdk.sdkInitialize(getApplicationContext());
                        LoginManager.getInstance().logOut();

                        // Clearing the current access token alongside LoginManager.logOut leaves
                        // no Facebook session for the next login screen to reuse.
                        AccessToken.setCurrentAccessToken(null);
                        LoginManager.getInstance().logOut();

                        Toast.makeText(HomeActivity.this, "Logout Success", Toast.LENGTH_LONG).show();
                        // After logout the user is sent to WelcomeActivity.
                        Intent intent = new Intent(HomeActivity.this,WelcomeActivity.class);
                        startActivity(intent);
                    }

                    drawer.closeDrawer(GravityCompat.END);
                    return true;
                }
            });
        }
        // Final because the nights chooser below captures it; it also supplies the date pickers'
        // starting fields, and the chooser later reuses and mutates it.
        final Calendar cal = Calendar.getInstance();
        mYear = cal.get(Calendar.YEAR);
        mMonth= cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);

        // From here on SP refers to the BookingSetting preferences that all listeners and
        // background tasks read.
        SP = this.getSharedPreferences("BookingSetting", MODE_PRIVATE);
        SharedPreferences.Editor editor = SP.edit();
        // Each launch overwrites the stored stay with today and tomorrow, so the stored dates
        // match the labels set above.
        editor.putString("tgldatang", dateFormatter.format(new Date()));
        editor.putString("tglpergi", dateFormatter.format(c.getTime()));
        editor.apply();
        statusCode = SP.getString("status_code", "");
        Log.i("statuscode",statusCode);
        // "in used" means a code was accepted earlier. The stored code is re-checked in the
        // background and the sheet stays hidden; if the server rejects it, validationcheckin
        // reopens the sheet.
        if (statusCode.equalsIgnoreCase("in used")){
            String checkin_code = SP.getString("checkin_code", "");

            // Revalidation starts only when a non-empty code is stored; otherwise nothing calls
            // the server from here.
            if(checkin_code != null && checkin_code != "" && !checkin_code.isEmpty()) {
                String strUrl_service = SP.getString("url_service", "") + "validcheckincode";
                new validationcheckin().execute(strUrl_service, checkin_code);
            }
            statusCode = "true";
        }else{
            statusCode = "false";
        }
        // Builds the code sheet either way; it is shown only when the flag is not "true".
        checkinCode(statusCode);
        /* ###########################   Inbar Button ########################################### */

        LinearLayout tblContact = (LinearLayout) findViewById(R.id.btncontact);
        LinearLayout tblInbox = (LinearLayout) findViewById(R.id.btninbox);
        LinearLayout tblchat = (LinearLayout) findViewById(R.id.btnchat);
        LinearLayout tblaccount = (LinearLayout) findViewById(R.id.btnaccount);

        tblContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,ProfilHotelActivity.class);
                startActivity(intent);
            }
        });

        tblInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,InboxActivity.class);
                startActivity(intent);
            }
        });

        tblchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat button goes through ValidateCheckinActivity, with the extra activity =
                // "toChatt".
                Intent intent = new Intent(HomeActivity.this,ValidateCheckinActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("activity", "toChatt");
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        tblaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,ProfilMemberActivity.class);
                startActivity(intent);
            }
        });

        /* ###########################   TOP Button ########################################### */
        final RelativeLayout ril1 = (RelativeLayout) findViewById(R.id.reltglcheckin);
        final RelativeLayout ril2 = (RelativeLayout) findViewById(R.id.reltglcheckout);

         ril1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Managed dialog id 1 is built in onCreateDialog as the check-in date picker,
                // bound to mDateSetListener1.
                showDialog(1);
            }
        });

        if (ril2!=null) {

            // Opens a chooser for the length of stay; the chosen number of nights is added to the
            // stored check-in date to produce the check-out date.
            ril2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(HomeActivity.this);
                    View rowList = getLayoutInflater().inflate(R.layout.list_night, null);
                    alertDialog.setView(rowList);
                    alertDialog.setTitle("Choose Period");
                    List<String> night = new ArrayList<String>();
                    // Eleven rows labelled 1 to 11 nights, so list position p always means p + 1
                    // nights.
                    for (int i = 0; i <= 10; i++) {
                        night.add(String.valueOf(i + 1) + " Night(s)");
                    }

                    ArrayAdapter<String> rowListItem = new ArrayAdapter<>(HomeActivity.this,
                            android.R.layout.simple_list_item_1, night.toArray(new String[night.size()]));
                    listView = (ListView) rowList.findViewById(R.id.listviewnight);
                    listView.setAdapter(rowListItem);
                    alertDialog.setCancelable(true);
                    alertDialog.setNegativeButton("Cancel", null);
                    final android.support.v7.app.AlertDialog dialog = alertDialog.create();
                    dialog.show();

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Check-out is computed as the stored tgldatang plus (position + 1)
                            // days. For example, day 30 of a 31-day month with the third row
                            // (position 2) gives 3 nights and a check-out on day 2 of the next
                            // month.
                            String tgldatang = SP.getString("tgldatang", "");
                            Date dt = null;
                            try {
                                dt = dateFormatter.parse(tgldatang);
                                // setTime resets the shared calendar before the add, so earlier
                                // picks do not accumulate.
                                cal.setTime(dt);
                                cal.add(Calendar.DATE, position + 1);
                                SharedPreferences.Editor editor = SP.edit();
                                editor.putString("tglpergi", dateFormatter.format(cal.getTime()));
                                // lamainap stores the number of nights; commit() writes it before
                                // the labels are refreshed.
                                editor.putString("lamainap", String.valueOf(position + 1));
                                editor.commit();
                                TextView mraterange = (TextView) HomeActivity.this.findViewById(R.id.jml_malam);
                                mraterange.setText(String.valueOf(position + 1) + " Night(s)");
                                setTampilanTgl2("checkout", dateFormatter.format(cal.getTime()));

                            } catch (ParseException e) {
                                // If tgldatang cannot be parsed, the preferences and labels stay
                                // as they were, but the dialog is still dismissed.
                                e.printStackTrace();
                            }
                            dialog.dismiss();

                        }
                    });
                }
            });
        }


        LinearLayout lin1 = (LinearLayout) findViewById(R.id.relativeLayouttopbutton);
        if (lin1!=null) {
            lin1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The promo area opens the full promo list.
                    Intent intent = new Intent(HomeActivity.this, ListPromoActivity.class);
                    startActivity(intent);
                }
            });
        }

        LinearLayout lin2 = (LinearLayout) findViewById(R.id.relativeLayouttopbutton2);
        if (lin2!=null) {
            lin2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, IHExpMenuActivity.class);
                    Bundle bundle = new Bundle();
                    // IHExpMenuActivity is opened with fragment_pos set to "1".
                    bundle.putString("fragment_pos", "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        final RelativeLayout mguest = (RelativeLayout) findViewById(R.id.relguest);

        // Guest chooser reusing the list_night layout: eleven rows, 1 to 11 guests, where position
        // p means p + 1 guests.
        mguest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(HomeActivity.this);
                View rowList = getLayoutInflater().inflate(R.layout.list_night, null);
                alertDialog.setView(rowList);
                alertDialog.setTitle("Choose Guest");
                List<String> night = new ArrayList<String>();
                for(int i=0; i<=10; i++){
                    night.add(String.valueOf(i+1) + " Guest(s)");
                }

                ArrayAdapter<String> rowListItem = new ArrayAdapter<>(HomeActivity.this,
                        android.R.layout.simple_list_item_1, night.toArray(new String[night.size()]));
                listView = (ListView) rowList.findViewById(R.id.listviewnight);
                listView.setAdapter(rowListItem);
                alertDialog.setCancelable(true);
                alertDialog.setNegativeButton("Cancel", null);
                final android.support.v7.app.AlertDialog dialog = alertDialog.create();
                dialog.show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SharedPreferences.Editor editor = SP.edit();
                        // jmlperson stays unset until a guest count is chosen here, in which case
                        // getCekRoom passes an empty string.
                        editor.putString("jmlperson", String.valueOf(position+1));
                        editor.apply();
                        TextView mperson = (TextView)findViewById(R.id.jmlperson);
                        mperson.setText(String.valueOf(position+1) + " Guest(s)");
                        dialog.dismiss();
                    }
                });
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the promo slide timer ends with the screen
        if (timerPromo != null) timerPromo.cancel();
    }

    private void callURL(){
        // Each endpoint is the stored url_service base with its suffix appended directly, e.g.
        // base + "getpromo". The three tasks are queued through execute() in this order.
        String strUrl_service = SP.getString("url_service", "") + "getpromo";
        new getslideimg().execute(strUrl_service);

        strUrl_service = SP.getString("url_service", "") + "getinbox";
        new getinbox().execute(strUrl_service);

        strUrl_service = SP.getString("url_service", "") + "getpopuppromo";
        new getpopup().execute(strUrl_service);

    }

    @Override
    protected Dialog onCreateDialog(int Id) {
        // Id 1 is the check-in picker and id 2 the check-out picker, both starting from
        // mYear/mMonth/mDay; any other id gets no dialog.
        switch (Id) {
            case 1:
                return new DatePickerDialog(this, mDateSetListener1,  mYear,
                        mMonth,
                        mDay);

            case 2:
                return new DatePickerDialog(this, mDateSetListener2,  mYear,
                        mMonth,
                        mDay);

        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
        // Stores the picked day as tgldatang and resets the check-out to the following day. Both
        // values go into one editor, committed at the end; if parsing fails, only tgldatang is
        // written.
        public void onDateSet(DatePicker view, int year, int month, int date) {

            mYear = year;
            mMonth = month;
            mDay = date;
            // The day is zero-padded and the zero-based month goes through arrMonthNum. Picking
            // day 5 in month index 0 gives "05/01/" followed by the year; the month entries
            // already have two characters, so LPad leaves them unchanged.
            String newdate = LPad(""+mDay,"0",2) + "/" + LPad(arrMonthNum[mMonth],"0",2)  + "/" + mYear;
            SharedPreferences.Editor editor = SP.edit();
            editor.putString("tgldatang", newdate);
            setTampilanTgl2("checkin", newdate);


            Date dt = null;
            try {
                dt = dateFormatter.parse(newdate);
                Calendar c = Calendar.getInstance();
                c.setTime(dt);
                // The new check-out is one day after the picked check-in, with Calendar rolling
                // over month and year ends.
                c.add(Calendar.DATE, 1);
                setTampilanTgl2("checkout", dateFormatter.format(c.getTime()));
                editor.putString("tglpergi", dateFormatter.format(c.getTime()));

            } catch (ParseException e) {
                e.printStackTrace();
            }
            editor.commit();

        }

    };

    private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
        // Writes only tglpergi and refreshes the check-out with the four-field setTampilanTgl
        // layout rather than the single-line one.
        public void onDateSet(DatePicker view, int year, int month, int date) {

            mYear = year;
            mMonth = month;
            mDay = date;
            String newdate = LPad(""+mDay,"0",2) + "/" + LPad(arrMonthNum[mMonth],"0",2)  + "/" + mYear;
            SharedPreferences.Editor editor = SP.edit();
            editor.putString("tglpergi", newdate);
            editor.commit();
            setTampilanTgl("checkout", newdate);

        }

    };

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed Google API connection is only logged; the screen keeps working without it.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * Prepends pad once for each character text is short of size: LPad("7", "0", 2) gives "07";
     * text that is already size characters or longer is returned unchanged.
     */
    private String LPad(String text, String pad, int size){
        int textlen = text.length();
        for(int i=textlen;i<size;i++){
            text = pad+text;
        }
        return text;
    }

    /**
     * Splits a dd/MM/yyyy string across four TextViews using fixed character positions, so the
     * input must have two-digit day and month and a four-digit year. A part other than "checkin"
     * or "checkout" changes nothing.
     */
    private void setTampilanTgl(String part, String newdate){
        String inputDateStr=newdate;
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(inputDateStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // "EEEE" gives the full weekday name in the device's default locale, so the language of
        // the weekday label follows the phone settings.
        SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE");
        String outputDateStr = outputFormat.format(date);

        if (part.equals("checkin")) {
            TextView txt_newcheckin = (TextView) HomeActivity.this.findViewById(R.id.textView66);
            TextView txt_day_newcheckin = (TextView) HomeActivity.this.findViewById(R.id.textView67);
            TextView txt_month_newcheckin = (TextView) HomeActivity.this.findViewById(R.id.textView68);
            TextView txt_year_newcheckin = (TextView) HomeActivity.this.findViewById(R.id.textView69);
            // Integer.parseInt drops the leading zero, so "05" is shown as "5".
            txt_newcheckin.setText(String.valueOf(Integer.parseInt(newdate.substring(0, 2))));
            txt_day_newcheckin.setText(outputDateStr);
            txt_month_newcheckin.setText(arrMonth[Integer.parseInt(newdate.substring(3, 5))]);
            txt_year_newcheckin.setText(newdate.substring(6, 10));
        } else if (part.equals("checkout")) {
            TextView txt_newcheckout = (TextView) HomeActivity.this.findViewById(R.id.textView71);
            TextView txt_day_newcheckout = (TextView) HomeActivity.this.findViewById(R.id.textView72);
            TextView txt_month_newcheckout = (TextView) HomeActivity.this.findViewById(R.id.textView73);
            TextView txt_year_newcheckout = (TextView) HomeActivity.this.findViewById(R.id.textView74);
            txt_newcheckout.setText(String.valueOf(Integer.parseInt(newdate.substring(0, 2))));
            txt_day_newcheckout.setText(outputDateStr);
            txt_month_newcheckout.setText(arrMonth[Integer.parseInt(newdate.substring(3, 5))]);
            txt_year_newcheckout.setText(newdate.substring(6, 10));
        }
    }

    /**
     * Same parsing as setTampilanTgl, but it writes one line per date. Input "05/03/YYYY" becomes
     * "<weekday>, 5 Mar YYYY", and the check-out line is prefixed with "Check-Out: ".
     */
    private void setTampilanTgl2(String part, String newdate){

        String inputDateStr=newdate;
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(inputDateStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE");
        String outputDateStr = outputFormat.format(date);

        if (part.equals("checkin")) {

            String newcheckin = String.valueOf(Integer.parseInt(newdate.substring(0, 2)));
            String newmonth = arrMonth[Integer.parseInt(newdate.substring(3, 5))];
            String newyear = newdate.substring(6, 10);

            TextView textView1 = (TextView) HomeActivity.this.findViewById(R.id.tglcheckin);
            textView1.setText(outputDateStr + ", " + newcheckin +" " +newmonth + " " + newyear);
        } else if (part.equals("checkout")) {

            String newcheckout  = String.valueOf(Integer.parseInt(newdate.substring(0, 2)));
            String newmonth = arrMonth[Integer.parseInt(newdate.substring(3,5))];
            String newyear = newdate.substring(6,10);

            TextView textView = (TextView) HomeActivity.this.findViewById(R.id.text_checkout);
            textView.setText("Check-Out: " +outputDateStr + ", " + newcheckout +" " + newmonth + " " + newyear);
        }
    }

    /**
     * Attached to the code sheet's behavior; it ignores both state changes and slide progress.
     */
    BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int newState) {
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Builds the check-in code bottom sheet. It cannot be cancelled, so back or an outside tap
     * leaves it open. Apart from the initial hide, it closes only through the exit icon or a
     * successful validation. Either way callURL runs afterwards, so promos and inbox load only
     * after the sheet is gone.
     */
    private void checkinCode( String status){

        SP = this.getSharedPreferences("BookingSetting", MODE_PRIVATE);
        View view = getLayoutInflater().inflate(R.layout.bottom_checkin_code,null);
        bottomSheetDialog  = new BottomSheetDialog(this);
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(false);
        // BottomSheetBehavior.from needs the container that setContentView placed the view into,
        // so this must come after setContentView.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
        if (status.equals("true")) bottomSheetDialog.hide(); else bottomSheetDialog.show();

        edCode = (EditText) view.findViewById(R.id.ed_code_checkin);
        Button btnInput = (Button) view.findViewById(R.id.btnValidate);

        btnInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code is rejected locally with a message; otherwise the typed code is
                // sent to validcheckincode.
                if(!edCode.getText().toString().equals("")){
                    String strUrl_service = SP.getString("url_service", "") + "validcheckincode";
                    new validationcheckin().execute(strUrl_service,edCode.getText().toString());
                }else{
                    msg.MessageDialog(HomeActivity.this, getResources().getString(R.string.app_name), "Check In Code Cannot Empty");
                }
            }
        });

        ImageView imgexit = (ImageView) view.findViewById(R.id.imgexit);
        imgexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the sheet without a code still loads the promo, inbox and popup data.
                bottomSheetDialog.dismiss();
                callURL();
            }
        });

    }
    /**
     * Its public (View) signature is the form an XML android:onClick handler needs. It validates
     * the stored stay and opens CekRoomActivity with the dates and the guest count as extras.
     */
    public void getCekRoom(View view){
        Intent intent = new Intent(this, CekRoomActivity.class);
        String strJmlPerson = SP.getString("jmlperson", "");
        String strTglDatang = SP.getString("tgldatang", "");
        String strTglPergi = SP.getString("tglpergi", "");

        try {
            // Today is formatted and parsed back, which drops the time of day, so a check-in of
            // today compares as 0 and is accepted.
            Date latest = dateFormatter.parse(dateFormatter.format(new Date()));
            Date date1 = dateFormatter.parse(strTglDatang);
            Date date2 = dateFormatter.parse(strTglPergi);
            Log.d("Tgl Compare", String.valueOf(date2.compareTo(date1)));
            Log.d("Tgl Compare Now: ", String.valueOf(date1.compareTo(latest)));
            // Check-out must be strictly after check-in, so a same-day range is refused; only then
            // is a check-in before today refused.
            if(date2.compareTo(date1) <= 0) {
                msg.MessageDialog(this, getResources().getString(R.string.app_name), "Tgl Check Out harus lebih besar dari Tgl Check In");
            }else if(date1.compareTo(latest) < 0){
                msg.MessageDialog(this, getResources().getString(R.string.app_name), "Tgl Check In harus lebih besar dari Tgl Hari Ini");
            }else{
                SP = this.getSharedPreferences("BookingSetting", MODE_PRIVATE);
                SharedPreferences.Editor editor = SP.edit();
                editor.putString("jmlperson", strJmlPerson);
                editor.commit();
                Bundle bundle = new Bundle();
                // The extras carry the stored strings unchanged: dates in dd/MM/yyyy form, and a
                // guest count that may be empty if none was chosen.
                bundle.putString("VAR_TGLDATANG", strTglDatang);
                bundle.putString("VAR_TGLPERGI",strTglPergi);
                bundle.putString("VAR_PERSON",strJmlPerson);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        } catch (ParseException e) {
            // An unparsable stored date is only logged; no message appears and nothing starts.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggle the right-hand drawer from the action bar item.
        int id = item.getItemId();

        // The action bar item toggles the right-hand (END) drawer.
        if (id == R.id.action_openRight) {
            if (drawer.isDrawerOpen(GravityCompat.END)) {
                drawer.closeDrawer(GravityCompat.END);
            } else {
                drawer.openDrawer(GravityCompat.END);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever drawer is open, checking the left one before the right; only
        // with both closed does it ask whether to exit.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            new AlertDialog.Builder(this).setMessage("Tutup aplikasi?")
                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On confirmation the activity finishes and the launcher's home screen
                            // is brought up in a new task.
                            finish();

                            Intent a = new Intent(Intent.ACTION_MAIN);
                            a.addCategory(Intent.CATEGORY_HOME);
                            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(a);
                        }
                    })
                    .setNegativeButton("Tidak", null).show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Unused as a real handler: the right drawer has its own listener, and returning false
        // marks the item as not handled.
        return false;
    }

    /**
     * Loads promo banners: it posts keyid, expects {status, msg}, fills the vppromo pager and
     * starts the auto-advance timer kept in timerPromo.
     */
    private class getslideimg extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        /**
         * Index of the next banner to show; it cycles from 0 up to the list length and then wraps
         * to 0.
         */
        int count = 0;
        SlidePromoAdapter slidePromoAdapter;
        ViewPager viewPager;
        Timer timer;
        ArrayList<HashMap<String, String>> promoList;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("keyid",SP.getString("keyid","")));
                strResponse = MyWebService.callHttpRequestGeneral(strings[0],"POST",params);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure is turned into a status "exception" JSON, so onPostExecute reports
                // it through the same dialog path; JSONObject.quote escapes the exception text.
                strResponse ="{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d(DEBUG_TAG, "jsonString : " + result);
                json = new JSONObject(result);
                promoList = new ArrayList<HashMap<String, String>>();
                // On success with a non-empty array, the raw array is cached under "promolist" and
                // each entry becomes a map of id_promo, judul_promo and gbr_promo for
                // SlidePromoAdapter. An empty array shows the "no promo" label instead.
                if (json.getString("status").equals("success")) {
                    jlist = json.getJSONArray("msg");
                    if (jlist.length() > 0) {

                        SharedPreferences.Editor editor = SP.edit();
                        editor.putString("promolist", json.getString("msg"));
                        editor.apply();

                        for (int i = 0; i < jlist.length(); i++) {
                            JSONObject puller = jlist.getJSONObject(i);
                            final String id_promo         = puller.getString("id_promo");
                            final String judul_promo      = puller.getString("judul_promo");
                            final String gbr_promo        = puller.getString("gbr_promo");

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id_promo", id_promo);
                            map.put("judul_promo", judul_promo);
                            map.put("gbr_promo", gbr_promo);
                            promoList.add(map);
                        }
                        viewPager = (ViewPager) HomeActivity.this.findViewById(R.id.vppromo);
                        slidePromoAdapter = new SlidePromoAdapter(HomeActivity.this, promoList);
                        viewPager.setVisibility(View.VISIBLE);
                        viewPager.setAdapter(slidePromoAdapter);
                        // a new list replaces the previous one's timer
                        if (timerPromo != null) timerPromo.cancel();
                        // The inner field and timerPromo hold the same Timer, so cancelling either
                        // stops it.
                        timerPromo = timer = new Timer();
                        // cycle through the promo banners every 2 seconds
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Timer callbacks run on a background thread, and ViewPager must
                                // be changed on the main thread, so each tick is handed to
                                // runOnUiThread; count is also only touched there.
                                HomeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With 3 banners, successive ticks show items 0, 1 and 2;
                                        // the fourth tick finds count 3, resets it and shows 0;
                                        // the fifth finds count 0 and shows 0 again, so item 0
                                        // stays for two ticks.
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
                        },500, 2000);
                        TextView txtloadingpromo = (TextView)HomeActivity.this.findViewById(R.id.txtloadingpromo);
                        txtloadingpromo.setVisibility(View.GONE);

                    } else {
                        TextView txtnopromo = (TextView)HomeActivity.this.findViewById(R.id.txtnopromo);
                        txtnopromo.setVisibility(View.VISIBLE);
                        TextView txtloadingpromo = (TextView)HomeActivity.this.findViewById(R.id.txtloadingpromo);
                        txtloadingpromo.setVisibility(View.GONE);
                    }

                } else if(json.getString("status").equals("exception")) {
                    msg.MessageDialog(HomeActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                } else {
                    msg.MessageDialog(HomeActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
            }catch (JSONException e) {
                // A response that is not valid JSON, or that lacks status or msg, ends here, and
                // the exception text is shown.
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(HomeActivity.this, getResources().getString(R.string.app_name), "JSONException : " +e.toString());
                e.printStackTrace();
            }catch (NullPointerException e)
            {
                // A NullPointerException anywhere in handling is reported to the user as a
                // connection problem.
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(HomeActivity.this, getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts unread inbox messages for the badge: it posts an encrypted member payload and
     * decrypts the answer into an array of messages.
     */
    private class getinbox extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        int count = 0;

        @Override
        protected void onPreExecute() {
            // Looks up the badge on the UI thread before the background work starts, so
            // onPostExecute can use it directly.
            txBadges = (TextView)HomeActivity.this.findViewById(R.id.txBadges);

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The payload is a JSON string with id_member and level, assembled by
                // concatenation from the stored member values.
                String strdata = "{\"id_member\":\"" + SP.getString("memberid","") +"\",\"level\":\"" + SP.getString("memberlevel","") + "\"}";

                DataEncryption enc = new DataEncryption();
                // hashData gets the payload, keyid, and keyid's bytes in URL-safe Base64 without
                // line wraps; the reply is decoded further down with the same two key arguments.
                String strhashdata = enc.hashData(strdata,SP.getString("keyid",""),Base64.encodeToString(SP.getString("keyid","").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                Log.i("datapost",strdata);
                Log.i("hashdatapost",strhashdata);

                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("keyid",SP.getString("keyid","")));
                params.add(new BasicNameValuePair("data",strhashdata));
                strResponse = MyWebService.callHttpRequestGeneral(strings[0],"POST",params);
            } catch (Exception e) {
                e.printStackTrace();
                strResponse ="{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d(DEBUG_TAG, "jsonString : " + result);
                json = new JSONObject(result);
                if (json.getString("status").equals("success")) {
                    String strParseData;
                    DataEncryption enc = new DataEncryption();
                    // The encrypted msg is decoded with the same key arguments used for sending,
                    // and the result must be a JSON array.
                    strParseData = enc.parseData(json.getString("msg"), SP.getString("keyid",""), Base64.encodeToString(SP.getString("keyid","").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
                    jlist = new JSONArray(strParseData);
                    Log.i("ParseData",strParseData);
                    if (jlist.length() > 0) {

                        SharedPreferences.Editor editor = SP.edit();
                        editor.putString("inboxlist", strParseData);
                        editor.apply();
                        // Counts entries whose status_inbox equals "belum dibaca" ignoring case.
                        // With 5 entries of which 2 match, the badge reads "2" and a toast says "2
                        // Inbox". A malformed entry shows a dialog, but the loop goes on with the
                        // next one.
                        int jml_inbox=0;
                        for (int i = 0; i < jlist.length(); i++) {
                            JSONObject puller = jlist.getJSONObject(i);
                            try {
                                String statusin = puller.getString("status_inbox");

                                System.out.print("statusin: "+statusin);

                                if(puller.getString("status_inbox").equalsIgnoreCase("belum dibaca"))
                                {
                                    jml_inbox++;
                                }
                            } catch (JSONException e) {
                                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                                msg.MessageDialog(HomeActivity.this, getResources().getString(R.string.app_name), "JSONException : " +e.toString());
                                e.printStackTrace();
                            }

                        }
                        if(jml_inbox>0){
                        txBadges.setVisibility(View.VISIBLE);
                        txBadges.setText(Integer.toString(jml_inbox));
                        new animationView().animationUp(txBadges);
                        Toast.makeText(HomeActivity.this, Integer.toString(jml_inbox) + " Inbox",
                        Toast.LENGTH_LONG).show();
                        Log.i("Pesan: ", Integer.toString(jml_inbox));
                    }else{
                        // With no matching entries the badge is hidden; with an empty array the
                        // badge is left as it was.
                        txBadges.setVisibility(View.GONE);
                    }

                    } else {
                        Log.d(DEBUG_TAG,"msg : no data");
                    }

                } else if(json.getString("status").equals("exception")) {
                    msg.MessageDialog(HomeActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                } else {
                    msg.MessageDialog(HomeActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
            }catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(HomeActivity.this, getResources().getString(R.string.app_name), "JSONException : " +e.toString());
                e.printStackTrace();
            }catch (NullPointerException e)
            {
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(HomeActivity.this, getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads popup promos into a separate dialog with its own pager and timer. This timer is
     * stopped only by the exit button, not by timerPromo or onDestroy.
     */
    private class getpopup extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "",statusCode;
        int count = 0;
        Dialog popUp;
        ArrayList<HashMap<String, String>> promoList;
        SlidePopUpAdapter slidePopUpAdapter;
        Timer timer;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("keyid", SP.getString("keyid","")));
                strResponse = MyWebService.callHttpRequestGeneral(strings[0],"POST",params);
            } catch (Exception e) {
                e.printStackTrace();
                strResponse ="{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d(DEBUG_TAG, "jsonStringPopUp : " + result);
                json = new JSONObject(result);
                promoList = new ArrayList<HashMap<String, String>>();
                if (json.getString("status").equals("success")) {
                    jlist = json.getJSONArray("msg");
                    if (jlist.length() > 0) {
                        SharedPreferences.Editor editor = SP.edit();
                        editor.putString("promopopup", json.getString("msg"));
                        editor.apply();
                        for (int i = 0; i < jlist.length(); i++) {
                            JSONObject puller = jlist.getJSONObject(i);
                            final String id_promo = puller.getString("id_promo");
                            final String judul_promo = puller.getString("judul_promo");
                            final String gbr_promo = puller.getString("gbr_promo");
                            // Popup entries carry deskripsi_promo in addition to the three banner
                            // fields; a missing key in any entry aborts the whole list through the
                            // JSONException handler.
                            final String deskripsi_promo = puller.getString("deskripsi_promo");

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id_promo", id_promo);
                            map.put("judul_promo", judul_promo);
                            map.put("gbr_promo", gbr_promo);
                            map.put("deskripsi_promo" , deskripsi_promo);

                            promoList.add(map);

                        }
                        Log.i("PromoPop Up ", String.valueOf(promoList.isEmpty()));

                        popUp = new Dialog(HomeActivity.this);
                        popUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        popUp.setContentView(R.layout.popup_promo);
                        // The popup cannot be cancelled with back or an outside tap; linExit is
                        // the only way out.
                        popUp.setCancelable(false);

                        TextView Hello = (TextView) popUp.findViewById(R.id.hello);
                        LinearLayout exit = (LinearLayout) popUp.findViewById(R.id.linExit);

                        Hello.setEnabled(true);
                        exit.setEnabled(true);
                        final ViewPager viewPager = (ViewPager) popUp.findViewById(R.id.vppopup);
                        slidePopUpAdapter = new SlidePopUpAdapter(HomeActivity.this, promoList);
                        viewPager.setVisibility(View.VISIBLE);
                        viewPager.setAdapter(slidePopUpAdapter);
                        timer = new Timer();
                        // Same wrap-around cycling as the banner timer, starting after 2000 ms and
                        // moving every 2000 ms.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                HomeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(count < jlist.length()){
                                            viewPager.setCurrentItem(count);
                                            count++;
                                        }
                                        else{
                                            count = 0;
                                            viewPager.setCurrentItem(count);
                                        }
                                    }
                                });
                            }
                        }, 2000, 2000);
                        // Hides the main screen's loading label (R.id.txtloadingpromo) once the
                        // popup is ready.
                        TextView txtnopromo = (TextView) HomeActivity.this.findViewById(R.id.txtloadingpromo);
                        txtnopromo.setVisibility(View.GONE);
                        Hello.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opening the full popup list leaves the popup and its timer
                                // running behind the new screen.
                                Intent intent = new Intent(HomeActivity.this, ListPopUpActivity.class);
                                startActivity(intent);
                            }
                        });
                        exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closing the popup also cancels its timer, so no further page
                                // changes are posted.
                                popUp.cancel();
                                timer.cancel();
                            }
                        });

                        popUp.show();
                    } else {
                        // With no popup promos, both promo labels on the main screen are hidden
                        // and a toast reports it.
                        TextView txtnopromo = (TextView) HomeActivity.this.findViewById(R.id.txtnopromo);
                        txtnopromo.setVisibility(View.GONE);
                        TextView txtloadingpromo = (TextView) HomeActivity.this.findViewById(R.id.txtloadingpromo);
                        txtloadingpromo.setVisibility(View.GONE);
                        Toast.makeText(HomeActivity.this,"Tidak Ada Promo Pop Up"
                                , Toast.LENGTH_LONG).show();
                    }

                } else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(HomeActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                } else {
                    msg.MessageDialog(HomeActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                }
            }catch (JSONException e) {
                    Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                    msg.MessageDialog(HomeActivity.this, getResources().getString(R.string.app_name), "JSONException : " +e.toString());
                    e.printStackTrace();
                }catch (NullPointerException e)
                {
                    Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                    msg.MessageDialog(HomeActivity.this, getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                    e.printStackTrace();
            }
        }
    }


    /**
     * Sends a check-in code for validation: params[0] is the validcheckincode URL and params[1] is
     * the code. Success unlocks chat and stores the room details. A rejection reopens the code
     * sheet and marks the stored code as expired.
     */
    private class validationcheckin extends AsyncTask<String, String, String> {
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        int count = 0;

        @Override
        protected String doInBackground(String... params) {
            try {
                DataEncryption enc;

                // The payload holds id_member, level, the code and device_token, concatenated into
                // a JSON string before encryption.
                String strdata = "{\"id_member\":\"" + SP.getString("memberid","") +"\"" +
                        ",\"level\":\"" + SP.getString("memberlevel","") + "\"" +
                        ",\"checkin_code\":\"" + params[1] + "\"" +
                        ",\"device_token\":\"" + SP.getString("device_token","") + "\"}";

                enc = new DataEncryption();
                String strhashdata = enc.hashData(strdata,SP.getString("keyid",""),Base64.encodeToString(SP.getString("keyid","").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                Log.i("hashdatapost",strhashdata);

                List<NameValuePair> paramss = new ArrayList<NameValuePair>(2);
                paramss.add(new BasicNameValuePair("keyid",SP.getString("keyid","")));
                paramss.add(new BasicNameValuePair("data",strhashdata));

                // keyid is sent in plain form next to the encrypted data, matching the other
                // tasks' requests.
                strResponse = MyWebService.callHttpRequestGeneral(params[0],"POST",paramss);

            } catch (Exception e) {
                e.printStackTrace();
                strResponse ="{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d(TAG, "jsonString : " + result);
                json = new JSONObject(result);
                if (json.getString("status").equals("success")) {
                    String strParseData;
                    DataEncryption enc = new DataEncryption();
                    strParseData = enc.parseData(json.getString("msg"), SP.getString("keyid",""), Base64.encodeToString(SP.getString("keyid","").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
                    // The decoded msg must be a JSON object with code, status_code, nama_member
                    // and no_kamar; a missing key drops into the JSONException handler before
                    // anything is saved.
                    json = new JSONObject(strParseData);

                    Log.i("parseData",strParseData);

                    SharedPreferences.Editor editor = SP.edit();
                    // The stored status_code comes from the server; on the next launch onCreate
                    // revalidates only if it reads "in used".
                    editor.putString("chat_status", "aktif");
                    editor.putString("checkin_code", json.getString("code"));
                    editor.putString("status_code", json.getString("status_code"));
                    editor.putString("nama_member", json.getString("nama_member"));
                    editor.putString("no_kamar", json.getString("no_kamar"));
                    editor.apply();

                    msgsukses.MessageCustom(HomeActivity.this,getResources().getString(R.string.app_name),"Sukses","Selamat anda dapat menggunakan \n Chatting dan Voucher Breakfast");
                    bottomSheetDialog.hide();
                    // After a successful validation the sheet is hidden and the promo, inbox and
                    // popup loads start.
                    callURL();
                } else if(json.getString("status").equals("exception")) {
                    // For an "exception" status, such as a network failure, only a message is
                    // shown; the sheet and the stored status stay unchanged.
                    msgsukses.MessageCustom(HomeActivity.this,getResources().getString(R.string.app_name),"Exception",json.getString("msg"));
                } else {
                    // Any other status reopens the sheet and stores status_code "expired" with an
                    // empty code. On the next launch the sheet is shown again, and no revalidation
                    // starts because the status is not "in used".
                    bottomSheetDialog.show();
                    SharedPreferences.Editor editor = SP.edit();
                    editor.putString("chat_status", "no_aktif");
                    editor.putString("status_code", "expired");
                    editor.putString("checkin_code", "");
                    editor.commit();
                    msgsukses.MessageCustom(HomeActivity.this,getResources().getString(R.string.app_name),"Exception",json.getString("msg"));
                }
            }catch (JSONException e) {
                Log.d(TAG, "JSONException : " + e.toString());
                msgsukses.MessageCustom(HomeActivity.this,getResources().getString(R.string.app_name),"JSONException","JSONException : " +e.toString());
                e.printStackTrace();
            }catch (NullPointerException e)
            {
                Log.d(TAG, "NullPointerException : " + e.toString());
                msgsukses.MessageCustom(HomeActivity.this,getResources().getString(R.string.app_name),"JSONException", "Tidak bisa terhubung ke server \n Cek pengaturan koneksi");
                e.printStackTrace();
            }
        }

    }

}
