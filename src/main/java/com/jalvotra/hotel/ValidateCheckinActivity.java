/*
 * Lets a guest into the chat or breakfast voucher screen only after a check-in code has been
 * validated. onCreate reads the "activity" extra that names the destination and stores a Firebase
 * instance ID token as "device_token" once that lookup completes. If "chat_status" already equals
 * "aktif", ignoring case, onCreate forwards straight to the destination; otherwise it shows the
 * code entry panel. The validate button starts validationcheckin with the service URL and the
 * typed code. The task posts a payload encoded by DataEncryption with the stored keyid. On success
 * it decodes the reply, saves the check-in details, sets "chat_status" to "aktif" and opens the
 * destination.
 */
package com.jalvotra.hotel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.jalvotra.hotel.util.DataEncryption;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateCheckinActivity extends AppCompatActivity {
    private static final String TAG = "ValidationActivity";
    SharedPreferences sharedPreferences;
    MessageDialog msg;
    private static String checkin_code;
    private EditText edCOde;
    /**
     * Holds the most recently submitted code.
     */
    private String checkinCode;
    private AVLoadingIndicatorView loading;
    private LinearLayout relatas;
    /**
     * Destination selector from the "activity" extra. Only "toChatt" and "toVoucher" start a
     * screen; any other value starts nothing.
     */
    private String tagactivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validity_checkin);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        // The activity must be started with extras containing an "activity" string.
        tagactivity = getIntent().getExtras().getString("activity");
        relatas = (LinearLayout) findViewById(R.id.relatas);

        // The listener runs on the main thread after onCreate returns, so sharedPreferences,
        // assigned further down, is set by the time it writes the token.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure nothing is stored, and the payload later sends any earlier
                        // token or an empty string.
                        if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    String deviceToken = task.getResult().getToken();
                    Log.e(TAG, "Token received");
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("device_token", deviceToken);
                    editor.apply();
                    }
                });

        msg = new MessageDialog();
        sharedPreferences = getSharedPreferences("BookingSetting", MODE_PRIVATE);
        edCOde =(EditText) findViewById(R.id.ed_code_checkin);

        String statuschat = sharedPreferences.getString("chat_status","");
        Log.i(TAG,"statuschat : "+statuschat);
        Log.i(TAG,"statusncode : "+sharedPreferences.getString("checkin_code",""));

        // A check-in that was already validated skips the code panel. finish is not called, so
        // this screen stays on the back stack behind the destination.
        if (statuschat.equalsIgnoreCase("aktif")){

            if (tagactivity.equalsIgnoreCase("toChatt")){
                Intent i = new Intent(ValidateCheckinActivity.this, ChattingActivity.class);
                startActivity(i);
            } else if (tagactivity.equalsIgnoreCase("toVoucher")){
                Intent i = new Intent(ValidateCheckinActivity.this, VoucherBreakfastActivity.class);
                startActivity(i);
            }
        } else {
            // The entry panel is made visible only when no active check-in is stored.
            relatas.setVisibility(View.VISIBLE);
        }

        Button btnValidate=(Button)findViewById(R.id.btnValidate);
        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected; whitespace-only input is sent as a
                // code.
                if(!edCOde.getText().toString().equals("")){
                    checkinCode = edCOde.getText().toString();
                    String url = sharedPreferences.getString("url_service", "")+"validcheckincode";
                    // Argument order matters: doInBackground reads args[0] as the URL and args[1]
                    // as the code.
                    new validationcheckin().execute(url, checkinCode);
                }
                else {
                    msg.MessageDialog(ValidateCheckinActivity.this, getResources().getString(R.string.app_name), "Check In Code Cannot Empty");
                }
            }
        });


    }

    private class validationcheckin extends AsyncTask<String, String, String> {

        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse = "";
        int count = 0;

        @Override
        protected void onPreExecute() {
            loading = (AVLoadingIndicatorView)findViewById(R.id.avi);
            loading.setVisibility(View.VISIBLE);
            loading.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                JSONObject payload = new JSONObject();
                // Missing preferences are sent as empty strings.
                payload.put("id_member", sharedPreferences.getString("memberid",""));
                payload.put("level", sharedPreferences.getString("memberlevel",""));
                payload.put("checkin_code", args[1]);
                payload.put("device_token", sharedPreferences.getString("device_token",""));
                String param = payload.toString();
                DataEncryption dE=new DataEncryption();
                // hashData receives the payload, the raw keyid and the URL-safe, unwrapped Base64
                // of the keyid bytes. parseData below gets the same pair, so both must be derived
                // identically.
                String hashdata=dE.hashData(param, sharedPreferences.getString("keyid", ""), Base64.encodeToString(sharedPreferences.getString("keyid", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
                Log.i("datapost", param);
                Log.i("hashdatapost", hashdata);
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                params.add(new BasicNameValuePair("keyid", sharedPreferences.getString("keyid", "")));
                params.add(new BasicNameValuePair("data", hashdata));

                // Only keyid goes in plain form; the payload travels as the encoded "data" value.
                strResponse = MyWebService.callHttpRequestGeneral(args[0], "POST", params);

            } catch (Exception e) {
                // The quoted exception text keeps this a parseable JSON reply that onPostExecute
                // routes to its "exception" branch.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
                e.printStackTrace();
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                Log.d(TAG, "jsonString : " + result);
                json = new JSONObject(result);

                if (json.getString("status").equals("success")) {
                    DataEncryption dE=new DataEncryption();
                    // On success "msg" is encoded and is reversed with the same key pair. The
                    // decoded JSON must hold "code", "status_code", "nama_member" and "no_kamar".
                    String parseddata=dE.parseData(json.getString("msg"), sharedPreferences.getString("keyid", ""), Base64.encodeToString(sharedPreferences.getString("keyid", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
                    json=new JSONObject(parseddata);
                    Log.i("parseData", parseddata);
                    // If any getString below throws, apply never runs and nothing is saved,
                    // including "chat_status". The next launch therefore still shows the code
                    // panel.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("chat_status", "aktif");
                    editor.putString("checkin_code", json.getString("code"));
                    editor.putString("status_code", json.getString("status_code"));
                    editor.putString("nama_member", json.getString("nama_member"));
                    editor.putString("no_kamar", json.getString("no_kamar"));
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // the screen opened next already sees "aktif".
                    editor.apply();

                    //masuk ke chattingactivity atau voucher
                    if (tagactivity.equals("toChatt")){
                        Intent ii = new Intent(ValidateCheckinActivity.this, ChattingActivity.class);
                        startActivity(ii);
                    } else if (tagactivity.equals("toVoucher")){
                        Intent ii = new Intent(ValidateCheckinActivity.this, VoucherBreakfastActivity.class);
                        startActivity(ii);
                    }

                    loading.hide();


                } else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(ValidateCheckinActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();

                } else {
                    msg.MessageDialog(ValidateCheckinActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                }

            } catch (JSONException e) {
                Log.d(TAG, "JSONException : " + e.toString());
                msg.MessageDialog(ValidateCheckinActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
                loading.hide();

            } catch (NullPointerException e) {
                Log.d(TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(ValidateCheckinActivity.this, getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                e.printStackTrace();
                loading.hide();

            }
        }
    }
}
