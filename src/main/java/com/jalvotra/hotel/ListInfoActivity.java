/*
 * Shows one hotel info item. The position passed as a string extra indexes the JSON array cached
 * under infolist in the shared preferences, and that item's title, description and image fill the
 * layout.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvotra.hotel.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* The in-hotel info item chosen on the slides, from the infolist the slides cache. */
public class ListInfoActivity extends AppCompatActivity {
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_info);
        getSupportActionBar().setTitle("Hotel Info");
        sharedpreferences = getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        int position = Integer.parseInt(getIntent().getExtras().getString("position_info", "0"));
        try {
            // position_info defaults to "0". With no cached list the "[]" default is empty, so
            // getJSONObject throws and the views keep their layout content.
            JSONObject info = new JSONArray(sharedpreferences.getString("infolist", "[]")).getJSONObject(position);
            ((TextView) findViewById(R.id.infojudul)).setText(info.getString("nama_info"));
            ((TextView) findViewById(R.id.infodesk)).setText(info.optString("deskripsi_info"));
            new ImageLoader(this).DisplayImage(info.getString("gbr_info"), (ImageView) findViewById(R.id.infoimg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
