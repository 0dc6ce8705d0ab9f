/*
 * Drives a hotel breakfast-voucher screen: it shows the guest's name and room from the
 * "BookingSetting" preferences, a looping promo slider, and a spinner for how many breakfast
 * vouchers to redeem. onCreate starts two AsyncTasks, getRestaurant for the promo pages and
 * getBreakfastKuota for the quota. The quota task fills the spinner and arms the swipe button. A
 * swipe runs getTokenBreakfast, whose token opens the OTP bottom sheet in sendOTP, and submitting
 * that sheet runs sendPostBreakfast. Every request except the promo fetch sends a JSON body passed
 * through DataEncryption.hashData with the stored keyid, and decodes the reply's "msg" with
 * DataEncryption.parseData.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.jalvotra.hotel.util.DataEncryption;
import com.jalvotra.hotel.util.ImageLoader;
import com.jalvotra.hotel.util.MessageCustom;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.animationView;
import com.wang.avi.AVLoadingIndicatorView;

import in.shadowfax.proswipebutton.ProSwipeButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's fields are shared by its inner AsyncTasks and listeners. Each task's onPreExecute
 * reassigns loading. The spinner listener writes spSelected, which getTokenBreakfast later reads.
 * sendOTP stores bottomSheetDialog so that sendPostBreakfast can hide it after a successful post.
 */
public class VoucherBreakfastActivity extends AppCompatActivity {

    MessageCustom msgsukses;
    MessageDialog msg;

    /**
     * Mirrors whether reldetail is shown; it starts false, so the first tap on relExpand makes the
     * detail visible.
     */
    private Boolean isVisible = false;

    BottomSheetDialog bottomSheetDialog;

    /**
     * The voucher count last picked in the spinner, as its text such as "2"; it is set by
     * onItemSelected and sent as jml_req_breakfast.
     */
    private String spSelected;
    private TextView txKuotaSelect;
    SharedPreferences sharedPreferences;
    /**
     * Looked up again in each task's onPreExecute, so whichever task started last owns the
     * indicator that the others later hide.
     */
    private AVLoadingIndicatorView loading;
    private static final String DEBUG_TAG = "VoucherBreakfast";

    private ProSwipeButton proSwipeBtn;
    Spinner spvoucher;
    Timer timerPromo;

