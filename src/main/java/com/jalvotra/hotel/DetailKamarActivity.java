/*
 * Shows one room type whose code, name, description and main image arrive as intent extras, then
 * fetches more detail for that room type from a web service in the background. The AsyncTask inner
 * class posts to the service and fills the description, the facility list and an image pager from
 * the JSON reply, or shows a dialog on failure. Views, preferences, the dialog helper and the
 * image list are fields so both onCreate and the task can reach them. The book button forwards the
 * room type to CekRoomActivity with a count of one room and closes this screen.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.hotel.util.ImageLoader;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.animationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailKamarActivity extends AppCompatActivity {

    /**
     * Log tag used when tracing the service reply and parse failures in onPostExecute.
     */
    String DEBUG_TAG = "DetailKamarActivity";

    TextView textDeskripsi;
    TextView textFasilitas;


    RelativeLayout relFacilities;
    RelativeLayout detFacilities;


    ViewPager vpimgkamar;

    /**
     * Starts false, so the first tap on relFacilities makes detFacilities visible and the next tap
     * hides it again.
     */
    private Boolean isVisible = false;

    SharedPreferences SP;
    /**
     * Dialog helper shared with the background task, which uses it to report server messages and
     * errors.
     */
    MessageDialog msg;

    public ImageLoader imageLoader;

    /**
     * Rebuilt on every service reply in onPostExecute: one map per image URL under the key
     * "gbr_kamar", which is the list handed to SlidePictureAdapter.
     */
    ArrayList<HashMap<String, String>> room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_kamar);

        ActionBar actionBar = getSupportActionBar();

        // Custom title view; it is the only title shown because the display options below are
        // reduced to DISPLAY_SHOW_CUSTOM.
        TextView text = new TextView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        text.setLayoutParams(layoutParams);
        text.setText("Room Detail");
        text.setTextColor(getResources().getColor(R.color.headingtextcolor));
        text.setTextSize(13f);
        text.setTypeface(null, Typeface.BOLD);


        // setDisplayOptions replaces every display flag at once, so the home and up calls must
        // come after it or they would be cleared.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(text);


        //showing the back button in action bar
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.color.textprimary);

        // This preference file supplies both the service base URL and the keyid sent with the
        // request.
        SP = getSharedPreferences("BookingSetting", MODE_PRIVATE);

        msg = new MessageDialog();

        imageLoader = new ImageLoader(this);

        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the activity is started without extras, so every caller must
        // pass this bundle or these reads fail.
        final String kodejenis = bundle.getString("VAR_KODE_JENIS");
        final String namajenis = bundle.getString("VAR_NAMA_JENIS");
        String deskripsi = bundle.getString("VAR_DESKRIPSI");
        String gbr = bundle.getString("VAR_GBR_UTAMA");
        final String disc =bundle.getString("VAR_DISC");


        TextView textNamaJenis = (TextView) findViewById(R.id.detail_nama_jenis);
        textDeskripsi = (TextView) findViewById(R.id.detail_deskripsi);
        textFasilitas = (TextView) findViewById(R.id.detail_fasilitas);

        ImageView imgkamar = (ImageView) findViewById(R.id.img_kamar);

        RelativeLayout relAtas = (RelativeLayout) findViewById(R.id.atas);

        vpimgkamar = (ViewPager) findViewById(R.id.vpimgkamar);
        // The pager stays hidden until onPostExecute has room images to put in it.
        vpimgkamar.setVisibility(View.GONE);

        relFacilities = (RelativeLayout) findViewById(R.id.relFacilities);
        detFacilities = (RelativeLayout) findViewById(R.id.detFacilities);

        Button btnbooknow = (Button) findViewById(R.id.btnbooknow);

        animationView anim = new animationView();
        anim.animationFade(imgkamar);
        anim.animationDown(relAtas);

//        region listeners
        relFacilities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between shown and hidden on each tap, keeping isVisible in step with
                // detFacilities.
                if(isVisible){
                    detFacilities.setVisibility(View.GONE);
                    isVisible = false;
                }else if (!isVisible){
                    detFacilities.setVisibility(View.VISIBLE);
                    isVisible = true;
                }
            }
        });

        btnbooknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailKamarActivity.this, CekRoomActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("VAR_KODE_JENIS", kodejenis);
                bundle.putString("VAR_NAMA_JENIS", namajenis);
                // The room count is always sent as the string "1".
                bundle.putString("VAR_JML_ROOM", "1");

                intent.putExtras(bundle);

                startActivity(intent);

                // Finishing here means going back from CekRoomActivity does not return to this
                // screen.
                finish();
            }
        });
