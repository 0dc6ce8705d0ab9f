/*
 * Robolectric tests drive the booking app's payment screens against a local HotelServer that is
 * started before each test and stopped after it. They check both the screens and the server's
 * tables. Each test reaches a payment screen through bayar, which builds on
 * BookingTest.konfirmasi, ticks the policy box and presses pay. The card path goes further through
 * bayarKartu, which loads the 3-D Secure page and follows its authenticate link itself.
 * PaymentApi.PAID is static state shared with the server side: when true, the card payment ends
 * paid, and otherwise it is declined.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvotra.hotel.server.AppStart;
import com.jalvotra.hotel.server.HotelServer;
import com.jalvotra.hotel.server.PaymentApi;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    HotelServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void tearDown() {
        // Reset the static flag before stopping the server, so a test that set it true cannot make
        // a later card test see a paid answer.
        PaymentApi.PAID = false;
        server.stop();
    }

    /**
     * Reads a view's text by id; a missing id gives a NullPointerException and a view that is not
     * a TextView gives a ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs(Activity a) {
        // The assertions below read booking codes, history and login state from this preferences
        // file.
        return a.getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
    }

    /** From the app's start to the payment screen of the method, the policy agreed. */
    static Activity bayar(String metode) throws Exception {
        Activity konfirmasi = BookingTest.konfirmasi(metode);
        ((CheckBox) konfirmasi.findViewById(R.id.checkSetuju)).setChecked(true);
        konfirmasi.findViewById(R.id.btnbayar).performClick();
        // Returns the screen AppStart.follow gives for what the confirmation screen started, which
        // is the payment screen of the chosen method.
        return AppStart.follow(konfirmasi);
    }

    @Test
    public void bniVirtualAccountStoresTheBookingAndOrder() throws Exception {
        Activity va = bayar("Bank Transfer (BNI)");
        String kode = text(va, R.id.invkodebooking);
        // The virtual account number is 9881 followed by the booking code without its first two
        // characters; for example, a code AB1234 would expect 98811234.
        assertEquals("9881" + kode.substring(2), text(va, R.id.bnkvacode));
        // The history is stored as a JSON array string of codes, so after one booking it must
        // equal an array holding only that code.
        assertEquals(new JSONArray().put(kode).toString(), prefs(va).getString("booking_history", ""));
        assertEquals("menunggu pembayaran", server.table("bookings").getJSONObject(0).getString("status"));

        HashMap<String, String> item = new HashMap<String, String>();
        item.put("id", "1");
        item.put("name", "Laundry");
        item.put("qty", "2");
        item.put("price", "25000");
        ArrayList<HashMap<String, String>> order = new ArrayList<HashMap<String, String>>();
        order.add(item);
        // Opens the BNI screen directly as a service order, with the same extras ServiceTest's
        // data screen passes: the grand total and the order list as a serializable extra.
        Intent intent = new Intent(va, BniVaActivity.class).putExtra("tagactivity", "service_order")
                .putExtra("grandttlservice", "50000").putExtra("dataorder", order);
        Activity service = Robolectric.buildActivity(BniVaActivity.class, intent).setup().get();
        // AppStart.settle runs before the orders table is read, so the order this screen sends is
        // there to read.
        AppStart.settle();
        String kodeOrder = server.table("orders").getJSONObject(0).getString("kode_order");
        // A service order reuses the kode_booking key for its order code, and its code is appended
        // to the history after the booking code.
        assertEquals(kodeOrder, prefs(service).getString("kode_booking", ""));
        assertEquals(new JSONArray().put(kode).put(kodeOrder).toString(), prefs(service).getString("booking_history", ""));
    }

    @Test
    public void gopayLinkIsHandedOn() throws Exception {
        Activity gopay = bayar("GoPay");
        // GoPay shows the code in txtkodebooking, not in invkodebooking as the transfer screens
        // do.
        String kode = text(gopay, R.id.txtkodebooking);
        gopay.findViewById(R.id.link).performClick();
        // Robolectric records started activities instead of launching them, so the link's VIEW
        // intent is read back here; only the prefix up to amount= is checked.
        Intent view = shadowOf(gopay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("gopay://pay?order=" + kode + "&amount="));
    }

    /**
     * Depth-first search of a view tree for the first WebView, returning null when there is none;
     * it is used to reach the 3-D Secure page inside a dialog's decor view.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Card form → token → the 3-D Secure page, followed to its callback as the browser would. */
    static Activity bayarKartu() throws Exception {
        Activity cc = bayar("Credit Card");
        // The card form must be showing before it is filled; the wait below uses the same
        // visibility to tell that the payment has finished.
        assertEquals(View.VISIBLE, cc.findViewById(R.id.scrollViewPaymentCc).getVisibility());
        ((EditText) cc.findViewById(R.id.txtnokartu)).setText("4111111111111111");
        ((EditText) cc.findViewById(R.id.txtcvv)).setText("123");
        ((Spinner) cc.findViewById(R.id.spinexpyear)).setSelection(2);
        cc.findViewById(R.id.btnbayar).performClick();
        // Idles the main looper so the token result can post the 3-D Secure dialog before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog secure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, secure.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        WebView page = webView(secure.getWindow().getDecorView());
        // Rather than rendering the page, the test fetches the URL the WebView last loaded and
        // reads it whole; the \A delimiter makes next() return the entire stream.
        String html = new Scanner((InputStream) new URL(shadowOf(page).getLastLoadedUrl()).getContent(), "UTF-8").useDelimiter("\\A").next();
        // Keeps only the href of the element with id="authenticate"; (?s) lets .* cross line
        // breaks, and if no such link exists the whole page is left unchanged.
        String callback = html.replaceAll("(?s).*id=\"authenticate\" href=\"([^\"]+)\".*", "$1");
        // Requests the callback as the browser would, then tells the app's WebViewClient that this
        // URL finished loading, which is what the app reacts to.
        new URL(callback).getContent();
        shadowOf(page).getWebViewClient().onPageFinished(page, callback);
        final Activity screen = cc;
        // Waits until either the form is hidden, as when a failure is shown, or a new screen was
        // started, as on success; the two tests below check which one happened.
        AppStart.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.scrollViewPaymentCc).getVisibility() != View.VISIBLE
                        || shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        return cc;
    }

    @Test
    public void unpaidCardPaymentShowsTheBanksAnswer() throws Exception {
        Activity cc = bayarKartu();
        assertEquals(View.VISIBLE, cc.findViewById(R.id.divfailure).getVisibility());
        assertEquals("The card payment was declined by the bank", text(cc, R.id.labelerror));
        // A declined payment stays on this screen: no activity is started.
        assertEquals(null, shadowOf(cc).getNextStartedActivity());
    }

    @Test
    public void paidCardPaymentLeadsToTheInvoiceThenHome() throws Exception {
        PaymentApi.PAID = true;
        Activity cc = bayarKartu();
        Activity invoice = AppStart.follow(cc);
        // The invoice must show the code the card screen stored under kode_booking.
        assertEquals(prefs(cc).getString("kode_booking", ""), text(invoice, R.id.invkodebooking));
        assertEquals("sudah dibayar", server.table("bookings").getJSONObject(0).getString("status"));
        ((InvoiceActivity) invoice).goHome(null);
        assertEquals(ReservationActivity.class.getName(), shadowOf(invoice).getNextStartedActivity().getComponent().getClassName());
        prefs(invoice).edit().putString("memberlogin", "true").commit();
        ((InvoiceActivity) invoice).goHome(null);
        assertEquals(HomeActivity.class.getName(), shadowOf(invoice).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListsTheBookingAndItsDetail() throws Exception {
        // Other banks get an account number of 688 followed by the code without its first two
        // characters, as the detail check below expects.
        Activity transfer = bayar("Bank Transfer (Others Bank)");
        String kode = text(transfer, R.id.invkodebooking);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        ((MainActivity) main).onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_history_pemesanan));
        Activity history = AppStart.follow(main);
        ListView list = (ListView) history.findViewById(R.id.listHistory);
        View row = BookingTest.row(list, 0);
        assertEquals("Waiting for Payment", ((TextView) row.findViewById(R.id.hisstatusbooking)).getText().toString());
        list.performItemClick(row, 0, 0);
        Activity detail = AppStart.follow(history);
        assertEquals(kode, text(detail, R.id.dtkodebooking));
        assertEquals("688" + kode.substring(2), text(detail, R.id.bnkvacode));

        // With the server stopped, the same row still opens a detail that shows the status the
        // list had.
        server.stop();
        list.performItemClick(row, 0, 0);
        detail = AppStart.follow(history);
        assertEquals("Waiting for Payment", text(detail, R.id.dtstatus));
    }
}