    /**
     * Filled with "1".."n" from the quota reply; the spinner adapter and getCustomView both read
     * this same list by position.
     */
    private ArrayList<String> listvoucher = new ArrayList<String>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_breakfast);

        // Every identity value sent to the server (memberid, memberlevel, checkin_code,
        // device_token, keyid) and the base url_service come from this file; missing keys become
        // empty strings.
        sharedPreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);

        TextView txNama = (TextView) findViewById(R.id.txnama);
        TextView txNumberRoom = (TextView) findViewById(R.id.txnumberroom);

        txNama.setText(sharedPreferences.getString("membername", ""));
        txNumberRoom.setText(sharedPreferences.getString("no_kamar", ""));

        final RelativeLayout relExpand = (RelativeLayout) findViewById(R.id.relExpand);
        final RelativeLayout reldetail = (RelativeLayout) findViewById(R.id.reldetail);

        final LinearLayout btnVoucher = (LinearLayout) findViewById(R.id.btnvoucher);
        final LinearLayout detail = (LinearLayout) findViewById(R.id.detail);

        txKuotaSelect = (TextView) findViewById(R.id.txvoucher);

        spvoucher = (Spinner) findViewById(R.id.spVoucher);
        spvoucher.setPrompt("Choose : ");

        // Toggles reldetail between GONE and VISIBLE on each tap, flipping isVisible to keep the
        // two in step.
        relExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVisible) {
                    reldetail.setVisibility(View.GONE);
                    isVisible = false;
                } else if (!isVisible) {
                    reldetail.setVisibility(View.VISIBLE);
                    isVisible = true;
                }

            }
        });

        animationView animation = new animationView();

        animation.animationDown(btnVoucher);
        animation.animationFade(detail);

        TextView txvoucherlabel = (TextView) findViewById(R.id.txvoucherlabel);

        // Opens IHExpMenuActivity with the extra fragment_pos set to the string "1", not an int,
        // so the receiver must read it with getString.
        txvoucherlabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VoucherBreakfastActivity.this, IHExpMenuActivity.class);
                Bundle b = new Bundle();
                b.putString("fragment_pos", "1");
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        // The translucent-status flag is cleared before the colour is set, so the status bar is
        // drawn opaque in colorPrimaryDark.
        Window window = VoucherBreakfastActivity.this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        msgsukses = new MessageCustom();
        msg = new MessageDialog();

        // execute() queues both tasks on AsyncTask's shared serial executor, so the quota
        // request's background work starts only after the promo request's has finished.
        String urlfetch = sharedPreferences.getString("url_service", "") + "getpromo/fnb";
        new getRestaurant().execute(urlfetch);


        String url = sharedPreferences.getString("url_service", "") + "getbreakfastkuota";
        new getBreakfastKuota().execute(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the promo slider's timer ends with the screen
        if (timerPromo != null) timerPromo.cancel();
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation; "Yes" finishes this screen, then starts HomeActivity with a zoom
        // transition, and "No" passes a null listener, which only closes the dialog.
        new AlertDialog.Builder(this).setMessage("Back to Home ? ").setPositiveButton("Yes", new  DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                finish();
                Intent intent = new Intent(VoucherBreakfastActivity.this, HomeActivity.class);
                startActivity(intent);
                Animatoo.animateZoom(VoucherBreakfastActivity.this);
            }
        }).setNegativeButton("No", null).show();
    }

    /**
     * Posts the OTP the guest typed, together with the breakfast token, to the "postbreakfast"
     * endpoint. It expects params in the order url, token, otp, as passed from sendOTP.
     */
    private class sendPostBreakfast extends AsyncTask<String, String, String> {

        JSONObject json = null;
        String strResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Takes over the shared loading field so that onPostExecute hides this same indicator.
            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            RelativeLayout relLoading = (RelativeLayout) findViewById(R.id.relLoading);

            relLoading.setVisibility(View.VISIBLE);
            loading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                DataEncryption dataEncryption = new DataEncryption();

                // The JSON is built by concatenation: the preference values and the token go in
                // between literal quotes unescaped, while the OTP goes through JSONObject.quote,
                // which adds the quotes and escapes characters such as " or \.
                String jsonString = "{\"id_member\":\"" + sharedPreferences.getString("memberid", "") +
                        "\", \"level\":\"" + sharedPreferences.getString("memberlevel", "") +
                        "\", \"checkin_code\":\"" + sharedPreferences.getString("checkin_code", "") +
                        "\", \"device_token\":\"" + sharedPreferences.getString("device_token", "") +
                        "\", \"breakfast_token\":\"" + params[1] +
                        "\", \"otp\":" + JSONObject.quote(params[2]) + "}";

                // The key is passed twice, once raw and once as URL-safe, no-wrap Base64 of its
                // bytes. The other tasks use the same pair, so changing one call means changing
                // all of them.
                String data = dataEncryption.hashData(jsonString, sharedPreferences.getString("keyid", ""),
                        Base64.encodeToString((sharedPreferences.getString("keyid", "")).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                Log.i("hasddatapostbreakfast",data);

                // The server receives two form fields: keyid in plain form, so it can look up the
                // key, and data, the hashed body.
                List<NameValuePair> params1 = new ArrayList<NameValuePair>(2);
                params1.add(new BasicNameValuePair("keyid",sharedPreferences.getString("keyid", "")));
                params1.add(new BasicNameValuePair("data",data));

                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", params1);

            }catch (Exception e){
                e.printStackTrace();
                // Any failure, including network errors, is turned into a reply string with status
                // "exception", so onPostExecute always gets a string to parse rather than a thrown
                // error.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }

            return strResponse;
        }

        @Override
        protected void onPostExecute(String resultJsonString) {
            super.onPostExecute(resultJsonString);
            try {
                Log.i(DEBUG_TAG, "jsonStringpostbreakfast : " + resultJsonString);
                json = new JSONObject(resultJsonString);
                String status = json.getString("status");
                // Only status "success" has an encoded "msg". The other statuses show "msg" as
                // plain text through MessageCustom.
                if (status.equals("success")) {

                    loading.hide();

                    DataEncryption dataEncryption = new DataEncryption();
                    // The success payload must be decoded with the same key pair used for the
                    // request; the decoded JSON must hold an "info" field to show to the guest.
                    String parsedJson = dataEncryption.parseData(json.getString("msg"), sharedPreferences.getString("keyid", ""),
                            Base64.encodeToString((sharedPreferences.getString("keyid", "")).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                    Log.i(DEBUG_TAG, "parsePostBreakfast : " + parsedJson);
                    json = new JSONObject(parsedJson);
                    msgsukses.MessageCustom(VoucherBreakfastActivity.this, getResources().getString(R.string.app_name), "sukses", json.getString("info"));
                    // Closes the OTP sheet only on success, so after a failure the guest can
                    // correct the code and submit again.
                    bottomSheetDialog.hide();
                } else if (status.equals("exception")) {
                    loading.hide();
                    msgsukses.MessageCustom(VoucherBreakfastActivity.this, getResources().getString(R.string.app_name), "gagal", json.getString("msg"));
                } else {
                    loading.hide();
                    msgsukses.MessageCustom(VoucherBreakfastActivity.this, getResources().getString(R.string.app_name), "gagal", json.getString("msg"));
                }
            }catch (JSONException e){
                loading.hide();
                e.printStackTrace();
                Log.d(DEBUG_TAG,"JSONException : "+e.toString());
                msgsukses.MessageCustom(VoucherBreakfastActivity.this,getResources().getString(R.string.app_name),"gagal","JSONException : "+e.toString());
                e.printStackTrace();
            }catch (NullPointerException e){
                loading.hide();
                Log.d(DEBUG_TAG,"NullPointerException : "+e.toString());
                msgsukses.MessageCustom(VoucherBreakfastActivity.this,getResources().getString(R.string.app_name), "gagal", "Tidak bisa terhubung ke server \n Cek pengaturan koneksi");
            }
        }
    }

    /**
     * Asks "gettokenbreakfast" for a one-time breakfast token for the chosen voucher count. On
     * success it hands the token straight to sendOTP rather than storing it.
     */
    private class getTokenBreakfast extends AsyncTask<String, String, String> {

        JSONObject json = null;
        String strResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            RelativeLayout relLoading = (RelativeLayout) findViewById(R.id.relLoading);

            relLoading.setVisibility(View.VISIBLE);
            loading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                DataEncryption dataEncryption = new DataEncryption();

                // jml_req_breakfast comes from spSelected, so the spinner must have fired
                // onItemSelected before the swipe; with quota 3 and "2" picked, the body carries
                // "jml_req_breakfast":"2".
                String jsonString = "{\"id_member\":\"" + sharedPreferences.getString("memberid", "") +
                        "\", \"level\":\"" + sharedPreferences.getString("memberlevel", "") +
                        "\", \"checkin_code\":\"" + sharedPreferences.getString("checkin_code", "") +
                        "\", \"device_token\":\"" + sharedPreferences.getString("device_token", "") +
                        "\", \"jml_req_breakfast\":\"" + spSelected + "\"}";

                String data = dataEncryption.hashData(jsonString, sharedPreferences.getString("keyid", ""),
                        Base64.encodeToString((sharedPreferences.getString("keyid", "")).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                Log.i("hashdatapost",data);

                List<NameValuePair> params1 = new ArrayList<NameValuePair>(2);
                params1.add(new BasicNameValuePair("keyid",sharedPreferences.getString("keyid", "")));
                params1.add(new BasicNameValuePair("data",data));

                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", params1);

            }catch (Exception e){
                e.printStackTrace();
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }

            return strResponse;
        }

        @Override
        protected void onPostExecute(String resultJsonString) {
            super.onPostExecute(resultJsonString);
            try {
                Log.i(DEBUG_TAG, "jsonString : " + resultJsonString);
                json = new JSONObject(resultJsonString);
                String status = json.getString("status");
                if (status.equals("success")) {

                    DataEncryption dataEncryption = new DataEncryption();
                    String parsedJson = dataEncryption.parseData(json.getString("msg"), sharedPreferences.getString("keyid", ""),
                            Base64.encodeToString((sharedPreferences.getString("keyid", "")).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                    json = new JSONObject(parsedJson);
                    // The decoded reply must contain breakfast_token. It reaches sendPostBreakfast
                    // only through the sendOTP closure, as params[1].
                    String breakfastToken = json.getString("breakfast_token");
                    sendOTP(breakfastToken);

                } else if (status.equals("exception")) {
                    loading.hide();
                    msgsukses.MessageCustom(VoucherBreakfastActivity.this, getResources().getString(R.string.app_name), "gagal", json.getString("msg"));
                } else {
                    loading.hide();
                    msgsukses.MessageCustom(VoucherBreakfastActivity.this, getResources().getString(R.string.app_name), "gagal", json.getString("msg"));
                }
            }catch (JSONException e){
                loading.hide();
                e.printStackTrace();
                Log.d(DEBUG_TAG,"JSONException : "+e.toString());
                msgsukses.MessageCustom(VoucherBreakfastActivity.this,getResources().getString(R.string.app_name),"gagal","JSONException : "+e.toString());
                e.printStackTrace();
            }catch (NullPointerException e){
                loading.hide();
                Log.d(DEBUG_TAG,"NullPointerException : "+e.toString());
                msgsukses.MessageCustom(VoucherBreakfastActivity.this,getResources().getString(R.string.app_name), "gagal", "Tidak bisa terhubung ke server \n Cek pengaturan koneksi");
            }
        }
    }

    /**
     * Builds a fresh bottom sheet on every call and replaces bottomSheetDialog. It reuses the
     * bottom_checkin_code layout, relabelled for OTP entry, and wires its button to post the code
     * with the given token.
     */
    private void sendOTP(final String tokenBreakfast) {
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_checkin_code, null);

        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(bottomSheetView);
        // Not cancelable, so the back key and outside taps leave it open; the exit icon is the
        // only way to close it without a successful post.
        bottomSheetDialog.setCancelable(false);

        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);

        bottomSheetDialog.show();

        final EditText edOtp = (EditText) bottomSheetView.findViewById(R.id.ed_code_checkin);
        TextView txChat = (TextView) bottomSheetView.findViewById(R.id.txchat);
        TextView txValid = (TextView) bottomSheetView.findViewById(R.id.txvalid);

        // Overwrites the check-in labels of the shared layout so that the same sheet reads as an
        // OTP prompt.
        txChat.setText("OTP CODE");
        txChat.setTypeface(Typeface.SANS_SERIF);
        txValid.setText("For Breakfast");

        Button btnVoucher = (Button) bottomSheetView.findViewById(R.id.btnValidate);

        btnVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty field is rejected; a code made of spaces is still sent.
                if (!edOtp.getText().toString().equals("")) {

                    String otpcode = edOtp.getText().toString();

                    String url = sharedPreferences.getString("url_service", "") + "postbreakfast";
                    // The argument order url, token, otp matches the params indexes that
                    // sendPostBreakfast reads.
                    new sendPostBreakfast().execute(url, tokenBreakfast, otpcode);
                } else {
                    msg.MessageDialog(VoucherBreakfastActivity.this, getResources().getString(R.string.app_name), "OTP Cannot Empty");
                }
            }
        });

        ImageView imgExit = (ImageView) bottomSheetView.findViewById(R.id.imgexit);

        imgExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss removes the dialog; the following hide then has nothing left to show.
                bottomSheetDialog.dismiss();
                bottomSheetDialog.hide();
            }
        });
    }

    /**
     * Attached to every OTP sheet; both callbacks do nothing, so slide and state changes have no
     * effect on the screen.
     */
    BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    private void setImage(){

    }

    /**
     * Fetches the guest's remaining breakfast count from "getbreakfastkuota" and builds the
     * voucher spinner from it. It also attaches the swipe handler, so redemption can start only
     * after this reply succeeds.
     */
    private class getBreakfastKuota extends AsyncTask<String, String, String> {

        JSONObject json = null;
        String strResponse = "";

        @Override
        protected void onPreExecute() {

            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            RelativeLayout relLoading = (RelativeLayout) findViewById(R.id.relLoading);

            relLoading.setVisibility(View.VISIBLE);
            loading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Sends only the four identity fields, with no extra request value, through the
                // same hash and form scheme as the other calls.
                String jsonString = "{\"id_member\":\"" + sharedPreferences.getString("memberid", "") +
                        "\", \"level\":\"" + sharedPreferences.getString("memberlevel", "") +
                        "\", \"checkin_code\":\"" + sharedPreferences.getString("checkin_code", "") +
                        "\", \"device_token\":\"" + sharedPreferences.getString("device_token", "") + "\"}";

                DataEncryption dataEncryption = new DataEncryption();
                String data = dataEncryption.hashData(jsonString, sharedPreferences.getString("keyid", ""),
                        Base64.encodeToString((sharedPreferences.getString("keyid", "")).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                Log.i("hashdatapost",data);
                List<NameValuePair> params1 = new ArrayList<NameValuePair>(2);
                params1.add(new BasicNameValuePair("keyid",sharedPreferences.getString("keyid", "")));
                params1.add(new BasicNameValuePair("data",data));

                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", params1);

            }catch (Exception e){
                e.printStackTrace();
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String resultJsonString) {
            super.onPostExecute(resultJsonString);
            try {
                Log.i(DEBUG_TAG, "json String : " + resultJsonString);
                json = new JSONObject(resultJsonString);
                String status = json.getString("status");
                if (status.equals("success")) {

                    loading.hide();

                    DataEncryption dataEncryption = new DataEncryption();
                    String parsedJson = dataEncryption.parseData(json.getString("msg"), sharedPreferences.getString("keyid", ""),
                            Base64.encodeToString((sharedPreferences.getString("keyid", "")).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                    Log.i(DEBUG_TAG, "parseData : " + parsedJson);

                    json = new JSONObject(parsedJson);

                    // The decoded "jml_breakfast" arrives as a string and must hold a plain
                    // integer.
                    Integer jmlBreakfast = Integer.parseInt(json.getString("jml_breakfast"));

                    final TextView txKuota = (TextView) findViewById(R.id.txKuota);
                    // Shows the total quota at first; the spinner listener later replaces it with
                    // the chosen count.
                    txKuota.setText(String.valueOf(jmlBreakfast));

                    // A quota of zero or less disables the spinner, and the loop below then adds
                    // nothing, leaving it empty.
                    if (jmlBreakfast < 1) {

                        spvoucher.setEnabled(false);
                    }

                    // Offers every count from 1 up to the quota: for jml_breakfast "3" the list
                    // becomes "1", "2", "3".
                    for (Integer i = 1; i <= jmlBreakfast; i++) {
                        listvoucher.add(Integer.toString(i));
                        Log.i("spinnervoucher ", String.valueOf(i));
                    }

                    // The adapter draws its rows through getCustomView, which reads listvoucher
                    // directly.
                    spvoucher.setAdapter(new MyCustomAdapter(VoucherBreakfastActivity.this, R.layout.activity_voucher_breakfast, listvoucher));

                    // The spinner reports its initial selection once the adapter is set, so
                    // spSelected is normally "1" even if the guest never opens it.
                    spvoucher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                                   long arg3) {

                            String selecteditem = arg0.getItemAtPosition(arg2).toString();
                            Toast.makeText(arg0.getContext(), selecteditem + " Voucher", Toast.LENGTH_LONG).show();

                            // The spinner's current item is read again here rather than taken from
                            // position arg2; both refer to the same entry.
                            spSelected = spvoucher.getSelectedItem().toString();

                            txKuota.setText(spSelected);
                            txKuotaSelect.setText(spSelected + " voucher");
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });

                    proSwipeBtn = (ProSwipeButton) findViewById(R.id.swipevoucher);

                    proSwipeBtn.setOnSwipeListener(new ProSwipeButton.OnSwipeListener() {
                        @Override
                        public void onSwipeConfirm() {
                            // Waits 2000 ms on the main thread before requesting the token, so the
                            // swipe animation can finish; a second swipe in that window queues a
                            // second request.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String url = sharedPreferences.getString("url_service", "") + "gettokenbreakfast";
                                    new getTokenBreakfast().execute(url);
                                }
                            }, 2000);
                        }
                    });

                } else if (status.equals("exception")) {
                    loading.hide();
                    msgsukses.MessageCustom(VoucherBreakfastActivity.this, getResources().getString(R.string.app_name), "gagal", json.getString("msg"));
                } else {
                    loading.hide();
                    msgsukses.MessageCustom(VoucherBreakfastActivity.this, getResources().getString(R.string.app_name), "gagal", json.getString("msg"));
                }
            }catch (JSONException e){
                loading.hide();
                e.printStackTrace();
                Log.d(DEBUG_TAG,"JSONException : "+e.toString());
                msgsukses.MessageCustom(VoucherBreakfastActivity.this,getResources().getString(R.string.app_name),"gagal","JSONException : "+e.toString());
                e.printStackTrace();
            }catch (NullPointerException e){
                loading.hide();
                Log.d(DEBUG_TAG,"NullPointerException : "+e.toString());
                msgsukses.MessageCustom(VoucherBreakfastActivity.this,getResources().getString(R.string.app_name), "gagal", "Tidak bisa terhubung ke server \n Cek pengaturan koneksi");
            }
        }
    }

    /**
     * Spinner adapter that renders both the closed spinner and its drop-down rows with the same
     * custom layout.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                               ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Inflates a new city_spinner_dropdown row on every call, ignoring convertView, and writes
         * the count text for that position from listvoucher.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.city_spinner_dropdown, parent,
                    false);
            TextView main_text = (TextView) mySpinner
                    .findViewById(R.id.txspinner);
            main_text.setText(listvoucher.get(position));
            return mySpinner;
        }

    }

    /**
     * Pager adapter for the promo slider. Each page is built from one map holding id_promo,
     * judul_promo and gbr_promo, and the page view itself serves as the page key.
     */
    private static class ListAdapter extends PagerAdapter {

        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        /**
         * Static, so one inflater is shared by every ListAdapter and replaced whenever a new one
         * is built.
         */
        private static LayoutInflater inflater = null;
        public ImageLoader imageLoader;

        public ListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(activity.getApplicationContext());

            Log.d("PagerAdapter", "intialized");
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            // The inflated slide_restaurant root must be a RelativeLayout, because
            // isViewFromObject and destroyItem cast the page object to that type.
            View itemView = inflater.inflate(R.layout.slide_restaurant, container, false);
            HashMap<String, String> mylist = new HashMap<String, String>();

            mylist = data.get(position);

            TextView txNamaRestaurant = (TextView) itemView.findViewById(R.id.txnamarestaurant);
            TextView txLocationRestaurant = (TextView) itemView.findViewById(R.id.txlocationrestaurant);
            ImageView imgRestaurant = (ImageView) itemView.findViewById(R.id.imgrestaurant);

            // The gbr_promo value is handed to ImageLoader.DisplayImage with the page's image
            // view, and judul_promo becomes the page title.
            imageLoader.DisplayImage(mylist.get("gbr_promo"), imgRestaurant);
            txNamaRestaurant.setText(mylist.get("judul_promo"));

            // PagerAdapter requires the page to be added to the container here; the returned view
            // is the key that isViewFromObject compares by identity.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == ((RelativeLayout) object);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            // Removes the same view that instantiateItem added for this position.
            container.removeView((RelativeLayout) object);

        }
    }

    /**
     * Loads promo entries from "getpromo/fnb" into the ViewPager and starts a timer that moves the
     * pager forward every two seconds. On an empty list or an error it shows the failure view
     * instead.
     */
    private class getRestaurant extends AsyncTask<String, String, String> {

        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        int count = 0;
        Timer timer;
        ListAdapter listadapter;
        ViewPager viewPager;
        ArrayList<HashMap<String, String>> promolist;
        /**
         * These views are looked up when the task is constructed in onCreate, after
         * setContentView, so the lookups find the inflated layout.
         */
        TextView tv = (TextView) findViewById(R.id.txprogress);
        ImageView imgfail = (ImageView) findViewById(R.id.imgFail);
        LinearLayout linImageFail = (LinearLayout) findViewById(R.id.viewFailImage);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            RelativeLayout relLoading = (RelativeLayout) findViewById(R.id.relLoading);

            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            relLoading.setVisibility(View.VISIBLE);
            loading.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // Sends only keyid, with no hashed data field, and the reply's "msg" is read as a
                // plain JSON array without parseData.
                List<NameValuePair> params1 = new ArrayList<NameValuePair>(2);
                params1.add(new BasicNameValuePair("keyid",sharedPreferences.getString("keyid", "")));
                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", params1);
            }
            catch (Exception e){
                e.printStackTrace();
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String resultJsonString) {
            super.onPostExecute(resultJsonString);
            try {
                Log.d(DEBUG_TAG,"jsonstring : "+resultJsonString);
                json = new JSONObject(resultJsonString);

                promolist = new ArrayList<HashMap<String, String>>();


                String status = json.getString("status");
                if (status.equals("success")) {

                    String id_promo;
                    String judul_promo;
                    String gbr_promo;

                    loading.hide();

                    // Each element must carry id_promo, judul_promo and gbr_promo; a missing key
                    // throws JSONException and ends in the failure view.
                    jlist = json.getJSONArray("msg");
                    if (jlist.length() > 0) {
                        for (int i = 0; i < jlist.length(); i++) {
                            JSONObject c = jlist.getJSONObject(i);

                            id_promo = c.getString("id_promo");
                            judul_promo = c.getString("judul_promo");
                            gbr_promo = c.getString("gbr_promo");

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id_promo", id_promo);
                            map.put("judul_promo", judul_promo);
                            map.put("gbr_promo", gbr_promo);
                            promolist.add(map);

                        }

                        // The pager and adapter are created only when at least one promo exists,
                        // so the timer below always has pages to move between.
                        viewPager = (ViewPager) findViewById(R.id.vppromo);
                        listadapter = new ListAdapter(VoucherBreakfastActivity.this, promolist);
                        viewPager.setAdapter(listadapter);

                        // Auto-advance the promo slider, wrapping back to the first page
                        timerPromo = timer = new Timer();
                        // The first tick is after 500 ms, then every 2000 ms. With three promos,
                        // count drives the pages as 0, 1, 2, then resets and shows 0, and the next
                        // tick shows 0 again before moving on to 1.
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                // TimerTask runs on a background thread, and ViewPager must be
                                // changed on the UI thread, so each step is posted there; count is
                                // only touched inside this runnable.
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

                    } else {
                        // An empty promo array shows the failure image in place of the slider.
                        loading.hide();
                        linImageFail.setVisibility(View.VISIBLE);
                    }

                } else if (status.equals("exception")) {
                    loading.hide();
                    // An "exception" status shows the reply's "msg" through MessageCustom and
                    // reveals the failure view.
                    msgsukses.MessageCustom(VoucherBreakfastActivity.this, getResources().getString(R.string.app_name), "sukses", json.getString("msg"));
                    linImageFail.setVisibility(View.VISIBLE);
                }
            }catch (JSONException e){
                e.printStackTrace();
                Log.d(DEBUG_TAG,"JSONException : "+e.toString());
                msgsukses.MessageCustom(VoucherBreakfastActivity.this,getResources().getString(R.string.app_name),"gagal","JSONException : "+e.toString());
                linImageFail.setVisibility(View.VISIBLE);
            }catch (NullPointerException e){
                Log.d(DEBUG_TAG,"NullPointerException : "+e.toString());
                msgsukses.MessageCustom(VoucherBreakfastActivity.this,getResources().getString(R.string.app_name), "gagal", "Tidak bisa terhubung ke server \n Cek Pengaturan koneksi");
                linImageFail.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }

        }
    }
}
