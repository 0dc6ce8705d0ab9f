/*
 * Robolectric tests drive the booking screens end to end against a HotelServer that setUp starts
 * and tearDown stops for each test. Static helpers chain the screens: reservation() opens the
 * reservation screen from the welcome screen, and konfirmasi(...) goes on through the free-room
 * list and the booker form to the confirmation screen. Each test then asserts on views, alert
 * dialogs, started intents and the server's tables. Expected dates and prices are computed from
 * the current day, so the assertions follow the day the tests run. The timer-thread checks reuse
 * InHotelTest's helpers to show that slide timers end with their screen.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvotra.hotel.server.AppStart;
import com.jalvotra.hotel.server.HotelServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Assigned in setUp before every test; tests write straight into its tables through table(...)
     * to set up bookings.
     */
    HotelServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void tearDown() {
        // JUnit runs After methods even when the test failed, so stop is reached whatever the
        // outcome.
        server.stop();
    }

    /**
     * Formats today shifted by hariLagi days as dd/MM/yyyy in a fixed US locale. Calendar.add
     * rolls over month and year, so 1 on the 31st gives the 1st of the next month; 0 is today and
     * negative values give past days.
     */
    static String tanggal(int hariLagi) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, hariLagi);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    /**
     * Each call launches the app anew from the welcome screen and clicks its booking button; the
     * activity returned by follow is the screen the tests then treat as the reservation screen.
     */
    static Activity reservation() throws Exception {
        Activity welcome = AppStart.launch();
        welcome.findViewById(R.id.btnbooking).performClick();
        return AppStart.follow(welcome);
    }

    /**
     * Only the most recent alert dialog is read, so a test checking two messages in turn must
     * trigger the second dialog before calling this again.
     */
    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Passing null as the view to reuse makes the adapter inflate a new row on each call, which
     * lets tests read and click a row without laying out the list.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Welcome → Reservation → free rooms → the first room type → booker form filled → the confirmation. */
    static Activity konfirmasi(String metode) throws Exception {
        Activity reservation = reservation();
        reservation.findViewById(R.id.btnbooknow).performClick();
        Activity cekroom = AppStart.follow(reservation);
        // Takes row 0 of the free-room list; the confirmation tests then expect the Deluxe Room,
        // which the guest test finds first in that list.
        row((ListView) cekroom.findViewById(R.id.listviewcekroom), 0).findViewById(R.id.btnbooknow).performClick();
        Activity data = AppStart.follow(cekroom);
        ((EditText) data.findViewById(R.id.edtnama)).setText("Sari Dewi");
        ((EditText) data.findViewById(R.id.edtemail)).setText("sari@example.com");
        ((EditText) data.findViewById(R.id.edtnotelp)).setText("081298765432");
        // Selects the spinner entry whose text equals metode; when none matches, the spinner keeps
        // whatever it selected before.
        Spinner spinner = (Spinner) data.findViewById(R.id.spmetodebayar);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(metode)) spinner.setSelection(i);
        }
        data.findViewById(R.id.btnlanjut).performClick();
        return AppStart.follow(data);
    }

    @Test
    public void guestHomeAndMainScreenLeadToFreeRooms() throws Exception {
        Activity reservation = reservation();
        // One press of the adult plus button must lead to the "2 Guest(s)" the period line is
        // expected to show.
        reservation.findViewById(R.id.btnadultplus).performClick();
        reservation.findViewById(R.id.btnbooknow).performClick();
        Activity cekroom = AppStart.follow(reservation);
        // With no dates chosen, the stay runs from today to tomorrow, one night.
        assertEquals(tanggal(0) + " - " + tanggal(1) + ", 2 Guest(s)", ((TextView) cekroom.findViewById(R.id.txperiode)).getText().toString());
        ListView list = (ListView) cekroom.findViewById(R.id.listviewcekroom);
        // With no bookings stored, three room types are free; freeRoomsCountTheStoredBookings
        // stores one booking and expects two.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((TextView) row(list, 0).findViewById(R.id.cekroomnama)).getText().toString().startsWith("Deluxe Room"));

        // Timer threads already running are recorded first, so that only those started by
        // MainActivity's setup are counted below.
        Set<Thread> before = InHotelTest.timerThreads();
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = mainScreen.get();
        AppStart.settle();
        Set<Thread> slides = InHotelTest.startedSince(before);
        assertEquals(2, slides.size()); // the promos' and the rooms' slides
        ViewPager product = (ViewPager) main.findViewById(R.id.vpproduct);
        assertEquals(3, product.getAdapter().getCount());
        // Clicking the first room slide starts the room list with the slideall category.
        product.getChildAt(0).performClick();
        assertEquals("slideall", shadowOf(main).getNextStartedActivity().getStringExtra("kategori"));
        // Robolectric does not run the started intent, so the room list is built by hand with the
        // same extra.
        Activity slideRooms = Robolectric.buildActivity(RoomActivity.class, new Intent().putExtra("kategori", "slideall")).setup().get();
        assertEquals(View.VISIBLE, row((ListView) slideRooms.findViewById(R.id.listviewroom), 0).findViewById(R.id.btnbooknow).getVisibility());
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        ((MainActivity) main).onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_history_pemesanan));
        assertEquals(HistoryPemesananActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The main screen's room check starts the search with tomorrow as VAR_TGLPERGI and one
        // person.
        main.findViewById(R.id.btncekroom).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(tanggal(1), next.getStringExtra("VAR_TGLPERGI"));
        assertEquals("1", next.getStringExtra("VAR_PERSON"));
        // Destroying the main screen must end both slide timers; alive waits 300 ms before
        // counting.
        mainScreen.destroy();
        assertEquals(0, InHotelTest.alive(slides, 300));
    }

    @Test
    public void memberHomesFirstSearchWithoutAGuestCountListsRooms() throws Exception {
        Activity login = MemberTest.login("budi@example.com", "rahasia1");
        MemberTest.awaitLogin();
        Activity home = AppStart.follow(login);
        SharedPreferences sp = home.getSharedPreferences("BookingSetting", 0);
        String pergi = sp.getString("tglpergi", "");
        // Copies the stored check-in date into the check-out date, so the search sees zero nights
        // and must refuse; the saved value is put back before the second search.
        sp.edit().putString("tglpergi", sp.getString("tgldatang", "")).commit();
        ((HomeActivity) home).getCekRoom(null);
        assertEquals("Tgl Check Out harus lebih besar dari Tgl Check In", dialogMessage());
        sp.edit().putString("tglpergi", pergi).commit();
        ((HomeActivity) home).getCekRoom(null);
        // After the dates are restored, the same call starts the free-room list.
        Activity cekroom = AppStart.follow(home);
        assertEquals(3, ((ListView) cekroom.findViewById(R.id.listviewcekroom)).getAdapter().getCount());
    }

    @Test
    public void bookingTabKeepsTheChosenNumberOfNights() throws Exception {
        // Its returned screen is unused; the tab's host below is built separately.
        reservation();
        AppCompatActivity host = Robolectric.buildActivity(IHExpMenuActivity.class).setup().get();
        AppStart.settle();
        FragmentReservasi tab = null;
        // Picks the reservation tab among the host's fragments; tab stays null if none is found.
        for (Fragment page : host.getSupportFragmentManager().getFragments()) {
            if (page instanceof FragmentReservasi) tab = (FragmentReservasi) page;
        }
        // Opening the check-out picker and clicking list position 2 sets the number of nights;
        // with check-in moved to tomorrow the test expects 3 Malam and check-out at tanggal(4),
        // that is 1 + 3 days.
        tab.getView().findViewById(R.id.reltglcheckout).performClick();
        tab.listView.performItemClick(null, 2, 2);
        tab.getView().findViewById(R.id.reltglcheckin).performClick();
        // Runs the pending transaction so the DatePicker dialog fragment can be found by its tag.
        host.getSupportFragmentManager().executePendingTransactions();
        Calendar besok = Calendar.getInstance();
        besok.add(Calendar.DATE, 1);
        ((DatePickerDialog.OnDateSetListener) host.getSupportFragmentManager().findFragmentByTag("DatePicker"))
                .onDateSet(null, besok.get(Calendar.YEAR), besok.get(Calendar.MONTH), besok.get(Calendar.DAY_OF_MONTH));
        assertEquals("3 Malam", ((TextView) tab.getView().findViewById(R.id.jml_malam)).getText().toString());
        tab.getView().findViewById(R.id.fragmentbtnbook).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(tanggal(1), next.getStringExtra("VAR_TGLDATANG"));
        assertEquals(tanggal(4), next.getStringExtra("VAR_TGLPERGI"));
    }

    @Test
    public void bookingTabsDateDialogComesBackInANewProcess() throws Exception {
        reservation();
        ActivityController<IHExpMenuActivity> host = Robolectric.buildActivity(IHExpMenuActivity.class).setup();
        AppStart.settle();
        FragmentReservasi.rootView.findViewById(R.id.reltglcheckin).performClick();
        host.get().getSupportFragmentManager().executePendingTransactions();
        Bundle saved = new Bundle();
        // The state is saved while the date dialog is shown, so the fragment manager records that
        // dialog fragment in the bundle.
        host.saveInstanceState(saved);
        FragmentReservasi.SP = null; // a new process: the tab has not set it yet when the dialog is restored
        // The host rebuilt from the bundle must restore the dialog as SelectDateFragment even
        // though SP is null.
        IHExpMenuActivity again = Robolectric.buildActivity(IHExpMenuActivity.class).setup(saved).get();
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("DatePicker") instanceof FragmentReservasi.SelectDateFragment);
    }

    /**
     * Opens the row's date picker with a touch-down event rather than a click, so the row's touch
     * handler has to show the picker at once for getLatestDialog to return it. The picker is then
     * set to hariLagi days from today and confirmed. Idling the main looper runs the work posted
     * after OK before the caller asserts.
     */
    static void pilihTanggal(Activity screen, int relId, int hariLagi) {
        long t = SystemClock.uptimeMillis();
        screen.findViewById(relId).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, hariLagi);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void datesBeforeTodayOrWithoutANightAreRefused() throws Exception {
        Activity reservation = reservation();
        // Check-in yesterday must be refused before any screen starts.
        pilihTanggal(reservation, R.id.mainrelci, -1);
        reservation.findViewById(R.id.btnbooknow).performClick();
        assertEquals("Tgl Check In harus lebih besar dari Tgl Hari Ini", dialogMessage());

        // Both dates two days ahead give zero nights, which hits the second check.
        pilihTanggal(reservation, R.id.mainrelci, 2);
        pilihTanggal(reservation, R.id.mainrelco, 2);
        reservation.findViewById(R.id.btnbooknow).performClick();
        assertEquals("Tgl Check Out harus lebih besar dari Tgl Check In", dialogMessage());
        assertNull(shadowOf(reservation).getNextStartedActivity());
    }

    @Test
    public void freeRoomsCountTheStoredBookings() throws Exception {
        // One paid booking of the FAM type from today to two days ahead overlaps the default
        // one-night search from today, so that type drops out of the free-room list.
        server.table("bookings").put(new JSONObject().put("kode_booking", "BK0001").put("status", "sudah dibayar")
                .put("kode_jenis", "FAM").put("jml_room", "1").put("tgl_checkin", tanggal(0)).put("tgl_checkout", tanggal(2)));
        Activity reservation = reservation();
        reservation.findViewById(R.id.btnbooknow).performClick();
        ListView list = (ListView) AppStart.follow(reservation).findViewById(R.id.listviewcekroom);
        assertEquals(2, list.getAdapter().getCount());

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle();
        main.findViewById(R.id.btnrooms).performClick();
        Activity roomActivity = AppStart.follow(main);
        ListView rooms = (ListView) roomActivity.findViewById(R.id.listviewroom);
        // Row 0 stays bookable while row 2, the type booked above, hides its book button.
        assertEquals(View.VISIBLE, row(rooms, 0).findViewById(R.id.btnbooknow).getVisibility());
        assertEquals(View.GONE, row(rooms, 2).findViewById(R.id.btnbooknow).getVisibility());
        // rows drawn into reused views (scrolling) of a full room type and of one without a discount
        assertEquals(View.VISIBLE, rooms.getAdapter().getView(0, row(rooms, 2), rooms).findViewById(R.id.btnbooknow).getVisibility());
        // In the same way, row 0's discount label must be shown again in the view of row 1, a row
        // without a discount.
        assertEquals(View.VISIBLE, rooms.getAdapter().getView(0, row(rooms, 1), rooms).findViewById(R.id.textdiskon).getVisibility());
        row(rooms, 2).findViewById(R.id.itemroomimg).performClick();
        Activity detail = AppStart.follow(roomActivity);
        assertTrue(((TextView) detail.findViewById(R.id.detail_fasilitas)).getText().toString().contains("Bathtub"));
        ViewPager pictures = (ViewPager) detail.findViewById(R.id.vpimgkamar);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        // This room type has exactly one picture.
        assertEquals(1, pictures.getAdapter().getCount());
        detail.findViewById(R.id.btnbooknow).performClick();
        AppStart.follow(detail);
        // Booking from the detail checks the default stay of one night for one guest and names the
        // full room type in the refusal.
        assertEquals("Family Suite is not available for " + tanggal(0) + " - " + tanggal(1) + " and 1 guest(s)", dialogMessage());
    }

    /** Tonight's price of a Deluxe Room: the weekend rate on Friday and Saturday nights, less its 10%. */
    static int hargaDeluxe() {
        int hari = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Integer math multiplies before it divides, so 950000 * 90 / 100 = 855000 and 800000 * 90
        // / 100 = 720000 exactly; the largest product, 85,500,000, fits in an int.
        return (hari == Calendar.FRIDAY || hari == Calendar.SATURDAY ? 950000 : 800000) * 90 / 100;
    }

    /**
     * DecimalFormat without a locale takes the JVM's default grouping separator, giving "Rp.
     * 720,000" under a US locale.
     */
    static String rupiah(int n) {
        return "Rp. " + new DecimalFormat("#,###,###").format(n);
    }

    @Test
    public void bookerDataAndConfirmationLeadToTheChosenPayment() throws Exception {
        Activity konfirmasi = konfirmasi("GoPay");
        assertEquals("Sari Dewi", ((TextView) konfirmasi.findViewById(R.id.txtkonfnama)).getText().toString());
        assertEquals("Deluxe Room", ((TextView) konfirmasi.findViewById(R.id.konfnamajenis)).getText().toString());
        // The total is one night of the first room type at tonight's discounted rate.
        assertEquals(rupiah(hargaDeluxe()), ((TextView) konfirmasi.findViewById(R.id.totalbayar)).getText().toString());
        // Without the terms box checked, pressing pay starts nothing.
        konfirmasi.findViewById(R.id.btnbayar).performClick();
        assertEquals(null, shadowOf(konfirmasi).getNextStartedActivity());
        ((CheckBox) konfirmasi.findViewById(R.id.checkSetuju)).setChecked(true);
        konfirmasi.findViewById(R.id.btnbayar).performClick();
        assertEquals(GopayPayment.class.getName(), shadowOf(konfirmasi).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredVoucherIsRefusedAndAValidOneDiscounts() throws Exception {
        Activity konfirmasi = konfirmasi("Credit Card");
        EditText kode = (EditText) konfirmasi.findViewById(R.id.txtkodevoucher);
        // LEBARAN20 must be refused as expired, while HEMAT100 takes 100000 off the total, for
        // example 720000 becomes 620000 on a weekday night.
        kode.setText("LEBARAN20");
        konfirmasi.findViewById(R.id.btncekvoucher).performClick();
        AppStart.settle();
        assertEquals("Wrong Voucher Code or It's Expired", dialogMessage());
        kode.setText("HEMAT100");
        konfirmasi.findViewById(R.id.btncekvoucher).performClick();
        AppStart.settle();
        // An accepted voucher starts the confirmation screen again; the new screen shows the code
        // and the reduced total.
        Activity again = AppStart.follow(konfirmasi);
        assertEquals("HEMAT100", ((TextView) again.findViewById(R.id.labelkodevoucher)).getText().toString());
        assertEquals(rupiah(hargaDeluxe() - 100000), ((TextView) again.findViewById(R.id.totalbayar)).getText().toString());
    }
}
