/*
 * Opens each hotel information screen under Robolectric against a HotelServer started for each
 * test. The tests follow taps from lists into detail screens and check what the server's seeded
 * data puts on screen. setUp starts the server, points the url_logo system property at its address
 * and launches the app before any screen is opened. Small static helpers, also imported by
 * InfoCommentTest, build a screen from an intent and let its requests finish. Other helpers read
 * lists through their adapters and read the latest alert's message.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.jalvotra.hotel.server.AppStart;
import com.jalvotra.hotel.server.HotelServer;
import com.jalvotra.hotel.util.MyWebService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The hotel information screens against the server stand-in, after the app's start has written its settings.
 * Each first screen is started with the intent its starter sends (Home and the in-hotel menu's tiles, whose ways
 * on InHotelTest follows). */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    /**
     * A new server is started per test; several tests also insert rows into its tables.
     */
    HotelServer server;
    SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        // Uses the running server's baseUrl, so the property is set again for each new server.
        System.setProperty("url_logo", server.baseUrl() + "/lib/img/logo/");
        sp = AppStart.launch().getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Runs even after a failed test, so no server outlives its test.
        server.stop();
    }

    /**
     * Extras are read as key, value pairs. For example, open(X, "kategori", "fnb") runs the loop
     * once with i = 0 and puts kategori=fnb. An odd number of extras throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static Activity open(Class<? extends Activity> screen, String... extras) throws Exception {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup takes the activity through create, start and resume. settle then lets its server
        // requests finish before the caller asserts.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppStart.settle();
        return activity;
    }

    static View row(Activity a, int list, int position) {
        AdapterView<?> view = (AdapterView<?>) a.findViewById(list);
        // Asks the adapter to build the row directly, passing no recycled view, so a row works
        // even when it has not been laid out on screen.
        return view.getAdapter().getView(position, null, view);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int count(Activity a, int list) {
        // Counts the adapter's items rather than the visible children, so rows scrolled off screen
        // still count.
        return ((AdapterView<?>) a.findViewById(list)).getAdapter().getCount();
    }

    static String dialog() {
        // Only the most recent alert is read, so each check must come before another alert
        // replaces it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void hotelProfileWithMapAndPanels() throws Exception {
        Activity a = open(ProfilHotelActivity.class);
        assertEquals("Jalvotra Hotel Bandung", text(a, R.id.labelnamahotel));
        // The server's address is shown as two lines, the second one indented.
        assertEquals("\u25cf Jl. Asia Afrika No. 12\n    Bandung 40111", text(a, R.id.labelalamat));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutdetailhotel).getVisibility());

        // The maps row toggles. The first click shows the map panel and relabels the row; the
        // second click, below, hides the panel again.
        a.findViewById(R.id.relMaps).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.relGmaps).getVisibility());
        assertEquals("Hide Maps", text(a, R.id.textmaps));
        // A one-element array lets the anonymous callback hand out the map. settle lets that
        // asynchronous callback run before map[0] is read.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((ProfilHotelActivity) a).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap m) { map[0] = m; }
                });
        AppStart.settle();
        // A tolerance of 1e-9 allows for double rounding on the first marker's latitude. The zoom
        // must match exactly.
        assertEquals(-6.947031, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(16f, map[0].getCameraZoom(), 0f);
        a.findViewById(R.id.relMaps).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.relGmaps).getVisibility());

        a.findViewById(R.id.textView3).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.relAirport).getVisibility());
        assertTrue(text(a, R.id.txbandara).startsWith("Husein Sastranegara"));
        a.findViewById(R.id.textView2).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.relPlace).getVisibility());
        // Opening the places panel leaves the airport panel open, so the panels expand
        // independently.
        assertEquals(View.VISIBLE, a.findViewById(R.id.relAirport).getVisibility());
    }

    @Test
    public void galleryOpensTheSlideshowAtTheTappedImage() throws Exception {
        Activity a = open(GalleryActivity.class);
        assertEquals(3, count(a, R.id.gallerygridview));
        View item = row(a, R.id.gallerygridview, 1);
        assertEquals("Swimming pool", ((TextView) item.findViewById(R.id.gallerytitle)).getText().toString());
        // Tapping the image at position 1 opens the slideshow. The pager holds all three images
        // and starts at that same index.
        item.findViewById(R.id.galleryimg).performClick();
        ViewPager pager = (ViewPager) AppStart.follow(a).findViewById(R.id.galleryviewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void facilityDetailLeadsToNearbyPlaces() throws Exception {
        Activity a = open(FasilitasHotelListActivity.class);
        assertEquals(3, count(a, R.id.listviewfasilitas));
        // Row 1 opens the detail of the second seeded facility.
        row(a, R.id.listviewfasilitas, 1).performClick();
        Activity detail = AppStart.follow(a);
        assertEquals("Fitness Center", text(detail, R.id.detail_title_fasilitas));
        assertEquals("2nd floor, open 24 hours", text(detail, R.id.detail_alamat_fasilitas));

        detail.findViewById(R.id.detail_fasilitas_map).performClick();
        Activity places = AppStart.follow(detail);
        assertEquals(3, count(places, R.id.listviewlokasi));
        View shopping = row(places, R.id.listviewlokasi, 0);
        assertEquals("Shopping", ((TextView) shopping.findViewById(R.id.nama_kategori_lokasi)).getText().toString());
        // The category row's horizontal list has the thumbnail strip as its first child. The test
        // opens the strip's second thumbnail, at index 1.
        ViewGroup strip = (ViewGroup) ((ViewGroup) shopping.findViewById(R.id.horizontallistlokasi)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(1).findViewById(R.id.relthumblokasi).performClick();
        Activity place = AppStart.follow(places);
        assertEquals("Pasar Baru", text(place, R.id.detail_nama_lokasi));
        assertEquals("1.2 km", text(place, R.id.detail_jarak_lokasi));

        // Opening the places screen with no extras must still build its content without throwing.
        assertTrue(open(LokasiActivity.class).findViewById(android.R.id.content) != null);
    }

    @Test
    public void emergencyContactsShowTheirIconAndDial() throws Exception {
        Activity a = open(EmergencyContactActivity.class);
        // Eight contacts are listed. Row 1 is expected to show the police drawable and to dial
        // tel:110.
        assertEquals(8, count(a, R.id.listviewkontak));
        View police = row(a, R.id.listviewkontak, 1);
        assertEquals(R.drawable.polisi, shadowOf(((ImageView) police.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        police.performClick();
        // ACTION_DIAL only fills in the dialer. The intent is read from the shadow, not launched.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:110", dial.getDataString());
    }

    @Test
    public void eventDetailShowsTheDescription() throws Exception {
        Activity a = open(TrendingEventListActivity.class);
        assertEquals(2, count(a, R.id.listviewevent));
        row(a, R.id.listviewevent, 1).performClick();
        Activity detail = AppStart.follow(a);
        assertEquals("New Year's Eve Gala", text(detail, R.id.detail_title_event));
        assertEquals("Periode :31/12/2026 - 01/01/2027", text(detail, R.id.detail_periode_event));
        assertEquals("Dinner, dance and fireworks over Asia Afrika street.", text(detail, R.id.detail_deskripsi_event));
    }

    @Test
    public void promosByKindPopupAndCacheLeadToDetailAndBooking() throws Exception {
        // The kategori extra picks which promo kind is listed; fnb yields two promos.
        Activity fnb = open(ListPromoActivity.class, "kategori", "fnb");
        assertEquals(2, count(fnb, R.id.listviewpromo));
        row(fnb, R.id.listviewpromo, 1).findViewById(R.id.itempromoimg).performClick();
        Activity detail = AppStart.follow(fnb);
        assertEquals("Afternoon Tea for Two", text(detail, R.id.promodetailjudul));
        assertEquals("Periode promo : 15/12/2026 - 15/02/2027", text(detail, R.id.promodetailperiode));
        detail.findViewById(R.id.tglbooking1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 and day 10 come back in the field as 10/01.
        picker.updateDate(2027, 0, 10);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("10/01/2027", text(detail, R.id.tglbooking1));
        // Book now starts CekRoomActivity with the picked date as the arrival date and a default
        // of one person.
        detail.findViewById(R.id.promodetailbooknow).performClick();
        Intent book = shadowOf(detail).getNextStartedActivity();
        assertEquals(CekRoomActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("10/01/2027", book.getStringExtra("VAR_TGLDATANG"));
        assertEquals("1", book.getStringExtra("VAR_PERSON"));

        Activity popup = open(ListPopUpActivity.class);
        assertEquals(2, count(popup, R.id.listviewpromo));
        row(popup, R.id.listviewpromo, 0).findViewById(R.id.itempromoimg).performClick();
        assertEquals("Weekend Getaway", text(AppStart.follow(popup), R.id.promodetailjudul));

        // With no kategori extra, the promo screen lists from the promolist preference. An empty
        // array there hides the loading indicator and shows No Data instead.
        sp.edit().putString("promolist", "[]").commit();
        assertEquals(View.GONE, open(ListPromoActivity.class).findViewById(R.id.avi).getVisibility());
        assertEquals("No Data", dialog());

        // the slides' cache, as Home and Main write it from getpromo
        List<NameValuePair> keyid = Collections.<NameValuePair>singletonList(new BasicNameValuePair("keyid", sp.getString("keyid", "")));
        // The getpromo response is a JSON object whose msg field holds the promo list. Only that
        // field is cached.
        String promos = new JSONObject(MyWebService.callHttpRequestGeneral(sp.getString("url_service", "") + "getpromo", "POST", keyid)).getString("msg");
        sp.edit().putString("promolist", promos).commit();
        // The cache lists all four promos, where one kind alone gave two.
        assertEquals(4, count(open(ListPromoActivity.class), R.id.listviewpromo));
    }

    @Test
    public void reviewPageShowsTheHotelsComments() throws Exception {
        // The inserted text holds % and #, so the page must carry these characters through
        // unchanged.
        server.table("comments").put(new JSONObject().put("id_komentar", "2").put("id_member", "1")
                .put("tgl_komentar", "03 Nov 2026 10:00:00").put("isi_komentar", "100% worth it, ask for room #412"));
        Activity comments = open(CommentActivity.class);
        shadowOf(comments).clickMenuItem(R.id.btn_review);
        Activity a = AppStart.follow(comments);
        // Reads the HTML last passed to loadDataWithBaseURL. It must include the hotel name, the
        // new comment and a seeded comment.
        String page = shadowOf((WebView) a.findViewById(R.id.webreview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Jalvotra Hotel Bandung"));
        assertTrue(page.contains("100% worth it, ask for room #412"));
        assertTrue(page.contains("Clean rooms and a friendly front desk."));
    }
}
