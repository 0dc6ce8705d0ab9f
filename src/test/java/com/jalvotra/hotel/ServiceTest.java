/*
 * Robolectric tests cover a checked-in member's hotel services: ordering through the data and
 * payment screens, the quantity spinners' limits, the service detail screen, breakfast vouchers
 * redeemed with a one-time code, and the timer threads that screens start. setUp starts the
 * HotelServer, launches the app to the welcome screen and writes a logged-in, checked-in member to
 * the BookingSetting preferences. That member comes from the first row of the members table, and
 * every screen opened afterwards reads this state. Screens are opened from the welcome screen
 * through open. pump advances the main looper so that rows and spinners exist before they are
 * indexed or selected.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvotra.hotel.server.AppStart;
import com.jalvotra.hotel.server.HotelServer;

import in.shadowfax.proswipebutton.ProSwipeButton;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    HotelServer server;
    Activity welcome;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        // The welcome screen is kept as the starting point for open and for the detail test.
        welcome = AppStart.launch();
        // the member as LoginActivity's success branch writes it, checked in as ValidateCheckinActivity's does
        JSONObject m = server.table("members").getJSONObject(0);
        welcome.getSharedPreferences("BookingSetting", Context.MODE_PRIVATE).edit()
                .putString("memberlogin", "true").putString("memberid", m.getString("id_member"))
                .putString("membername", m.getString("nama_member")).putString("memberemail", m.getString("email_member"))
                .putString("memberphone", m.getString("notelp_member")).putString("membergender", m.getString("gender_member"))
                .putString("membercity", m.getString("kota_member")).putString("memberpoint", m.getString("poin_member"))
                .putString("memberlevel", m.getString("level_member")).putString("membercardno", m.getString("no_kartu"))
                .putString("memberphoto", m.getString("foto_member"))
                .putString("chat_status", "aktif").putString("checkin_code", "JLV-101-BDS").putString("status_code", "in used")
                .putString("nama_member", m.getString("nama_member")).putString("no_kamar", "101").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the screen from welcome, takes it from AppStart.follow and pumps once so its rows
     * exist before the tests index them.
     */
    private Activity open(Class<? extends Activity> screen) throws Exception {
        welcome.startActivity(new Intent(welcome, screen));
        Activity a = AppStart.follow(welcome);
        pump();
        return a;
    }

    /** lets the views lay out (and the spinners report their selections) */
    private static void pump() {
        // Advances the main looper's clock by 100 ms and runs what is posted in that window; the
        // row and spinner lookups below rely on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * row is a child index of the ListView, which matches the adapter position only while the list
     * is scrolled to its top.
     */
    private static Spinner qty(ListView list, int row) {
        return (Spinner) list.getChildAt(row).findViewById(R.id.spqty);
    }

    @Test
    public void orderedServicesGoToThePaymentOfTheChosenMethod() throws Exception {
        Activity service = open(ServiceActivity.class);
        ListView list = (ListView) service.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount()); // the one out of stock isn't offered
        // Position 1 of a row's quantity spinner means 2, as the qty "2" of SV01 below shows.
        qty(list, 0).setSelection(1);
        pump();
        // Both rows are ticked, so both are ordered: SV01 with 2 and SV02 with its default of 1.
        list.getChildAt(0).findViewById(R.id.checkboxorder).performClick();
        list.getChildAt(1).findViewById(R.id.checkboxorder).performClick();
        service.findViewById(R.id.btnorder).performClick();

        Activity data = AppStart.follow(service);
        assertEquals("Budi Santoso", ((EditText) data.findViewById(R.id.edtnama)).getText().toString());
        ((Spinner) data.findViewById(R.id.spmetodebayar)).setSelection(1);
        data.findViewById(R.id.btnlanjut).performClick();

        Activity payment = AppStart.follow(data);
        Intent pay = payment.getIntent();
        assertTrue(payment instanceof BankTransferActivity);
        assertEquals("service_order", pay.getStringExtra("tagactivity"));
        assertEquals("200000", pay.getStringExtra("grandttlservice")); // 2 x 25000 + 1 x 150000
        ArrayList<HashMap<String, String>> order = (ArrayList<HashMap<String, String>>) pay.getSerializableExtra("dataorder");
        assertEquals("SV01", order.get(0).get("id"));
        assertEquals("2", order.get(0).get("qty"));
        assertEquals("SV02", order.get(1).get("id"));
        // the payment stores the order with its items, and shows its code
        JSONObject stored = server.table("orders").getJSONObject(0);
        assertEquals(2, stored.getJSONArray("listitem").length());
        assertEquals(stored.getString("kode_order"), ((TextView) payment.findViewById(R.id.invkodebooking)).getText().toString());
    }

    @Test
    public void quantitiesStayWithinStockAndARowOrdersItsOwn() throws Exception {
        Activity service = open(ServiceActivity.class);
        ListView list = (ListView) service.findViewById(R.id.list);
        // With nothing ticked, pressing order only shows a toast.
        service.findViewById(R.id.btnorder).performClick();
        assertEquals("No Order Selected", ShadowToast.getTextOfLatestToast());
        // Each spinner offers one entry per unit in stock: 5 for the first service, as txavailable
        // shows, and 2 for the second.
        assertEquals(5, qty(list, 0).getAdapter().getCount());
        assertEquals(2, qty(list, 1).getAdapter().getCount());
        qty(list, 0).setSelection(1);
        pump();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged(); // the rows are bound again
        pump();
        // After the rebind, the first row still offers 5 and shows 5 available, so choosing 2
        // neither shrinks its spinner nor lowers the stock shown.
        assertEquals(5, qty(list, 0).getAdapter().getCount());
        assertEquals("5", ((TextView) list.getChildAt(0).findViewById(R.id.txavailable)).getText().toString());

        qty(list, 1).setSelection(1);
        pump();
        // The row's own order button orders just that row without ticking it, so the payment gets
        // SV02 alone.
        list.getChildAt(1).findViewById(R.id.btnorder).performClick();
        Activity data = AppStart.follow(service);
        data.findViewById(R.id.btnlanjut).performClick();
        Intent pay = shadowOf(data).getNextStartedActivity();
        assertEquals(BniVaActivity.class.getName(), pay.getComponent().getClassName());
        // 2 x 150000 for SV02.
        assertEquals("300000", pay.getStringExtra("grandttlservice"));
        assertEquals("2", ((ArrayList<HashMap<String, String>>) pay.getSerializableExtra("dataorder")).get(0).get("qty"));
    }

    @Test
    public void serviceDetailShowsTheServiceAndOrdersIt() throws Exception {
        Intent intent = new Intent(welcome, DetailServiceActivity.class)
                .putExtra("VAR_KODE_JENIS", "SV02").putExtra("VAR_NAMA_JENIS", "Extra Bed").putExtra("VAR_DESKRIPSI", "A folding bed")
                .putExtra("VAR_HARGA", "150000").putExtra("VAR_STOK", "2").putExtra("VAR_SATUAN", "bed");
        welcome.startActivity(intent);
        Activity detail = AppStart.follow(welcome);
        assertEquals("Extra Bed", ((TextView) detail.findViewById(R.id.txtitle)).getText().toString());
        assertEquals("2", ((TextView) detail.findViewById(R.id.txstok)).getText().toString());
        detail.findViewById(R.id.btnorder).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CekRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SV02", next.getStringExtra("VAR_KODE_JENIS"));
        // Ordering from the detail passes the service code on with a count of 1 and finishes the
        // detail screen.
        assertEquals("1", next.getStringExtra("VAR_JML_ROOM"));
        assertTrue(detail.isFinishing());
    }

    /** swipes for a token of the chosen count and returns the OTP sheet */
    private Dialog swipeFor(Activity voucher, int position) throws Exception {
        ((Spinner) voucher.findViewById(R.id.spVoucher)).setSelection(position);
        pump();
        ((ProSwipeButton) voucher.findViewById(R.id.swipevoucher)).performSwipe();
        // Two seconds of looper time let the delayed work after the swipe run before settle; the
        // newest dialog is then taken as the OTP sheet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppStart.settle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types the code into the sheet, validates it, and returns the text of the newest alert
     * dialog, which holds the server's answer.
     */
    private static String submit(Dialog sheet, String otp) throws Exception {
        ((EditText) sheet.findViewById(R.id.ed_code_checkin)).setText(otp);
        sheet.findViewById(R.id.btnValidate).performClick();
        AppStart.settle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String lastOtp() throws Exception {
        JSONArray tokens = server.table("breakfast_tokens");
        // The last row of breakfast_tokens is taken as the token the latest swipe made.
        return tokens.getJSONObject(tokens.length() - 1).getString("otp");
    }

    @Test
    public void breakfastVouchersAreRedeemedWithTheOneTimeCode() throws Exception {
        Activity voucher = open(VoucherBreakfastActivity.class);
        assertEquals("101", ((TextView) voucher.findViewById(R.id.txnumberroom)).getText().toString());
        // Three entries: position p asks for p + 1 vouchers, as the swipe at position 1 redeeming
        // 2 shows.
        assertEquals(3, ((Spinner) voucher.findViewById(R.id.spVoucher)).getAdapter().getCount());

        Dialog sheet = swipeFor(voucher, 1);
        assertEquals("2 breakfast voucher(s) for room 101 redeemed. Enjoy your meal!", submit(sheet, lastOtp()));
        // The quota drops by 2, from 3 to 1; the other test's 3 - 1 = 2 agrees with a start of 3.
        assertEquals(1, server.table("breakfast_kuota").getJSONObject(0).getInt("jml_breakfast"));
    }

    @Test
    public void aWrongOrUsedOneTimeCodeIsRefused() throws Exception {
        Activity voucher = open(VoucherBreakfastActivity.class);
        Dialog sheet = swipeFor(voucher, 0);
        String otp = lastOtp();
        // Picks a six-digit code that always differs from the real one: 000000, or 000001 when the
        // OTP is 000000 itself.
        assertEquals("Kode OTP salah", submit(sheet, otp.equals("000000") ? "000001" : "000000"));
        // A wrong code leaves the sheet open for another try.
        assertTrue(sheet.isShowing());
        // The first correct submit redeems the voucher; its answer is not checked, only that a
        // second use of the same code is refused.
        submit(sheet, otp);
        assertEquals("Kode OTP sudah digunakan", submit(sheet, otp));
        // Only one voucher was taken, so the quota stands at 3 - 1 = 2.
        assertEquals(2, server.table("breakfast_kuota").getJSONObject(0).getInt("jml_breakfast"));
    }

    @Test
    public void slideTimersEndWithTheirScreensAndARowBoundAgainKeepsOne() throws Exception {
        // Threads that already exist are recorded first, so only those the screens below start are
        // counted.
        Set<Thread> before = InHotelTest.timerThreads();
        ActivityController<VoucherBreakfastActivity> voucher = Robolectric.buildActivity(VoucherBreakfastActivity.class).setup();
        AppStart.settle();
        Set<Thread> promos = InHotelTest.startedSince(before);
        // The voucher screen starts one slide timer, which must end once the screen is destroyed.
        assertEquals(1, promos.size());
        voucher.destroy();
        assertEquals(0, InHotelTest.alive(promos, 300));

        ActivityController<ServiceActivity> service = Robolectric.buildActivity(ServiceActivity.class).setup();
        AppStart.settle();
        pump();
        ListView list = (ListView) service.get().findViewById(R.id.list);
        // After notifyDataSetChanged, the number of these threads still alive must equal this
        // count, so rebinding leaves no extra timer running.
        int rows = InHotelTest.startedSince(before).size();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        pump();
        Set<Thread> started = InHotelTest.startedSince(before);
        assertEquals(rows, InHotelTest.alive(started, 300));
        service.destroy();
        assertEquals(0, InHotelTest.alive(started, 5500)); // each ends at its next tick
    }
}
