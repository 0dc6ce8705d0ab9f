/*
 * Shows a hotel's profile screen: a map with a fixed marker, plus text details fetched from a web
 * service. onCreate sets up the title bar, asks for the map asynchronously, starts
 * GetProfileHotel, and then binds the views and click toggles. The map arrives later through
 * onMapReady. The hotel details arrive in GetProfileHotel.onPostExecute, which fills the labels
 * and image and reveals the detail layout only on a "success" reply. Both callbacks run on the
 * main thread after onCreate returns, so the views they touch are already bound.
 */
package com.jalvotra.hotel;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalvotra.hotel.util.ImageLoader;
import com.jalvotra.hotel.util.MessageDialog;
import com.jalvotra.hotel.util.MyWebService;
import com.jalvotra.hotel.util.TransparentProgressDialog;
import com.jalvotra.hotel.util.animationView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilHotelActivity extends AppCompatActivity implements OnMapReadyCallback{

    /**
     * Set only in onMapReady; null until the map fragment delivers it.
     */
    private GoogleMap mMap;
    TextView textViewPlace, textViewRecommend, textViewAirport, textViewTransportation, textmaps;
    RelativeLayout relPlace, relAirport, relTransportation, relRecommend, relMaps, relGmaps, relhotel, panelnama;

    TextView txnear, txtransport, txbandara, txrekomendasi;
    private TransparentProgressDialog progress;
    TextView txtalamathotel, txtnotelphotel, txtwebsitehotel, txtnamahotel;

    /**
     * Created anew for each successful reply in onPostExecute; null before the first one.
     */
    public ImageLoader imageLoader;
    ImageView imghotel;

    private static final String DEBUG_TAG = "KonfirmasiActivity";

    private AVLoadingIndicatorView loading;
    private MessageDialog msg;
    /**
     * Opened in onCreate and read again on the background thread in doInBackground for the key
     * sent with the request.
     */
    SharedPreferences sharedpreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil_hotel);
        // Custom titlebar section
        ActionBar actionBar = getSupportActionBar();
        TextView textView = new TextView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        //mengatur ukuran dan posisi text label pada actionbar
        textView.setLayoutParams(layoutParams);
        //memasukkan judul activity ke dalam label
        textView.setText("Location");
        //mengatur warna textview
        textView.setTextColor(getResources().getColor(R.color.headingtextcolor));
        textView.setTextSize(13);
        textView.setTypeface(null, Typeface.BOLD);
        // setDisplayOptions replaces every display flag with just DISPLAY_SHOW_CUSTOM, so the
        // custom TextView becomes the title; the calls after it switch the home and up flags back
        // on.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(textView);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textprimary)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

        // The layout must declare this fragment with id map, otherwise findFragmentById returns
        // null and getMapAsync throws. The marker and camera are set only once onMapReady is
        // called back.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        msg = new MessageDialog();
        sharedpreferences = getSharedPreferences("BookingSetting",
                MODE_PRIVATE);

        // No separator is inserted between the stored base address and the endpoint name, so the
        // stored value must already end with whatever the service expects before "getdetailhotel".
        String url_server = sharedpreferences.getString("url_service", "");
        url_server += "getdetailhotel";

        // Started before the views below are bound. onPreExecute runs now on the main thread, but
        // onPostExecute can only run after onCreate returns, and by then imghotel and the other
        // views are assigned.
        new GetProfileHotel().execute(url_server);

        // inisialisasi TextView dan RelativeLayout untuk menu hotel detail
        textViewPlace = (TextView) findViewById(R.id.textView2);
        textViewTransportation = (TextView) findViewById(R.id.textView4);
        textViewAirport = (TextView) findViewById(R.id.textView3);
        textViewRecommend = (TextView) findViewById(R.id.textView65);
        textmaps = (TextView) findViewById(R.id.textmaps);


        relPlace = (RelativeLayout) findViewById(R.id.relPlace);
        relTransportation = (RelativeLayout) findViewById(R.id.relTransportation);
        relAirport = (RelativeLayout) findViewById(R.id.relAirport);
        relRecommend = (RelativeLayout) findViewById(R.id.relRecommend);
        relMaps = (RelativeLayout) findViewById(R.id.relMaps);
        relGmaps = (RelativeLayout) findViewById(R.id.relGmaps);

        imghotel = (ImageView) findViewById(R.id.gbrhotel);
        panelnama = (RelativeLayout) findViewById(R.id.panelnamahotel);
        relhotel = (RelativeLayout) findViewById(R.id.relbawah);

        // The animations start at once on the image and panels, whether or not the hotel data has
        // arrived.
        animationView animasi = new animationView();
        animasi.animationFade(imghotel);
        animasi.animationDown(panelnama);
        animasi.animationDown(relhotel);

        // Reveals or hides the map container relGmaps and swaps the button label. The dialog
        // telling the user to tap the red marker appears only when the map is revealed.
        relMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relGmaps.getVisibility() == View.VISIBLE) {
                    relGmaps.setVisibility(View.GONE);
                    textmaps.setText("Show on Maps");
                }else{
                    relGmaps.setVisibility(View.VISIBLE);
                    msg.MessageDialog(ProfilHotelActivity.this, getResources().getString(R.string.app_name), "Klik Icon Merah Pada Maps \n Untuk Menuju Lokasi");
                    textmaps.setText("Hide Maps");
                }

            }
        });
        //---untuk membuat hide objek---
        textViewPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relPlace.getVisibility() == View.VISIBLE) {
                    relPlace.setVisibility(View.GONE);
                }else{
                    relPlace.setVisibility(View.VISIBLE);
                }

            }
        });

        textViewTransportation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relTransportation.getVisibility() == View.VISIBLE) {
                    relTransportation.setVisibility(View.GONE);
                }else{
                    relTransportation.setVisibility(View.VISIBLE);
                }

            }
        });

        textViewAirport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relAirport.getVisibility() == View.VISIBLE) {
                    relAirport.setVisibility(View.GONE);
                }else{
                    relAirport.setVisibility(View.VISIBLE);
                }

            }
        });

        textViewRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relRecommend.getVisibility() == View.VISIBLE) {
                    relRecommend.setVisibility(View.GONE);
                }else{
                    relRecommend.setVisibility(View.VISIBLE);
                }

            }
        });


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Fixed hotel location
        LatLng hotelLocation = new LatLng(-6.947031, 107.597356);
        mMap.addMarker(new MarkerOptions().position(hotelLocation).title(getResources().getString(R.string.app_name)));

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(hotelLocation, 16));
    }

    /**
     * Fetches hotel details by POST on a background thread and fills the screen with them. Its
     * fields tv and imgfail are looked up when the task is constructed in onCreate, after
     * setContentView, so they point at this layout's failure label and icon.
     */
    private class GetProfileHotel extends AsyncTask<String, String, String> {
        TextView tv = (TextView) findViewById(R.id.txprogress);
        ImageView imgfail = (ImageView) findViewById(R.id.imgFail);
        /**
         * Hold the parsed outer reply and the nested hotel object; both are reassigned in
         * onPostExecute.
         */
        JSONObject json = null;
        JSONObject obj = null;
        String strResponse="";
        String arrString = "";

        @Override
        protected void onPreExecute()
        {
            // Assigned here rather than in onCreate. onPreExecute runs on the calling thread
            // during execute(), so loading is set before onPostExecute can call hide().
            loading = (AVLoadingIndicatorView)findViewById(R.id.avi);
            loading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
                postParams.add(new BasicNameValuePair("keyid", sharedpreferences.getString("keyid","")));
                strResponse = MyWebService
                        .callHttpRequestGeneral(params[0], "POST", postParams);
            } catch (Exception e) {
                e.printStackTrace();
                strResponse = "{\"status\":\"exception\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
            }

            return strResponse;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            loading.hide();
            Log.d(DEBUG_TAG, "jsonString : " + jsonString);
            // Parse the returned json data
            try {


                json = new JSONObject(jsonString);
                if (json.getString("status").equals("success")) {
                    // The msg field holds the hotel object encoded as a JSON string, so it is read
                    // as text and parsed a second time.
                    obj = new JSONObject(json.getString("msg"));

                    txtnamahotel = (TextView) findViewById(R.id.labelnamahotel);
                    txtalamathotel = (TextView) findViewById(R.id.labelalamat);
                    txtnotelphotel = (TextView) findViewById(R.id.labelnotelp);
                    txtwebsitehotel = (TextView) findViewById(R.id.labelwebsite);
                    txtnamahotel.setText(obj.getString("nama_hotel"));
                    // Builds two lines under a bullet. For alamat "Street 1", kota "City" and
                    // kodepos "12345" the label reads "● Street 1" and then "    City 12345"; the
                    // four spaces line the second line up under the text after the bullet.
                    txtalamathotel.setText("\u25cf " + obj.getString("alamat_hotel") + "\n    "+ obj.getString("kota_hotel") + " " + obj.getString("kodepos_hotel"));
                    txtnotelphotel.setText("\u25cf " + obj.getString("notelp_hotel"));
                    txtwebsitehotel.setText("\u25cf " + obj.getString("website_hotel"));

                    imageLoader=new ImageLoader(ProfilHotelActivity.this);

                    // The image name from gbr_map_hotel is appended to the logo base path (the setting
                    // url_logo, by default the given one), and ImageLoader then loads that image into imghotel.
                    String imgurl = System.getProperty("url_logo", "https://images.hotel.example/lib/hotel/logo/") + obj.getString("gbr_map_hotel");

                    imageLoader.DisplayImage(imgurl, imghotel);

                    txnear = (TextView) findViewById(R.id.txnear);
                    txnear.setText(obj.getString("location_near"));

                    txtransport = (TextView) findViewById(R.id.txtransport);
                    txtransport.setText(obj.getString("location_transport"));

                    txbandara = (TextView) findViewById(R.id.txbandara);
                    txbandara.setText(obj.getString("location_bandara"));

                    txrekomendasi = (TextView) findViewById(R.id.txrekomendasi);
                    txrekomendasi.setText(obj.getString("location_rekomendasi"));

                    // The detail layout is made visible only here, so on any failure path it keeps
                    // the visibility the layout file gives it.
                    RelativeLayout layoutdetail = (RelativeLayout) findViewById(R.id.layoutdetailhotel);
                    layoutdetail.setVisibility(View.VISIBLE);

                }
                else if (json.getString("status").equals("exception")) {
                    msg.MessageDialog(ProfilHotelActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                } else {

                    // reject
                    msg.MessageDialog(ProfilHotelActivity.this, getResources().getString(R.string.app_name), json.getString("msg"));
                    loading.hide();
                }

            } catch (JSONException e) {
                Log.d(DEBUG_TAG, "JSONException : " + e.toString());
                msg.MessageDialog(ProfilHotelActivity.this, getResources().getString(R.string.app_name), "JSONException : " + e.toString());
                e.printStackTrace();
                loading.hide();
                tv.setVisibility(View.VISIBLE);
                imgfail.setVisibility(View.VISIBLE);
                tv.setText("Pengambilan data gagal");

            }
            catch (NullPointerException e) {
                Log.d(DEBUG_TAG, "NullPointerException : " + e.toString());
                msg.MessageDialog(ProfilHotelActivity.this, getResources().getString(R.string.app_name), "Could not connect to the server");
                e.printStackTrace();
                imgfail.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                tv.setText("Tidak bisa terhubung ke Server");
                loading.hide();
            }
        }

    }
}
