/*
 * Runs the guest chat screen for a checked-in room. It reads the check-in code, member id and
 * service URL from the "BookingSetting" preferences, loads the thread from the service's "chatget"
 * endpoint and posts new text to "chatsend". Both requests run as AsyncTasks that build a JSON
 * payload, pass it through DataEncryption.hashData with the stored keyid, and post keyid and data
 * through MyWebService; fetched replies go through parseData before being read as a JSON array.
 * Fetched, sent and pushed messages are all appended to one messageArrayList behind mAdapter,
 * which setRecyclerView recreates. Pushed messages arrive as local "pushNotification" broadcasts,
 * received only between onResume and onPause.
 */
package com.jalvotra.hotel;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvotra.hotel.model.Message;
import com.jalvotra.hotel.util.ChatRoomThreadAdapter;
import com.jalvotra.hotel.util.DataEncryption;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.NotificationUtils;
import com.jalvotra.hotel.util.animationView;
import com.jalvotra.hotel.view.CircleTransform;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static id_member, checkin_code and SP are loaded in onCreate and read by the inner tasks on
 * their worker threads, so those tasks are only started after onCreate has filled them.
 */
public class ChattingActivity extends AppCompatActivity {
    private static String TAG = ChattingActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private ChatRoomThreadAdapter mAdapter;
    private ArrayList<Message> messageArrayList;
    private EditText inputMessage;
    private ImageView btnSend;
    /**
     * Both values come from preferences in onCreate and go into every fetch and send payload; an
     * empty checkin_code stops the screen before anything is loaded.
     */
    private static String id_member,checkin_code;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    MessageDialog msg;
    private AVLoadingIndicatorView loading;
    /**
     * Records whether the linbutton panel is shown; it starts false, so the first tap on imgexpand
     * opens the panel.
     */
    private Boolean isVisible=false;
    static SharedPreferences SP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);

        // The status bar colour only takes effect when the window draws system bar backgrounds and
        // translucent status is off, so both flag changes come before setStatusBarColor.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
        msg = new MessageDialog();

        // Every preference this screen reads or clears lives in the private "BookingSetting" file,
        // and each missing key falls back to the empty string.
        SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);
        checkin_code = SP.getString("checkin_code","");
        id_member = SP.getString("memberid","");

        inputMessage = (EditText) findViewById(R.id.message);
        btnSend = (ImageView) findViewById(R.id.btn_send);

        // Without a check-in code there is no room to load; calling finish inside onCreate makes
        // Android skip onStart and onResume, and the return leaves the list, receiver and
        // listeners unbuilt.
        if(checkin_code.equals("")) {
            Toast.makeText(getApplicationContext(), "Chat room not found!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        setRecyclerView();

        // Only the "pushNotification" action is acted on, which matches the single filter that
        // onResume registers this receiver with.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    handlePushNotification(intent);
                }
            }
        };
        TextView nama = (TextView)findViewById(R.id.txnama);
        nama.setText(SP.getString("nama_member",""));
        TextView nomor = (TextView)findViewById(R.id.txnokamar);
        nomor.setText("Room Number : " + SP.getString("no_kamar",""));
        String foto_member = SP.getString("memberphoto","");
        ImageView img_profil = (ImageView)findViewById(R.id.imgProfil);
        // A stored photo URL is loaded with Glide, cropped and drawn as a circle; with no URL the
        // gender code picks a built-in icon: "P" gives the woman icon, while "L" or any other
        // value gives the man icon.
        if(!foto_member.equals("") && !foto_member.equals(null)){
            Glide.with(getApplicationContext()).load(foto_member)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .transform(new CircleTransform(getApplicationContext())).into(img_profil);
        }else{
            if(SP.getString("membergender","").equalsIgnoreCase("L")){
                img_profil.setImageResource(R.drawable.icon_man);
            }else if(SP.getString("membergender","").equalsIgnoreCase("P")){
                img_profil.setImageResource(R.drawable.icon_woman);
            }else{
                img_profil.setImageResource(R.drawable.icon_man);
            }
        }

        final ImageView imgexpand = (ImageView)findViewById(R.id.imgexpand);
        final LinearLayout linbutton = (LinearLayout)findViewById(R.id.relbutton);
        imgexpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the panel between GONE and VISIBLE, swaps the arrow icon to match
                // and then flips isVisible, so the icon and the flag stay in step.
                if(isVisible == true){
                    linbutton.setVisibility(View.GONE);
                    imgexpand.setImageResource(R.drawable.ic_expand_more_black_18dp);
                    isVisible = false;
                }else if (isVisible == false){
                    linbutton.setVisibility(View.VISIBLE);
                    imgexpand.setImageResource(R.drawable.collapse);
                    isVisible = true;
                }
            }
        });

        RelativeLayout menu = (RelativeLayout)findViewById(R.id.relmenu);
        RelativeLayout profil = (RelativeLayout)findViewById(R.id.relprofil);
        LinearLayout send = (LinearLayout)findViewById(R.id.linSend);

        // Entrance animations for the menu bar, profile block, button panel, list and input row;
        // they affect only how these views appear.
        animationView animationView = new animationView();
        animationView.animationFade(menu);
        animationView.animationDown(profil);
        animationView.animationFade(linbutton);
        animationView.animationFade(recyclerView);
        animationView.animationFade(send);

        // Sending message to the chat service
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a message of only spaces counts as empty and is
                // rejected with a toast instead of being sent.
                String message = inputMessage.getText().toString().trim();

                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(getApplicationContext(), "Enter a message", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The endpoint name is appended to the stored base URL with no separator added,
                // and the typed text travels as the task's second argument; the input box is not
                // cleared here but only after the server accepts the message.
                String url = SP.getString("url_service","") + "chatsend";
                new sendMessage().execute(url,message);

            }
        });

        LinearLayout relHome = (LinearLayout)findViewById(R.id.relHome);
        relHome.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens HomeActivity without finishing this screen and without touching the stored
                // check-in keys.
                Intent intent = new Intent(ChattingActivity.this,HomeActivity.class);
                Animatoo.animateZoom(ChattingActivity.this);
                startActivity(intent);
            }
        }));

        LinearLayout relRefresh = (LinearLayout)findViewById(R.id.relRefresh);
        relRefresh.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A refresh rebuilds an empty list and adapter before fetching, so the fetched
                // page replaces what was shown instead of being appended to it; setRecyclerView
                // hides the indicator, which is why show() is called right after.
                setRecyclerView();
                loading.show();

                String url = SP.getString("url_service","") + "chatget";
                new fetchChatThread().execute(url);
                Log.d("urlservice",url);
            }
        }));

        LinearLayout relExit = (LinearLayout)findViewById(R.id.relExit);
        relExit.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the chat removes chat_status, checkin_code and status_code and commits
                // synchronously before finishing and going home, so the next open of this screen
                // finds no check-in code and closes at once.
                new AlertDialog.Builder(ChattingActivity.this).setMessage("Exit from  chatting ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences.Editor edit = SP.edit();
                        edit.remove("chat_status");
                        edit.remove("checkin_code");
                        edit.remove("status_code");
                        edit.commit();
                        ChattingActivity.this.finish();
                        Intent intent = new Intent(ChattingActivity.this,HomeActivity.class);
                        startActivity(intent);
                        Animatoo.animateZoom(ChattingActivity.this);
                    }
                }).setNegativeButton("No", null).show();
            }
        }));

        // Initial load of the thread, started only after setRecyclerView so onPostExecute has a
        // list and adapter to fill.
        String url = SP.getString("url_service","") + "chatget";
        new fetchChatThread().execute(url);
        Log.d("urlservice",url);
    }

    /**
     * Replaces both the backing list and the adapter with new objects, dropping everything shown
     * before, and hands id_member to the adapter along with the list; every later add must go to
     * this new messageArrayList for mAdapter to see it.
     */
    private void setRecyclerView() {
        messageArrayList = new ArrayList<>();
        mAdapter = new ChatRoomThreadAdapter(this, messageArrayList, id_member);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        loading.hide();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // clear the notification area when the app is opened

        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so pushed messages are only
        // appended while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Unlike the exit button and the home menu item, going back keeps the check-in keys, so
        // the chat can be opened again later with the same room.
        new AlertDialog.Builder(ChattingActivity.this).setMessage("Back to Home ? ").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ChattingActivity.this.finish();
                Intent intent = new Intent(ChattingActivity.this,HomeActivity.class);
                startActivity(intent);
                Animatoo.animateZoom(ChattingActivity.this);
            }
        }).setNegativeButton("No", null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that supplies the action_home item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.back_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // action_home acts like the exit button: after confirmation it removes the three check-in
        // keys and returns home; true is returned at once, marking the item handled before the
        // dialog is answered.
        if (id == R.id.action_home) {
            new AlertDialog.Builder(ChattingActivity.this).setMessage("Back to Home").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    SharedPreferences.Editor edit = SP.edit();
                    edit.remove("chat_status");
                    edit.remove("checkin_code");
                    edit.remove("status_code");
                    edit.commit();

                    ChattingActivity.this.finish();
                    Intent intent = new Intent(ChattingActivity.this,HomeActivity.class);
                    startActivity(intent);
                    Animatoo.animateZoom(ChattingActivity.this);
                }
            }).setNegativeButton("No", null).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handling new push message, will add the message to
     * recycler view and scroll it to bottom
     */
    private void handlePushNotification(Intent intent) {
        // Both extras must be present; the broadcast's checkin_code is only checked for null, not
        // compared with this room's code, before the message is appended and the view scrolled.
        Message message = (Message) intent.getSerializableExtra("message");
        String checkin_code = intent.getStringExtra("checkin_code");
        Log.e(TAG, "Handle Notif Start!");
        if (message != null && checkin_code != null) {
            messageArrayList.add(message);
            mAdapter.notifyDataSetChanged();
            // Scrolling only happens with at least two items; a single item is already in view at
            // the top.
            if (mAdapter.getItemCount() > 1) {
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, mAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Fetching all the messages of a single chat room
     * */
    private class fetchChatThread extends AsyncTask<String, String, String> {
        /**
         * These fields are set when the task is constructed on the UI thread, so the failure text
         * and icon views are looked up before doInBackground runs.
         */
        ProgressDialog pDialog = new ProgressDialog(ChattingActivity.this);
        JSONObject json = null;
        JSONArray jlist = null;
        String strResponse="";
        int count = 0;

        TextView tv = (TextView)findViewById(R.id.txprogress);
        ImageView imgFail = (ImageView)findViewById(R.id.imgFail);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The indicator is looked up again and shown while the request runs; onPostExecute
            // hides it on every path.
            loading = (AVLoadingIndicatorView) findViewById(R.id.avi);
            loading.show();
        }

        @Override
        protected String doInBackground(String... uri) {
            try {
                // buiding json object
                JSONObject jpost = new JSONObject();
                // The payload carries member id, level, room code and device token, and asks for
                // 10 messages through limit.
                jpost.put("id_member",id_member);
                jpost.put("level",SP.getString("memberlevel",""));
                jpost.put("checkin_code",checkin_code);
                jpost.put("device_token",SP.getString("device_token",""));
                jpost.put("limit", 10);
                String data = jpost.toString();

                DataEncryption encryption = new DataEncryption();
                // The JSON text goes to hashData together with the keyid and the keyid's bytes
                // Base64-encoded URL-safe without line wraps; the server then receives keyid in
                // clear beside the result sent as data.
                String hashdata = encryption.hashData(data,SP.getString("keyid",""),Base64.encodeToString(SP.getString("keyid","").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                Log.i("hashdatapost",hashdata);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("keyid", SP.getString("keyid","")));
                nameValuePairs.add(new BasicNameValuePair("data", hashdata));

                strResponse = MyWebService.callHttpRequestGeneral(uri[0], "POST", nameValuePairs);
            } catch (Exception e) {
                // catch error to error exception
                e.printStackTrace();
                // Any failure becomes a made-up reply with status "exception" and the error text
                // as msg, so onPostExecute shows it in a dialog instead of failing to parse;
                // JSONObject.quote escapes quotes in that text so the reply stays valid JSON.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            loading.hide();
            try {
                Log.d(TAG, "jsonString : " + jsonString);
                json = new JSONObject(jsonString);
                // On success msg holds the encoded thread, and parseData with the same two key
                // arguments used when posting turns it back into the text of a JSON array.
                if(json.getString("status").equals("success")) {

                    DataEncryption encryption = new DataEncryption();
                    String strParseData = encryption.parseData(json.getString("msg"),SP.getString("keyid",""),Base64.encodeToString(SP.getString("keyid","").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                    jlist = new JSONArray(strParseData);
                    Log.i("parseData",strParseData);
                    // Each entry must have id_chat, message, chat_date, sender_type and
                    // sender_name; a missing key throws JSONException and lands in the failure
                    // handling below. Entries are appended in array order, and an empty array
                    // leaves the list as it was.
                    if (jlist.length() > 0) {
                        for (int i = 0; i < jlist.length(); i++) {
                            JSONObject c = jlist.getJSONObject(i);

                            // Storing each json item in variable
                            String id_message = c.getString("id_chat");
                            String message = c.getString("message");
                            String created_at = c.getString("chat_date");
                            String user_type = c.getString("sender_type");
                            String user_name = c.getString("sender_name");

                            Message m = new Message();
                            m.setId(id_message);
                            m.setMessage(message);
                            m.setCreatedAt(created_at);
                            m.setSenderType(user_type);
                            m.setName(user_name);

                            // adding message to the list
                            messageArrayList.add(m);
                        }

                        // A single notify after the loop refreshes the whole list, then the view
                        // scrolls to the last item.
                        mAdapter.notifyDataSetChanged();
                        if (mAdapter.getItemCount() > 1) {
                            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, mAdapter.getItemCount() - 1);
                        }

                    }
                }else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(ChattingActivity.this, ChattingActivity.this.getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                }else{
                    msg.MessageDialog(ChattingActivity.this, ChattingActivity.this.getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                }
            } catch (JSONException e) {
                Log.d(TAG, "JSONException : "+e.toString());
                msg.MessageDialog(ChattingActivity.this, ChattingActivity.this.getResources().getString(R.string.app_name), "JSONException : "+e.toString());
                e.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Pengambilan data gagal");
            }catch (NullPointerException e) {
                Log.d(TAG, "NullPointerException : "+e.toString());
                msg.MessageDialog(ChattingActivity.this, ChattingActivity.this.getResources().getString(R.string.app_name), "Tidak bisa terhubung ke server\nCek pengaturan koneksi");
                e.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgFail.setVisibility(View.VISIBLE);
                tv.setText("Cannot Connect to Server");
            }
        }
    }

    /**
     * Sending the message to server
     * */
    private class sendMessage extends AsyncTask<String, String, String> {
        String inputmessage,strResponse="";
        Long tsLong = System.currentTimeMillis() / 1000;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        /**
         * The timestamp is formatted when the task is created on the click, so the same value is
         * sent to the server and stored on the local copy; Locale.US keeps the digits ASCII
         * whatever the device locale.
         */
        String timestamp = dateFormat.format(new Date());
        JSONObject jpost = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            String url = uri[0];
            // Arguments arrive as URL then message text, in the order the send button's listener
            // passes them to execute.
            inputmessage = uri[1];

            try {
                jpost.put("id_member",id_member);
                jpost.put("level",SP.getString("memberlevel",""));
                jpost.put("checkin_code",checkin_code);
                jpost.put("message",inputmessage);
                jpost.put("timestamp",timestamp);
                jpost.put("device_token",SP.getString("device_token",""));
                String data = jpost.toString();

                DataEncryption encryption = new DataEncryption();
                String hashdata = encryption.hashData(data,SP.getString("keyid",""),Base64.encodeToString(SP.getString("keyid","").getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));

                Log.i("hashdatapost",hashdata);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("keyid", SP.getString("keyid","")));
                nameValuePairs.add(new BasicNameValuePair("data", hashdata));

                strResponse = MyWebService.callHttpRequestGeneral(url, "POST", nameValuePairs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String json) {
            try {
                JSONObject responseObj = new JSONObject(json);
                // On success the server returns only the new id_chat inside msg; the rest of the
                // message is rebuilt locally from the sent text, this task's timestamp, sender
                // type "member" and the stored membername.
                if(responseObj.getString("status").equals("success")) {
                    // converting response to json object
                    JSONObject obj = responseObj.getJSONObject("msg");

                    // Parsing json object response
                    // response will be a json object
                    String id_message = obj.getString("id_chat");
                    Message message = new Message();
                    message.setId(id_message);
                    message.setMessage(inputmessage);
                    message.setCreatedAt(timestamp);
                    message.setSenderType("member");
                    message.setName(SP.getString("membername",""));
                    messageArrayList.add(message);
                    mAdapter.notifyDataSetChanged();
                    if (mAdapter.getItemCount() > 1) {
                        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, mAdapter.getItemCount() - 1);
                    }

                    // mengosongkan textbox pesan
                    inputMessage.setText("");
                    // The input box is cleared only on this success path, so text the server
                    // rejects stays in the box.
                    Toast.makeText(ChattingActivity.this,"Pesan terkirim",Toast.LENGTH_SHORT).show();
                } else {
                    // Any non-success status is treated as a lost session: the server's msg is
                    // toasted, stored preferences are wiped, and ValidateCheckinActivity is opened
                    // with activity set to "toChatt", while this screen itself is not finished.
                    Toast.makeText(getApplicationContext(), "" + responseObj.getString("msg"), Toast.LENGTH_LONG).show();

                    SharedPreferences.Editor edit = SP.edit();
                    edit.remove("chat_status");
                    // clear() removes every key in the file, including url_service, keyid and
                    // memberid, not only chat_status; commit writes the result synchronously
                    // before the next screen starts.
                    edit.clear();
                    edit.commit();
                    edit.apply();

                    Intent goHome = new Intent(ChattingActivity.this, ValidateCheckinActivity.class);
                    goHome.putExtra("activity", "toChatt");
                    startActivity(goHome);
                    Animatoo.animateZoom(ChattingActivity.this);
                }
            } catch (JSONException e) {
                Log.e(TAG, "json parsing error: " + e.getMessage());
                Toast.makeText(getApplicationContext(), "json parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