//        endregion

        textNamaJenis.setText(namajenis);
        // The description from the extras is shown at once and is replaced if the service returns
        // a detail description.
        textDeskripsi.setText(deskripsi);
        imageLoader.DisplayImage(gbr, imgkamar);

        String url = SP.getString("url_service","") +"getdetailroom";

        Asynctask_getdetailroom asynctask = new Asynctask_getdetailroom();
        // The order matters: doInBackground reads params[0] as the URL and params[1] as the room
        // type code.
        asynctask.execute(url, kodejenis);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_kamar_toolbar,menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        int id = item.getItemId();

        if (id == R.id.action_close) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pager adapter with one page per map in data, each page showing the image at that map's
     * "gbr_kamar" URL through its own ImageLoader.
     */
    private static class SlidePictureAdapter extends PagerAdapter {

        private Activity activity;
        private ArrayList<HashMap<String,String>> data;
        private static LayoutInflater inflater = null;
        public ImageLoader imageLoader;

        public SlidePictureAdapter(Activity a, ArrayList<HashMap<String,String>> d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            imageLoader = new ImageLoader(activity.getApplicationContext());
        }

        @Override
        public int getCount() {return data.size();}

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Every page object is the RelativeLayout built in instantiateItem, so the page view
            // and its key are the same instance.
            return view == ((RelativeLayout) object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HashMap<String,String> slidepicture = new HashMap<String,String>();
            slidepicture = data.get(position);

            ImageView imgShowPhoto = new ImageView(activity.getApplicationContext());
            imageLoader.DisplayImage(slidepicture.get("gbr_kamar"),imgShowPhoto);
            imgShowPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgShowPhoto.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            ));

            RelativeLayout layout = new RelativeLayout(activity.getApplicationContext());
            layout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            ));
            layout.addView(imgShowPhoto);

            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // The layout must be added to the container and returned as the key, or
            // isViewFromObject and destroyItem would not find it.
            container.addView(layout);
            return layout;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }
    }

    /**
     * Non-static so it can read SP and write the text views, room and vpimgkamar of the activity
     * that started it.
     */
    private class Asynctask_getdetailroom extends AsyncTask<String, String, String> {

        JSONObject json;
        JSONObject jroom;
        JSONObject jdetail = null;
        JSONArray jfasilitas;
        JSONArray jgambar = null;

        String strResponse ="";
        int count = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // Sends an empty keyid when none has been stored in the preferences.
                nameValuePairs.add(new BasicNameValuePair("keyid", SP.getString("keyid", "")));
                nameValuePairs.add(new BasicNameValuePair("kodejenis", params[1]));
                strResponse = MyWebService.callHttpRequestGeneral(params[0], "POST", nameValuePairs);

            }
            catch (Exception e) {
                e.printStackTrace();
                // The exception text becomes msg, so onPostExecute shows it to the user in the
                // error dialog.
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            try {
                Log.d(DEBUG_TAG, "jsonString : " + jsonString);

                json = new JSONObject(jsonString);
                room = new ArrayList<HashMap<String, String>>();

                // Any status other than "success" falls to the dialog branch, which shows the
                // server's msg text.
                if (json.getString("status").equals("success")) {

                    jroom = json.getJSONObject("msg");
                    Log.i("roomlist", String.valueOf(jroom));

                    // getJSONObject and getJSONArray throw JSONException when a key is missing,
                    // which jumps to the catch below and shows the error dialog instead of partial
                    // data.
                    jdetail = jroom.getJSONObject("detail");
                    jfasilitas = jroom.getJSONArray("fasilitas");
                    jgambar = jroom.getJSONArray("listgambar");
                    if (jdetail != null){
                        textDeskripsi.setText(jdetail.getString("deskripsi_jenis"));
                    }
                    if (jfasilitas.length()>0) {
                        for (int i = 0; i < jfasilitas.length(); i++) {
                            String text;

                            // Appends to the current text, so facilities ["AC","TV"] add "✔  AC\n✔
                            // TV\n" after whatever textFasilitas already holds.
                            text = textFasilitas.getText().toString() + "✔  " + jfasilitas.getString(i) + "\n";
                            textFasilitas.setText(text);
                        }
                    }

                    // With an empty image list no adapter is set and the pager and relnavigation
                    // keep their visibility.
                    if (jgambar.length()>0){
                        for (int i = 0; i<jgambar.length();i++){

                            HashMap<String,String> map = new HashMap<String, String>();
                            map.put("gbr_kamar",jgambar.getString(i));

                            room.add(map);
                        }
                        // The adapter receives the same list object that is stored in the room
                        // field.
                        SlidePictureAdapter adapterroom = new SlidePictureAdapter(DetailKamarActivity.this, room);
                        vpimgkamar.setAdapter(adapterroom);
                        vpimgkamar.setVisibility(View.VISIBLE);

                        RelativeLayout relnavigation = (RelativeLayout) findViewById(R.id.relnavigation);
                        relnavigation.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (json.getString("status").equals("exception")){
                        msg.MessageDialog(DetailKamarActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    }else {
                        msg.MessageDialog(DetailKamarActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    }
                }

            } catch (JSONException jsone) {
                // Parse failures are logged and also shown to the user with the exception text.
                Log.d(DEBUG_TAG, "JSONException : " + jsone.toString());
                msg.MessageDialog(DetailKamarActivity.this, getResources().getString(R.string.app_name), "JSONException : " + jsone.toString());
                jsone.printStackTrace();
            }
            catch (NullPointerException nulpoint) {
                // A NullPointerException raised while handling the reply is reported to the user
                // as a connection failure.
                Log.d(DEBUG_TAG, "NullPointerException : " + nulpoint.toString());
                msg.MessageDialog(DetailKamarActivity.this, getResources().getString(R.string.app_name), "Could not connect to server\nCheck the connection settings");
                nulpoint.printStackTrace();
            }
        }
    }

}
