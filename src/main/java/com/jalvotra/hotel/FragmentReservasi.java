/*
 * A booking form fragment that keeps the check-in date, check-out date, number of nights and guest
 * count in the "BookingSetting" preferences, shows them in its layout and opens CekRoomActivity
 * with them. Dates are stored as dd/MM/yyyy strings under "tgldatang" and "tglpergi", nights under
 * "lamainap" and guests under "jmlperson". Picking a check-in date in SelectDateFragment
 * recomputes check-out from the stored nights, and picking nights from the list recomputes
 * check-out from the stored check-in. The static SP and rootView are set in onCreate and
 * onCreateView and are then used by the static setTampilanTgl2 and the static dialog, so both
 * lifecycle calls must have run first.
 */
package com.jalvotra.hotel;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.MessageDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentReservasi extends Fragment {

    /**
     * Static so that the static setTampilanTgl2 helper and the static SelectDateFragment can reach
     * the same preferences; it is assigned in onCreate.
     */
    static SharedPreferences SP;
    /**
     * The view that setTampilanTgl2 writes the date labels into; it is replaced every time
     * onCreateView runs.
     */
    static View rootView;

    /**
     * Index 0 is a blank entry so the month number 1..12 taken from a dd/MM/yyyy string indexes
     * straight in, e.g. "07" parses to 7 and gives "Jul".
     */
    private static String[] arrMonth={"","Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    /**
     * Written only by mDateSetListener1 when a date is picked.
     */
    int mYear, mMonth, mDay;
    MessageDialog msg;

    ListView listView = null;
    SimpleDateFormat dateFormatter;
    /**
     * Maps the date picker's zero-based month to a two-digit month, e.g. 0 gives "01" and 11 gives
     * "12".
     */
    private String[] arrMonthNum = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    public FragmentReservasi() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msg=new MessageDialog();
        // The same preference file is read by GalleryActivity and by SelectDateFragment in
        // onCreateDialog.
        SP= getActivity().getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        // Uses the same pattern as the stored date strings, so parse and format round-trip between
        // the stored values and Calendar.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView= inflater.inflate(R.layout.fragment_reservasi, container, false);

        // This calendar is reused by the nights-list listener below, which calls setTime before
        // adding, so the one-day shift made here never reaches the stored values.
        final Calendar cal = Calendar.getInstance();


        cal.setTime(new Date());
        cal.add(Calendar.DATE, 1);

        // setTampilanTgl2 slices the string at fixed positions, so the stored check-in must
        // already be a full dd/MM/yyyy value when the view is built.
        setTampilanTgl2("checkin", SP.getString("tgldatang",""));

        setTampilanTgl2("checkout", SP.getString("tglpergi",""));

        TextView tgljmlmalam=(TextView)rootView.findViewById(R.id.jml_malam);
        // Falls back to "1" when no length of stay has been stored yet.
        tgljmlmalam.setText(SP.getString("lamainap","1") +" Malam");

        Button btn_book=(Button) rootView.findViewById(R.id.fragmentbtnbook);
        btn_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                getCekRoom(rootView);
            }
        });

        RelativeLayout relcheckin=(RelativeLayout) rootView.findViewById(R.id.reltglcheckin);
        final  RelativeLayout relcheckout=(RelativeLayout) rootView.findViewById(R.id.reltglcheckout);
        relcheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        // The click handler is attached only if the layout contains the check-out row.
        if (relcheckout != null) {

            relcheckout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    View view_night_list = inflater.inflate(R.layout.list_night, null);
                    builder.setView(view_night_list);
                    builder.setTitle("Pilih Periode");
                    // Eleven choices, and list position p means p+1 nights, e.g. position 0 is "1
                    // Malam".
                    String[] arrayPeriod = new String[]{"1 Malam", "2 Malam", "3 Malam", "4 Malam", "5 Malam", "6 Malam", "7 Malam", "8 Malam", "9 Malam", "10 Malam", "11 Malam"};
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, arrayPeriod);
                    listView = (ListView) view_night_list.findViewById(R.id.listviewnight);
                    listView.setAdapter(adapter);


                    builder.setCancelable(true);
                    builder.setNegativeButton("Cancel", null);

                    final AlertDialog dialog = builder.create();
                    dialog.show();


                    // The item listener is attached after the dialog is shown. It goes on the
                    // shared listView field, which the guest dialog also overwrites.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Check-in is read from preferences at tap time, so it reflects any
                            // date picked after the view was created.
                            String tgldatang=SP.getString("tgldatang", "");
                            try {


                                Date datecheckin=dateFormatter.parse(tgldatang);

                                // check-out = check-in plus the chosen number of nights
                                cal.setTime(datecheckin);
                                // For example, position 2 adds 3 days. Calendar carries the result
                                // over month and year ends.
                                cal.add(Calendar.DATE, position + 1);



                                SharedPreferences.Editor editor = SP.edit();
                                editor.putString("tglpergi", dateFormatter.format(cal.getTime()));
                                editor.putString("lamainap", String.valueOf(position + 1));
                                // commit writes synchronously, so check-out and nights are on disk
                                // before the dialog closes.
                                editor.commit();

                                TextView tgljmlmalam = (TextView) rootView.findViewById(R.id.jml_malam);
                               tgljmlmalam.setText(String.valueOf(position + 1) + " Malam");


                                setTampilanTgl2("checkout",dateFormatter.format(cal.getTime()));
                                dialog.dismiss();
                            }catch (ParseException e) {
                                e.printStackTrace();

                            }
                        }
                    });

                }
            });

        }



        final RelativeLayout  relguest=(RelativeLayout) rootView.findViewById(R.id.relguest);
        relguest.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view_night_list = getLayoutInflater().inflate(R.layout.list_night, null);
                builder.setView(view_night_list);
                builder.setTitle("Choose Guest");

                List<String> list_guest=new ArrayList<String>();
                // Runs for i = 0..10, giving eleven entries from "1 Guest(s)" to "11 Guest(s)";
                // position p stores p+1 guests.
                for (int i=0;i<=10;i++)
                {
                    list_guest.add(String.valueOf(i+1)+" Guest(s)");
                }



                ArrayAdapter<String>adapter =new ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_1,list_guest.toArray(new String[list_guest.size()]));
                listView=(ListView)view_night_list.findViewById(R.id.listviewnight);
                listView.setAdapter(adapter);


                builder.setCancelable(true);
                builder.setNegativeButton("Cancel",null);

                final AlertDialog dialog= builder.create();
                dialog.show();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public  void onItemClick(AdapterView<?>parent, View view, int position, long id) {

                        SharedPreferences.Editor editor = SP.edit();
                        editor.putString("jmlperson", String.valueOf(position+1));
                        // apply writes to disk asynchronously, but the in-memory value that
                        // getCekRoom reads is updated at once.
                        editor.apply();

                        TextView jmlperson = (TextView) rootView.findViewById(R.id.jmlperson);
                        jmlperson.setText(String.valueOf(position + 1) + " Guest(s)");
                        dialog.dismiss();
                    }
                });

            }
        } );


            return rootView;
    }

    /**
     * Prepends VarPad until the length reaches VarLen, e.g. ("7","0",2) gives "07". A value
     * already at or above VarLen is returned unchanged.
     */
    private static String LPad(String VarValue, String VarPad, int VarLen)
    {
        int wLength = VarValue.length();
        for (int i = wLength; i < VarLen; i++)
        {
            VarValue = VarPad + VarValue;
        }
        return new String( VarValue );
    }

    /**
     * Renders a dd/MM/yyyy string as "weekday, day Mon yyyy" into the check-in label, or with a
     * "Check-Out: " prefix into the check-out label. Any other type changes nothing. The weekday
     * comes from a full parse using the device's default locale, while day, month and year are cut
     * from fixed character positions, e.g. "05/07/…" gives "5 Jul".
     */
    public static void setTampilanTgl2(String type,String tgl){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date d = null;
        try {
            d = sdf.parse(tgl);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE");
        String day_of_week = sdfDay.format(d);

        if(type.equals("checkin")) {
            // parseInt drops the leading zero of the day, so "05" shows as "5".
            String date = String.valueOf(Integer.parseInt(tgl.substring(0, 2)));
            String month = arrMonth[Integer.parseInt(tgl.substring(3, 5))];
            String year = tgl.substring(6, 10);
            TextView textView = (TextView) rootView.findViewById(R.id.tglcheckin);

            textView.setText(day_of_week + ", " + date + " " + month + " " + year);
        }else if(type.equals("checkout")){
            String date = String.valueOf(Integer.parseInt(tgl.substring(0,2)));
            String month=arrMonth[Integer.parseInt(tgl.substring(3, 5))];
            String year=tgl.substring(6, 10);
            TextView textView=(TextView)rootView.findViewById(R.id.text_checkout);
            textView.setText("Check-Out: "+ day_of_week+", "+date+" "+month+" "+year);
        }
    }

    /**
     * Builds a dd/MM/yyyy check-in from the picker's values, with the zero-based month mapped
     * through arrMonthNum. It stores that check-in and sets check-out to the day after.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener1 =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker datePicker, int year,
                                      int month, int day) {
                    mYear = year;
                    mMonth = month;
                    mDay = day;
                    String strTgl = LPad("" + mDay,"0",2)+"/"+
                            LPad(arrMonthNum[mMonth],"0",2) +"/"+mYear;
                    SharedPreferences.Editor editor = SP.edit();

                    editor.putString("tgldatang", strTgl);
                    setTampilanTgl2("checkin", strTgl);
                    try {

                        Date tglcheckin=dateFormatter.parse(strTgl);
                       Calendar cal = Calendar.getInstance();
                        cal.setTime(tglcheckin);
                        cal.add(Calendar.DATE, 1);

                        editor.putString("tglpergi",dateFormatter.format(cal.getTime()));


                    } catch (ParseException e) {
                        e.printStackTrace();

                    }


                   // Runs after the try block, so the new check-in is saved even when computing
                   // check-out fails.
                   editor.commit();
                }
            };

    /**
     * Validates the stored dates and starts CekRoomActivity with the dates and guest count as
     * extras. Otherwise it shows a message naming the failed rule.
     */
    public void getCekRoom(View view) {

        Intent intent = new Intent(getActivity(),CekRoomActivity.class);

        String jmlperson_strcek = SP.getString("jmlperson","");
        String tgldatang = SP.getString("tgldatang","");
        String tglpergi = SP.getString("tglpergi","");
        try {
            Date date= new Date();
            String date_cur =dateFormatter.format(date);

            // Formatting today and parsing it back drops the time of day, so the comparisons below
            // work on whole days.
            Date tglnow=dateFormatter.parse(date_cur);
            Date tglcheckin=dateFormatter.parse(tgldatang);
            Date tglcheckout=dateFormatter.parse(tglpergi);

            Log.d("Tgl Compare",String.valueOf(tglcheckout.compareTo(tglcheckin)));
            Log.d("Tgl Compare Now: ",String.valueOf(tglcheckin.compareTo(tglnow)));
            // Only a check-out strictly before check-in is rejected, so equal dates pass.
            // Likewise, a check-in of today passes the second test.
            if(tglcheckout.compareTo(tglcheckin) < 0) {
                msg.MessageDialog(getActivity(), getResources().getString(R.string.app_name), "Tgl Check Out harus lebih besar dari Tgl Check In");
            }else if(tglcheckin.compareTo(tglnow) < 0){
                msg.MessageDialog(getActivity(), getResources().getString(R.string.app_name), "Tgl Check In harus lebih besar dari Tgl Hari Ini");
            }else {

                // Writes back the same guest value that was read above.
                SharedPreferences.Editor editor = SP.edit();
                editor.putString("jmlperson", jmlperson_strcek);
                editor.commit();
                Bundle bundle = new Bundle();
                bundle.putString("VAR_TGLDATANG", tgldatang);
                bundle.putString("VAR_TGLPERGI", tglpergi);
                bundle.putString("VAR_PERSON", jmlperson_strcek);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        } catch (ParseException e) {
            e.printStackTrace();

        }
    }


    /**
     * The date dialog is static so the fragment manager can recreate it. It therefore reaches the
     * outer fragment only through the static SP, setTampilanTgl2 and LPad.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
        Date date;
        String tgl;
        private SimpleDateFormat dateFormatter;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            // read here, not at construction: a restored dialog is made before the tab sets SP
            tgl = getActivity().getSharedPreferences("BookingSetting", Context.MODE_PRIVATE).getString("tgldatang","");
            Calendar c = Calendar.getInstance();
            dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            try {
                // If the stored check-in does not parse, date stays unset when it is handed to the
                // calendar below.
                date = dateFormatter.parse(tgl);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            c.setTime(date);
            final int year = c.get(Calendar.YEAR);
            final int month = c.get(Calendar.MONTH);
            final int day = c.get(Calendar.DAY_OF_MONTH);

            // The picker opens on the stored check-in date, and this fragment receives onDateSet.
            return new DatePickerDialog(getActivity(),this, year, month, day);
        }
        public void onDateSet(DatePicker view, int year, int month, int day){

            // DatePicker months are zero-based, so this makes them 1..12 before they are padded
            // into the string.
            month += 1;
            populateSetDate(year, month, day);

            String strTgl = LPad(""+day,"0",2)+"/"+
                    LPad(""+month,"0",2) +"/"+year;
            SharedPreferences.Editor editor = SP.edit();

            editor.putString("tgldatang", strTgl);

            setTampilanTgl2("checkin", strTgl);
            try {

                // Defaults to one night when no length of stay is stored.
                Integer jmlmlm = Integer.parseInt( SP.getString("lamainap","1"));
                Date tglcheckin=dateFormatter.parse(strTgl);

                // check-out = new check-in plus the stored length of stay
                Calendar cal = Calendar.getInstance();
                cal.setTime(tglcheckin);
                cal.add(Calendar.DATE, jmlmlm);

                setTampilanTgl2("checkout",dateFormatter.format(cal.getTime()));
                editor.putString("tglpergi", dateFormatter.format(cal.getTime()));


            } catch (ParseException e) {
                e.printStackTrace();

            }


            // Committed after the try block, so the new check-in is kept even if check-out could
            // not be computed.
            editor.commit();

        }

        /**
         * Called from onDateSet with the 1-based month; it currently does nothing.
         */
        public void populateSetDate(int year, int month, int day){

        }
    }
}
