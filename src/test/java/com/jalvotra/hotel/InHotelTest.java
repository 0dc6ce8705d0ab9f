/*
 * Robolectric tests cover the in-hotel part of the app for a logged-in member, against a
 * HotelServer started before and stopped after each test. home() reaches the member home by
 * writing the member's login preferences directly and pressing the welcome screen's entry button.
 * codeScreen() and chat() go on from there through the check-in code screen to the chat, and
 * enterCode and send type, click and settle. Tests follow started intents, read the BookingSetting
 * preferences and the server's tables, and swap a server endpoint to test a late reply. The
 * timer-thread helpers, which BookingTest also uses, compare running java.util.Timer threads
 * before and after a screen to show that its slide timers end with it.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InHotelTest {
    /**
     * The check-in code the tests expect the server to accept; the token test expects it in row 0
     * of checkin_codes.
     */
    static final String CODE = "JLV-101-BDS";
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
    public void homeTakesTheCodeThenShowsPopupPromosInboxCountDrawerAndWaysOn() throws Exception {
        Activity home = home();
        // Right after home() returns, the latest dialog is the code sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.ed_code_checkin)).setText(CODE);
        sheet.findViewById(R.id.btnValidate).performClick();
        AppStart.settle();
        assertFalse(sheet.isShowing());
        // An accepted code marks the code as in use in the preferences and shows one unread
        // message on the badge.
        assertEquals("in used", prefs(home).getString("status_code", ""));
        assertEquals("1", ((TextView) home.findViewById(R.id.txBadges)).getText().toString());

        Dialog popup = null;
        // Several dialogs may be shown; the popup is the one that holds the vppopup pager, and the
        // last match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.vppopup) != null) popup = d;
        View page = ((ViewPager) popup.findViewById(R.id.vppopup)).getChildAt(0);
        assertEquals("Weekend Getaway", ((TextView) page.findViewById(R.id.promocaption)).getText().toString());
        page.performClick();
        // The first promo page passes its position, 0, as a string extra.
        assertEquals("0", next(home, ListPopUpActivity.class).getStringExtra("position_promo"));
        popup.findViewById(R.id.hello).performClick();
        next(home, ListPopUpActivity.class);

        home.findViewById(R.id.relativeLayouttopbutton2).performClick();
        next(home, IHExpMenuActivity.class);
        home.findViewById(R.id.btnaccount).performClick();
        next(home, ProfilMemberActivity.class);

        shadowOf(home).clickMenuItem(R.id.action_openRight);
        // The drawer's open animation only advances as looper time moves on and frames are drawn,
        // so three 300 ms steps, each followed by a draw into a bitmap, let it finish before
        // isDrawerOpen is checked.
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        }
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view_right);
        drawer.getMenu().performIdentifierAction(R.id.nav_history_pemesanan, 0);
        next(home, HistoryPemesananActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        next(home, GalleryActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.nav_rooms, 0);
        assertEquals("rooms", next(home, RoomActivity.class).getStringExtra("kategori"));
        // Logout clears memberlogin to an empty string and returns to the welcome screen.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        next(home, WelcomeActivity.class);
        assertEquals("", prefs(home).getString("memberlogin", ""));
    }

    @Test
    public void checkinCodeWithTheDeviceTokenLeadsToChat() throws Exception {
        Activity validate = codeScreen();
        enterCode(validate, CODE);
        // The token written to the preferences must be non-empty and match the one the server
        // stored with the code.
        String token = prefs(validate).getString("device_token", "");
        assertFalse(token.isEmpty());
        assertEquals(token, server.table("checkin_codes").getJSONObject(0).getString("device_token"));
        assertEquals("aktif", prefs(validate).getString("chat_status", ""));
        next(validate, ChattingActivity.class);
    }

    @Test
    public void wrongCheckinCodeShowsTheServersRefusal() throws Exception {
        Activity validate = codeScreen();
        enterCode(validate, "JLV-999-XXX");
        assertEquals("Kode check in tidak valid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused code starts no screen.
        assertNull(shadowOf(validate).getNextStartedActivity());
    }

    @Test
    public void inboxShowsMessagesOpensOneAndKeepsItsCacheAfterARefresh() throws Exception {
        Activity home = home();
        // Closing the code sheet with its exit image skips entering a code.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgexit).performClick();
        AppStart.settle();
        home.findViewById(R.id.btninbox).performClick();
        // The started intent is replayed into a real InboxActivity so that it runs with the same
        // extras.
        ActivityController<InboxActivity> inbox = Robolectric.buildActivity(InboxActivity.class, next(home, InboxActivity.class)).setup();
        ListView list = (ListView) inbox.get().findViewById(R.id.listviewinbox);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Unread", ((TextView) row.findViewById(R.id.statusinbox)).getText().toString());
        row.performClick();

        Activity detail = AppStart.follow(inbox.get());
        assertEquals("Welcome to Jalvotra Hotel", ((TextView) detail.findViewById(R.id.detail_subjek)).getText().toString());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webViewKebijakan)).getLastLoadDataWithBaseURL().data.contains("Breakfast is served"));

        // Going through stop, restart and resume reloads the list, and the opened message must now
        // show as read.
        inbox.pause().stop().restart().start().resume();
        AppStart.settle();
        list = (ListView) inbox.get().findViewById(R.id.listviewinbox);
        assertEquals("read", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.statusinbox)).getText().toString());
        // A new inbox instance must still list both messages.
        list = (ListView) Robolectric.buildActivity(InboxActivity.class).setup().get().findViewById(R.id.listviewinbox);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void chatShowsTheThreadAndSendsAMessage() throws Exception {
        Activity chat = chat();
        RecyclerView thread = (RecyclerView) chat.findViewById(R.id.recycler_view);
        // The seeded thread holds one message.
        assertEquals(1, thread.getAdapter().getItemCount());
        send(chat, "Extra towels please");
        assertEquals(2, thread.getAdapter().getItemCount());
        // The member's own message must use a different view type from the seeded one.
        assertTrue(thread.getAdapter().getItemViewType(0) != thread.getAdapter().getItemViewType(1));
        assertEquals("", ((EditText) chat.findViewById(R.id.linSend).findViewById(R.id.message)).getText().toString());
        // Row 1 of chats is the message just sent.
        JSONObject stored = server.table("chats").getJSONObject(1);
        assertEquals("Extra towels please", stored.getString("message"));
        assertEquals("member", stored.getString("sender_type"));
    }

    @Test
    public void chatRefusesAnEmptyMessageAndSendsBackToTheCodeScreenOnceTheStayEnds() throws Exception {
        Activity chat = chat();
        // Whitespace-only text counts as empty: a toast is shown and chats keeps only its seeded
        // row.
        send(chat, "   ");
        assertEquals("Enter a message", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.table("chats").length());

        // Changing the code's status on the server makes the next send fail, and the chat returns
        // to the code screen with its top layout visible.
        server.table("checkin_codes").getJSONObject(0).put("status_code", "checked out");
        send(chat, "Late checkout?");
        assertEquals("Kode check in sudah tidak berlaku", ShadowToast.getTextOfLatestToast());
        Activity validate = AppStart.follow(chat);
        assertEquals(View.VISIBLE, validate.findViewById(R.id.relatas).getVisibility());
    }

    @Test
    public void inHotelMenuShowsInfoSlidesAndItsTilesLeadOn() throws Exception {
        Activity home = home();
        home.findViewById(R.id.relativeLayouttopbutton2).performClick();
        Activity menu = AppStart.follow(home);
        ViewPager slides = (ViewPager) menu.findViewById(R.id.vppromo);
        assertEquals(2, slides.getAdapter().getCount());
        // Slide 1 opens the second info entry.
        slides.getChildAt(1).performClick();
        Activity info = AppStart.follow(menu);
        assertEquals("Pool hours", ((TextView) info.findViewById(R.id.infojudul)).getText().toString());

        Object[][] tiles = {{R.id.ihe_menu_rec_area, LokasiSekitarHotelActivity.class}, {R.id.ihe_menu_facility, FasilitasHotelListActivity.class},
                {R.id.ihe_menu_event, TrendingEventListActivity.class}, {R.id.ihe_menu_service, ServiceActivity.class},
                {R.id.ihe_menu_gllery, GalleryActivity.class}, {R.id.ihe_menu_restaurant, ListPromoActivity.class},
                {R.id.ihe_menu_access, EmergencyContactActivity.class}, {R.id.ihe_menu_comment, CommentActivity.class},
                {R.id.ihe_menu_voucher, ValidateCheckinActivity.class}};
        // Each click is checked at once, because next removes the intent it reads, so one tile's
        // intent is never mistaken for another's.
        for (Object[] tile : tiles) {
            menu.findViewById((Integer) tile[0]).performClick();
            next(menu, (Class<?>) tile[1]);
        }
        // The voucher tile leads to the code screen, and a valid code there leads on to the
        // breakfast voucher.
        menu.findViewById(R.id.ihe_menu_voucher).performClick();
        Activity validate = AppStart.follow(menu);
        enterCode(validate, CODE);
        next(validate, VoucherBreakfastActivity.class);
    }

    @Test
    public void homeSlideAndPopupTimersEndWithThePopupAndTheScreen() throws Exception {
        home();
        // A second home screen is built through a controller so the test can destroy it; its code
        // sheet becomes the latest dialog.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Set<Thread> before = timerThreads();
        sheet.findViewById(R.id.imgexit).performClick();
        AppStart.settle();
        Set<Thread> first = startedSince(before);
        assertEquals(2, first.size()); // the promo slides' and the popup's
        // Closing the popup ends its timer, leaving only the slides' timer of the first load.
        popup().findViewById(R.id.linExit).performClick();
        assertEquals(1, alive(first, 300));
        sheet.findViewById(R.id.imgexit).performClick(); // the lists load again: the former slides' timer ends
        AppStart.settle();
        assertEquals(0, alive(first, 300));
        // Only live threads are listed, so the ended first timers drop out and this set holds the
        // timers of the second load.
        Set<Thread> second = startedSince(before);
        popup().findViewById(R.id.linExit).performClick();
        controller.destroy();
        assertEquals(0, alive(second, 300));
    }

    @Test
    public void inHotelMenuSlidesEndWithTheScreenAndALateReplyIsDropped() throws Exception {
        home();
        Set<Thread> before = timerThreads();
        ActivityController<IHExpMenuActivity> menu = Robolectric.buildActivity(IHExpMenuActivity.class).setup();
        AppStart.settle();
        Set<Thread> started = startedSince(before);
        // The menu starts exactly one slide timer.
        assertEquals(1, started.size());
        menu.destroy();
        assertEquals(0, alive(started, 300));

        final CountDownLatch reply = new CountDownLatch(1);
        // The info endpoint now blocks until the latch opens and then answers with a failure, so
        // the reply reaches a screen that is already destroyed.
        server.endpoint("inhotelgetinfo", r -> { reply.await(); return HotelServer.failed("Coba lagi nanti"); });
        Robolectric.buildActivity(IHExpMenuActivity.class).setup().destroy(); // left before the reply
        reply.countDown();
        // The test passes if settling with the late reply raises nothing.
        AppStart.settle();
    }

    private static Dialog popup() {
        Dialog popup = null;
        // Returns null when no shown dialog holds the popup pager.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.vppopup) != null) popup = d;
        return popup;
    }

    /** The java.util.Timer threads that run now. */
    static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<Thread>();
        // Uses java.util.Timer's default thread names, Timer-0, Timer-1 and so on; a Timer given
        // another name is not counted.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) timers.add(t);
        return timers;
    }

    static Set<Thread> startedSince(Set<Thread> before) {
        // Threads that run now and were absent from before; threads that ended meanwhile are not
        // in getAllStackTraces, so they drop out.
        Set<Thread> started = timerThreads();
        started.removeAll(before);
        return started;
    }

    /** How many of the threads still run after a wait of the given length. */
    static int alive(Set<Thread> threads, long millis) throws InterruptedException {
        // Counts once after a single fixed wait, without polling.
        Thread.sleep(millis);
        int n = 0;
        for (Thread t : threads) if (t.isAlive()) n++;
        return n;
    }

    /** The member home from the app's start for the seeded member; its preferences are written as LoginActivity's success branch writes them. */
    private Activity home() throws Exception {
        Activity welcome = AppStart.launch();
        // Row 0 of members is the seeded member whose fields are copied.
        JSONObject m = server.table("members").getJSONObject(0);
        prefs(welcome).edit().putString("memberlogin", "true").putString("memberid", m.getString("id_member"))
                .putString("membername", m.getString("nama_member")).putString("memberemail", m.getString("email_member"))
                .putString("memberphone", m.getString("notelp_member")).putString("membergender", m.getString("gender_member"))
                .putString("membercity", m.getString("kota_member")).putString("memberpoint", m.getString("poin_member"))
                .putString("memberlevel", m.getString("level_member")).putString("membercardno", m.getString("no_kartu"))
                .putString("memberphoto", m.getString("foto_member")).commit();
        welcome.findViewById(R.id.btnmasuk).performClick();
        return AppStart.follow(welcome);
    }

    private Activity codeScreen() throws Exception {
        Activity home = home();
        home.findViewById(R.id.btnchat).performClick();
        return AppStart.follow(home);
    }

    private Activity chat() throws Exception {
        Activity validate = codeScreen();
        enterCode(validate, CODE);
        return AppStart.follow(validate);
    }

    private static void enterCode(Activity validate, String code) throws Exception {
        ((EditText) validate.findViewById(R.id.ed_code_checkin)).setText(code);
        validate.findViewById(R.id.btnValidate).performClick();
        // Settling lets the server's reply arrive before the caller asserts.
        AppStart.settle();
    }

    private static void send(Activity chat, String message) throws Exception {
        ((EditText) chat.findViewById(R.id.linSend).findViewById(R.id.message)).setText(message);
        chat.findViewById(R.id.btn_send).performClick();
        AppStart.settle();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so successive calls see starts in
        // order; the target class is asserted and the intent is returned for its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static SharedPreferences prefs(Activity activity) {
        // BookingSetting with mode 0, MODE_PRIVATE, is the preference file the tests read and
        // write.
        return activity.getSharedPreferences("BookingSetting", 0);
    }
}
