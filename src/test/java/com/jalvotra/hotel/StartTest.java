/*
 * Robolectric tests cover the app's start against a local HotelServer that is started before each
 * test and stopped after it. Launching must reach WelcomeActivity with the server's address and
 * key saved to the BookingSetting preferences and no alert shown. The welcome buttons must lead a
 * guest to booking or login and a logged-in member home. A stopped server must be reported in a
 * dialog.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvotra.hotel.server.AppStart;
import com.jalvotra.hotel.server.HotelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    HotelServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashLeadsToWelcomeWithSettingsAndConfig() throws Exception {
        Activity welcome = AppStart.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        SharedPreferences sp = welcome.getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
        // url_service is the server's base URL with /app/api/ appended, and keyid must match the
        // server's own.
        assertEquals(server.baseUrl() + "/app/api/", sp.getString("url_service", ""));
        assertEquals(server.keyid(), sp.getString("keyid", ""));
        assertEquals("https://wa.me/62811000111", sp.getString("link_whatsapp", ""));
        // A null latest alert means startup raised no error dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcomepager);
        // The welcome pager has three pages, and the first shows its contact view.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, pager.getChildAt(0).findViewById(R.id.contactme).getVisibility());
    }

    @Test
    public void welcomeLeadsGuestsAndMembersOn() throws Exception {
        Activity welcome = AppStart.launch();
        welcome.findViewById(R.id.btnbooking).performClick();
        assertEquals(ReservationActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.btnmasuk).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // With memberlogin "true", the same button opens HomeActivity instead of LoginActivity.
        welcome.getSharedPreferences("BookingSetting", Context.MODE_PRIVATE).edit().putString("memberlogin", "true").commit();
        welcome.findViewById(R.id.btnmasuk).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        // Stopping the server before launch makes the startup request fail, and its error is read
        // from the newest alert dialog.
        server.stop();
        AppStart.launch();
        assertEquals("Tidak bisa terhubung ke server\nCek pengaturan koneksi",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
