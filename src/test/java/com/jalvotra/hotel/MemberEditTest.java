/*
 * Covers viewing and editing the member profile, the loyalty card login, and logging out from two
 * navigation drawers. It reuses MemberTest's login helpers against a HotelServer started for each
 * test. Most tests log in through the e-mail form, wait until memberlogin becomes true, then build
 * the profile or edit screen directly. Every save goes through a dialog that asks for the current
 * password. A picked photo is supplied by a ContentProvider registered under an authority and by
 * an input stream mapped to the photo's content URI, so the edit screen reads a real PNG that the
 * server serves. Assertions check both the server's members table and the BookingSetting
 * preferences; a refused edit must leave both unchanged.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.jalvotra.hotel.server.AppStart;
import com.jalvotra.hotel.server.HotelServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

import static com.jalvotra.hotel.MemberTest.answer;
import static com.jalvotra.hotel.MemberTest.awaitLogin;
import static com.jalvotra.hotel.MemberTest.login;
import static com.jalvotra.hotel.MemberTest.prefs;
import static com.jalvotra.hotel.MemberTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberEditTest {
    /**
     * A new server is started per test. Its members table is read directly to check what a save
     * stored.
     */
    HotelServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A picture in the phone's gallery, as the image picker hands it back. */
    public static class Gallery extends ContentProvider {
        /**
         * Returning true lets Robolectric finish setting up the provider.
         */
        public boolean onCreate() { return true; }
        /**
         * Whatever this returns is what ContentResolver.getType reports for a picked URI under
         * this authority.
         */
        public String getType(Uri uri) { return "image/png"; }
        /**
         * The remaining operations do nothing; the picture's bytes come from the stream the tests
         * register on the resolver.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A picture whose provider gives no type. */
    public static class Camera extends Gallery {
        /**
         * With a null type there is no MIME type for the edit screen to map, yet the stored photo
         * name is still expected to end in .png.
         */
        public String getType(Uri uri) { return null; }
    }

    JSONObject budi() throws Exception {
        // Reads the live table entry at index 0, the seeded member, so values written by a save
        // show up without reloading.
        return server.table("members").getJSONObject(0);
    }

    /** Logged in as Budi, Home's account button → profile → edit. */
    Activity openEdit() throws Exception {
        login("budi@example.com", "rahasia1");
        awaitLogin();
        Activity profil = Robolectric.buildActivity(ProfilMemberActivity.class).setup().get();
        // The edit menu item on the profile starts the edit screen, which AppStart.follow returns.
        shadowOf(profil).clickMenuItem(R.id.action_edit);
        return AppStart.follow(profil);
    }

    /** Save, then the current password in the dialog, then OK. */
    static void save(Activity edit, String current) {
        // Save does not send anything yet. It opens a dialog that asks for the current password,
        // and the edit goes out only after OK. The result arrives later, so callers wait for
        // relsukses.
        edit.findViewById(R.id.btnsave).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edpass)).setText(current);
        ask.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void profileShowsMemberWithPhoto() throws Exception {
        login("budi@example.com", "rahasia1");
        awaitLogin();
        final Activity profil = Robolectric.buildActivity(ProfilMemberActivity.class).setup().get();
        assertEquals("Budi Santoso", ((TextView) profil.findViewById(R.id.profil_nama)).getText().toString());
        assertEquals("081234567890", ((TextView) profil.findViewById(R.id.profil_phone)).getText().toString());
        assertEquals("Bandung", ((TextView) profil.findViewById(R.id.profil_city)).getText().toString());
        assertEquals("member", ((TextView) profil.findViewById(R.id.memberlevel)).getText().toString());
        // The photo loads asynchronously from the server, so the test polls until the ImageView
        // has a drawable.
        AppStart.waitUntil(() -> ((ImageView) profil.findViewById(R.id.fotoPforil)).getDrawable() != null);
    }

    @Test
    public void editProfileSavesFieldsPhotoAndPasswordAndKeepsGender() throws Exception {
        Activity edit = openEdit();
        type(edit, R.id.txnama, "Budi S.");
        type(edit, R.id.txcity, "Yogyakarta");
        ((Spinner) edit.findViewById(R.id.spgender)).setSelection(1);

        Uri photo = Uri.parse("content://gallery/budi");
        // Registers Gallery under the gallery authority so the resolver can answer getType for the
        // photo URI.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // When the screen opens the photo URI, the resolver hands back the server's own PNG, so
        // the upload carries real image bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(photo, new URL(server.baseUrl() + "/lib/img/budi.png").openStream());
        // Lets MimeTypeMap turn the image/png type from Gallery into a png extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        edit.findViewById(R.id.btnchoose).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        // Answers the picker request with RESULT_OK and the photo URI as data, as the system
        // picker would.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));

        // Opening the new-password panel makes this save change the password too, hence the
        // combined success message.
        edit.findViewById(R.id.relbtnadd).performClick();
        type(edit, R.id.txnewpass, "melati99");
        type(edit, R.id.txconnewpass, "melati99");
        save(edit, "rahasia1");
        final View done = edit.findViewById(R.id.relsukses);
        AppStart.waitUntil(() -> done.getVisibility() == View.VISIBLE);

        assertEquals("Your profile and password have been updated", ((TextView) edit.findViewById(R.id.txinfo)).getText().toString());
        JSONObject budi = budi();
        assertEquals("Budi S.", budi.getString("nama_member"));
        assertEquals("Yogyakarta", budi.getString("kota_member"));
        assertEquals("P", budi.getString("gender_member"));
        assertEquals("melati99", budi.getString("password"));
        // Stored photo names take the form member/<id>-<digits>.png. Id 1 is the seeded member,
        // and the digits differ from upload to upload.
        assertTrue(budi.getString("foto_member").matches("member/1-\\d+\\.png"));
        assertEquals("Budi S.", prefs().getString("membername", ""));
        // The cached photo URL is the server's image path followed by the stored name.
        assertEquals(server.baseUrl() + "/lib/img/" + budi.getString("foto_member"), prefs().getString("memberphoto", ""));

        // the next edit starts from the saved gender, so saving it unchanged keeps it
        Activity again = Robolectric.buildActivity(EditProfilMemberActivity.class).setup().get();
        // The current password is now the one this test just set.
        save(again, "melati99");
        final View doneAgain = again.findViewById(R.id.relsukses);
        AppStart.waitUntil(() -> doneAgain.getVisibility() == View.VISIBLE);
        assertEquals("P", budi().getString("gender_member"));
    }

    @Test
    public void photoOfATypeWithNoExtensionIsSentAsPng() throws Exception {
        Activity edit = openEdit();
        Uri photo = Uri.parse("content://camera/budi");
        Robolectric.setupContentProvider(Camera.class, "camera");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(photo, new URL(server.baseUrl() + "/lib/img/budi.png").openStream());
        edit.findViewById(R.id.btnchoose).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        save(edit, "rahasia1");
        final View done = edit.findViewById(R.id.relsukses);
        AppStart.waitUntil(() -> done.getVisibility() == View.VISIBLE);
        // Even with no type from the provider, the stored name ends in .png.
        assertTrue(budi().getString("foto_member").matches("member/1-\\d+\\.png"));
    }

    @Test
    public void googleMemberSavesAnEditWithTheGivenPassword() throws Exception {
        Activity login = MemberTest.openLogin();
        // The next Google sign-in returns this account. No member has its e-mail yet, so signing
        // in adds one at index 1 of members.
        GoogleSignInApi.heldAccount = new GoogleSignInAccount("g9", "Sari D.", "sari@example.com");
        login.findViewById(R.id.loginwithgmail).performClick();
        MemberTest.answerSignIn(login);
        awaitLogin();
        // The new member's password is read from the table, because the edit dialog still asks for
        // a current password.
        JSONObject sari = server.table("members").getJSONObject(1);
        Activity edit = Robolectric.buildActivity(EditProfilMemberActivity.class).setup().get();
        type(edit, R.id.txcity, "Surabaya");
        save(edit, sari.getString("password"));
        final View done = edit.findViewById(R.id.relsukses);
        AppStart.waitUntil(() -> done.getVisibility() == View.VISIBLE);
        // The object read before the save is the live table entry, so it shows the new city
        // without reloading.
        assertEquals("Surabaya", sari.getString("kota_member"));
    }

    @Test
    public void editProfileRefusesShortPasswordAndWrongCurrentPassword() throws Exception {
        Activity edit = openEdit();
        edit.findViewById(R.id.relbtnadd).performClick();
        type(edit, R.id.txnewpass, "abc");
        type(edit, R.id.txconnewpass, "abc");
        // A three-character new password is refused as soon as Save is pressed, before the
        // current-password dialog opens.
        assertEquals("New Password is very short \n Required 5 character or more", answer(edit.findViewById(R.id.btnsave)));

        // dontchange closes the password panel, so the next save changes only the name.
        edit.findViewById(R.id.dontchange).performClick();
        type(edit, R.id.txnama, "Somebody Else");
        edit.findViewById(R.id.btnsave).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edpass)).setText("salah");
        // A wrong current password leaves both the server's record and the cached name unchanged.
        assertEquals("Wrong password", answer(ask.findViewById(R.id.btn_ok)));
        assertEquals("Budi Santoso", budi().getString("nama_member"));
        assertEquals("Budi Santoso", prefs().getString("membername", ""));
    }

    @Test
    public void loyaltyCardLogsInAndOut() throws Exception {
        Activity welcome = AppStart.launch();
        welcome.findViewById(R.id.btnloyaltyprogram).performClick();
        Activity loyalty = AppStart.follow(welcome);
        // The card number acts as the username. A wrong password comes back as the server's
        // message, read through answer.
        type(loyalty, R.id.txtloginusername, "5001000100010001");
        type(loyalty, R.id.txtloginpassword, "salah");
        assertEquals("Wrong card number or password", answer(loyalty.findViewById(R.id.btnloyaltylogin)));

        type(loyalty, R.id.txtloginpassword, "rahasia1");
        loyalty.findViewById(R.id.btnloyaltylogin).performClick();
        // Waits for accountlogin, which is kept apart from memberlogin, then reads the card
        // member's number from accountdata.
        AppStart.waitUntil(() -> prefs().getString("accountlogin", "").equals("true"));
        assertEquals("JLV0001", new JSONObject(prefs().getString("accountdata", "")).getString("no_anggota"));
        Activity card = AppStart.follow(loyalty);
        card.findViewById(R.id.btnloyaltyaktivasi).performClick();
        Activity aktivasi = AppStart.follow(card);
        aktivasi.findViewById(R.id.btnloyalty).performClick();
        // The activation screen's button leads back to LoyaltyProgramActivity.
        assertEquals(LoyaltyProgramActivity.class.getName(), shadowOf(aktivasi).getNextStartedActivity().getComponent().getClassName());

        // Logout clears accountdata, and the screen that follows is the card login form again.
        card.findViewById(R.id.btnloyaltylogout).performClick();
        assertEquals("", prefs().getString("accountdata", ""));
        Activity loggedOut = AppStart.follow(card);
        assertTrue(loggedOut.findViewById(R.id.txtloginusername) != null);
    }

    /**
     * Proves that a logout lands on WelcomeActivity and that a normal e-mail login still works
     * from there.
     */
    static void loginAgain(Activity welcome) throws Exception {
        assertTrue(welcome instanceof WelcomeActivity);
        welcome.findViewById(R.id.btnmasuk).performClick();
        Activity login = AppStart.follow(welcome);
        type(login, R.id.input_email_member, "budi@example.com");
        type(login, R.id.input_pass_member, "rahasia1");
        login.findViewById(R.id.btnloginmember).performClick();
        awaitLogin();
    }

    @Test
    public void logoutFromHomeDrawerReturnsToWelcome() throws Exception {
        Activity login = login("budi@example.com", "rahasia1");
        awaitLogin();
        Activity home = AppStart.follow(login);
        ((NavigationView) home.findViewById(R.id.nav_view_right)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals("", prefs().getString("memberlogin", ""));
        assertEquals("", prefs().getString("memberid", ""));
        // The screen that follows the logout must be Welcome, where loginAgain logs in again.
        loginAgain(AppStart.follow(home));
    }

    @Test
    public void exitFromMainDrawerLogsOut() throws Exception {
        Activity login = login("budi@example.com", "rahasia1");
        awaitLogin();
        Activity welcome = AppStart.launch();
        welcome.findViewById(R.id.btnloyaltyprogram).performClick();
        Activity loyalty = AppStart.follow(welcome);
        loyalty.findViewById(R.id.btnloyaltymain).performClick();
        Activity main = AppStart.follow(loyalty);
        main.findViewById(R.id.btninvoice).performClick();
        // The invoice button starts InvoiceActivity.
        assertEquals(InvoiceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals("", prefs().getString("memberlogin", ""));
        // Exit leaves the app by starting an intent in the HOME category.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(main).getNextStartedActivity().getCategories().iterator().next());
        loginAgain(AppStart.launch());
    }
}
