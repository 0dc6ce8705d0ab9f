/*
 * Drives the guest comment screens through Robolectric against a HotelServer that each test starts
 * in setUp and stops in tearDown. Each test opens the comment list and reaches the add form
 * through the list's menu. The add form carries its own login and registration panels. The tests
 * check that signing in there writes memberid into the BookingSetting preferences and reveals the
 * comment form, and that a posted comment comes back at the top of the list. Every click that
 * reaches the server is followed by AppStart.settle before anything is asserted.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvotra.hotel.server.AppStart;
import com.jalvotra.hotel.server.HotelServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.jalvotra.hotel.InfoTest.count;
import static com.jalvotra.hotel.InfoTest.dialog;
import static com.jalvotra.hotel.InfoTest.open;
import static com.jalvotra.hotel.InfoTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/* Guest comments: the list, pull to refresh, and the add form with its own login and registration. */
@RunWith(RobolectricTestRunner.class)
public class InfoCommentTest {
    /**
     * A new server is started for every test. Tests also seed its tables directly, as
     * pullToRefreshShowsNewComments does with comments.
     */
    HotelServer server;
    /**
     * The BookingSetting preferences, taken from the activity that AppStart.launch returns. Tests
     * read memberid from it and write a logged-in member into it.
     */
    SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        sp = AppStart.launch().getSharedPreferences("BookingSetting", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Runs even when the test failed, because JUnit always calls @After methods, so every
        // test's server is stopped.
        server.stop();
    }

    /**
     * Sets an EditText's content by id. The view must be an EditText, or the cast throws
     * ClassCastException.
     */
    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** The comment list, then its add menu, as a guest sees them. */
    Activity addForm() throws Exception {
        Activity list = open(CommentActivity.class);
        // Exactly one comment exists before anything is posted, so the later count of 2 proves the
        // new comment arrived.
        assertEquals(1, count(list, R.id.listviewcomment));
        // The add menu item starts a new screen, and AppStart.follow hands that screen back so the
        // test can work on it.
        shadowOf(list).clickMenuItem(R.id.btn_add_comment);
        return AppStart.follow(list);
    }

    @Test
    public void guestRegistersInlineAndPostsAComment() throws Exception {
        Activity add = addForm();
        // A guest with no login stored sees the login panel first.
        assertEquals(View.VISIBLE, add.findViewById(R.id.formlogin).getVisibility());
        // The register link brings up the registration fields typed below in place of the login
        // panel.
        add.findViewById(R.id.linkdaftar).performClick();
        type(add, R.id.regnama, "Sari Dewi");
        type(add, R.id.regemail, "sari@example.com");
        type(add, R.id.regpassword, "kunci123");
        type(add, R.id.regkonfpassword, "kunci123");
        add.findViewById(R.id.btn_daftar).performClick();
        // Lets the registration request and its callback finish before the dialog and preferences
        // are read.
        AppStart.settle();
        assertEquals("Signed in successfully !", dialog());
        // The seeded data holds one member with id 1, so the newly registered guest is expected to
        // get id 2.
        assertEquals("2", sp.getString("memberid", ""));
        assertEquals(View.VISIBLE, add.findViewById(R.id.formkomentar).getVisibility());
        // After registering, the comment form shows with the new e-mail already filled in, so no
        // second login is needed.
        assertEquals("sari@example.com", ((TextView) add.findViewById(R.id.komenemail)).getText().toString());

        type(add, R.id.komenisi, "The breakfast was great.");
        add.findViewById(R.id.btn_submit).performClick();
        AppStart.settle();
        // Submitting returns to the list. The posted comment is expected at row 0, ahead of the
        // seeded one.
        Activity list = AppStart.follow(add);
        assertEquals(2, count(list, R.id.listviewcomment));
        View first = row(list, R.id.listviewcomment, 0);
        assertEquals("Sari Dewi", ((TextView) first.findViewById(R.id.namamember)).getText().toString());
        assertEquals("The breakfast was great.", ((TextView) first.findViewById(R.id.isicomment)).getText().toString());
    }

    @Test
    public void guestLogsInInlineOnlyWithTheRightPassword() throws Exception {
        Activity add = addForm();
        type(add, R.id.username, "budi@example.com");
        type(add, R.id.password, "salah");
        add.findViewById(R.id.btn_login).performClick();
        AppStart.settle();
        assertEquals("Wrong e-mail or password", dialog());
        // A wrong password keeps the comment form fully GONE, not just INVISIBLE.
        assertEquals(View.GONE, add.findViewById(R.id.formkomentar).getVisibility());

        // Only the password is retyped; the e-mail from the first attempt stays in its field.
        type(add, R.id.password, "rahasia1");
        add.findViewById(R.id.btn_login).performClick();
        AppStart.settle();
        // Id 1 is the seeded member who owns this e-mail.
        assertEquals("1", sp.getString("memberid", ""));
        assertEquals(View.VISIBLE, add.findViewById(R.id.formkomentar).getVisibility());
    }

    @Test
    public void incompleteFormsAreRefused() throws Exception {
        Activity add = addForm();
        add.findViewById(R.id.linkdaftar).performClick();
        type(add, R.id.regnama, "Sari Dewi");
        add.findViewById(R.id.btn_daftar).performClick();
        // With only the name filled, registration is refused in the form itself, so no settle is
        // needed before reading the dialog.
        assertEquals("form is not complete", dialog());

        // Writes a logged-in member straight into preferences so the next add form opens on the
        // comment panel. commit writes synchronously, before the form is built.
        sp.edit().putString("memberlogin", "true").putString("memberid", "1").putString("memberemail", "budi@example.com").commit();
        add = addForm();
        add.findViewById(R.id.btn_submit).performClick();
        // Submitting with an empty comment body is refused with the same message.
        assertEquals("form is not complete", dialog());
    }

    @Test
    public void pullToRefreshShowsNewComments() throws Exception {
        // Cast to CommentActivity so onRefresh can be called directly, as a pull gesture would
        // call it.
        CommentActivity list = (CommentActivity) open(CommentActivity.class);
        // The row is added after the list has already loaded, so only a refresh can show it.
        server.table("comments").put(new JSONObject().put("id_komentar", "2").put("id_member", "1")
                .put("tgl_komentar", "01 Dec 2026 20:00:00").put("isi_komentar", "Quiet room.").put("platform", "android"));
        list.onRefresh();
        AppStart.settle();
        assertEquals(2, count(list, R.id.listviewcomment));
    }
}
