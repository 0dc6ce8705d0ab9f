/*
 * Displays the activity_lokasi layout and nothing more; onCreate reads no Intent data and sets up
 * no listeners or image loading.
 */
package com.jalvotra.hotel;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalvotra.hotel.util.ImageLoader;

public class LokasiActivity extends AppCompatActivity {

    ImageLoader imageLoader;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lokasi);
    }
}
