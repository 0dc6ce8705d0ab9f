/*
 * Shows a full-screen splash layout with a coloured status bar, then opens WelcomeActivity after
 * five seconds and closes itself. The delay is a Runnable posted to a Handler on the main thread,
 * so the switch also runs on that thread.
 */
package com.jalvotra.hotel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.jalvotra.hotel.util.MessageDialog;

public class SplashScreenActivity extends AppCompatActivity {
    private static final String DEBUG_TAG  = "WelcomeActivity";
    SharedPreferences sharedPreferences;
    MessageDialog msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
        msg=new MessageDialog();

        // Opens the private "BookingSetting" preferences file, which creates it if it does not
        // exist.
        sharedPreferences = getSharedPreferences("BookingSetting",Context.MODE_PRIVATE);

        Window window = this.getWindow();

// go fullscreen and clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Translucent status is turned off because setStatusBarColor has no visible effect while
        // that flag is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.btnround));

        /* New Handler to start WelcomeActivity
         * and close this Splash-Screen after some seconds.*/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent mainIntent = new Intent(SplashScreenActivity.this,WelcomeActivity.class);
                startActivity(mainIntent);
                // Finishing the splash removes it from the back stack, so Back from
                // WelcomeActivity does not come back here.
                finish();

            }
        }, 5000); // 5 detik

  }

}
