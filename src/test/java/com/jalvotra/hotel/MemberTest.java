/*
 * Drives member login and registration through the Welcome, Login, Register and Forgot Password
 * screens against a HotelServer started for each test. Members log in with the e-mail form or
 * through Facebook and Google sign-in. The sign-in libraries are steered by static held account
 * and failure fields, which setUp clears. answerSignIn returns the started sign-in request to the
 * screen as the library's screen would. Static helpers here are shared with MemberEditTest: they
 * wait for a server-answered alert or for memberlogin to turn true, and they report which screen a
 * screen started.
 */
package com.jalvotra.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.jalvotra.hotel.server.AppStart;
import com.jalvotra.hotel.server.HotelServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    HotelServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        // These fields are static, so clearing them keeps one test's sign-in setup from leaking
        // into the next.
        LoginManager.heldAccount = null;
        LoginManager.heldFailure = null;
        GoogleSignInApi.heldAccount = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static SharedPreferences prefs() {
        // Opens the same BookingSetting file the other tests use; mode 0 is the value of
        // MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("BookingSetting", 0);
    }

    static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Clicks and waits for the dialog that answers it. */
    static String answer(View button) throws Exception {
        // Remembers the alert shown before the click, so an older alert is not taken as the
        // answer. ProgressDialog is an AlertDialog subclass and is skipped, so the wait runs past
        // the loading spinner to the real message.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        button.performClick();
        AppStart.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return dialogText();
    }

    static void awaitLogin() throws Exception {
        // Polls, because the login request completes asynchronously after the click.
        AppStart.waitUntil(() -> prefs().getString("memberlogin", "").equals("true"));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String next(Activity a) {
        // getNextStartedActivity consumes the intent, so a second call sees the next one. Returns
        // null when nothing was started or when the intent has no component, as with an implicit
        // intent.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    /** Welcome → Login. */
    static Activity openLogin() throws Exception {
        Activity welcome = AppStart.launch();
        welcome.findViewById(R.id.btnmasuk).performClick();
        return AppStart.follow(welcome);
    }

    /** Welcome → Login → e-mail and password → Login; returns the login screen. */
    static Activity login(String email, String password) throws Exception {
        Activity login = openLogin();
        type(login, R.id.input_email_member, email);
        type(login, R.id.input_pass_member, password);
        login.findViewById(R.id.btnloginmember).performClick();
        return login;
    }

    /** Hands the sign-in screen the app started back to it, as the Facebook or Google screen would. */
    static void answerSignIn(Activity a) throws Exception {
        // Sends the request's own intent back as the result data with RESULT_OK, then settles so
        // the sign-in callback and any server call finish.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, asked.intent);
        AppStart.settle();
    }

    JSONObject member(String email) throws Exception {
        JSONArray members = server.table("members");
        // Linear search by e-mail. It returns null when nothing matches, so a caller chaining
        // getString would throw NullPointerException.
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("email_member").equals(email)) return members.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void loginWithPasswordStoresMemberAndOpensHome() throws Exception {
        Activity login = login("budi@example.com", "rahasia1");
        awaitLogin();
        SharedPreferences sp = prefs();
        assertEquals("true", sp.getString("memberlogin", ""));
        assertEquals("Budi Santoso", sp.getString("membername", ""));
        // The photo path is the server's image URL plus the member's stored file name.
        assertEquals(server.baseUrl() + "/lib/img/member/budi.png", sp.getString("memberphoto", ""));
        assertEquals(HomeActivity.class.getName(), next(login));
    }

    @Test
    public void loggedInMemberOpeningLoginGoesHomeAndLeavesLogin() throws Exception {
        // Pretends a member is already logged in, so Login forwards at once to Home.
        prefs().edit().putString("memberlogin", "true").commit();
        // Only create is run, because the forward to Home and the finish both happen there.
        Activity login = Robolectric.buildActivity(LoginActivity.class).create().get();
        assertEquals(HomeActivity.class.getName(), next(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsServersMessage() throws Exception {
        Activity login = login("budi@example.com", "");
        // An empty password is refused in the form, with no server call and no settle needed.
        assertEquals("E-mail or Password cannot empty", dialogText());

        type(login, R.id.input_pass_member, "salah");
        assertEquals("Wrong password", answer(login.findViewById(R.id.btnloginmember)));
        assertEquals("", prefs().getString("memberlogin", ""));
        // A refused login starts no screen and stores no login.
        assertNull(next(login));
    }

    @Test
    public void facebookLoginCreatesMemberAndGoogleRegisterFindsIt() throws Exception {
        Activity login = openLogin();
        LoginManager.heldAccount = new LoginManager.Account("fb7", "Sari Dewi", "sari@example.com", "https://graph.example/fb7.png");
        login.findViewById(R.id.loginwithfb).performClick();
        answerSignIn(login);
        awaitLogin();
        // The Facebook account had no member yet, so one is created with account set to facebook.
        assertEquals("facebook", member("sari@example.com").getString("account"));
        assertEquals("Register Success, please check register e-mail", ShadowToast.getTextOfLatestToast());
        assertEquals("Sari Dewi", prefs().getString("membername", ""));
        assertEquals(HomeActivity.class.getName(), next(login));

        // Removing only these two keys logs the app out while the member stays on the server.
        prefs().edit().remove("memberlogin").remove("membername").commit();
        login.findViewById(R.id.txregister).performClick();
        Activity register = AppStart.follow(login);
        GoogleSignInApi.heldAccount = new GoogleSignInAccount("g9", "Sari D.", "sari@example.com");
        register.findViewById(R.id.regwithgmail).performClick();
        answerSignIn(register);
        awaitLogin();
        assertEquals("You Have Registered, Login Success", ShadowToast.getTextOfLatestToast());
        assertEquals("Sari Dewi", prefs().getString("membername", ""));
        // Still two members: Google registration found the Facebook-created member by e-mail and
        // kept its name instead of adding a second member.
        assertEquals(2, server.table("members").length());
        assertEquals(HomeActivity.class.getName(), next(register));
    }

    @Test
    public void cancelledOrFailedSignInLogsNobodyIn() throws Exception {
        Activity login = openLogin();
        // First Facebook attempt, with no held account.
        login.findViewById(R.id.loginwithfb).performClick();
        answerSignIn(login);
        LoginManager.heldAccount = new LoginManager.Account("fb7", "Sari Dewi", "sari@example.com", null);
        // Second attempt: an account is held, but a failure is set as well.
        LoginManager.heldFailure = "network down";
        login.findViewById(R.id.loginwithfb).performClick();
        answerSignIn(login);
        // Google attempt with no held account.
        login.findViewById(R.id.loginwithgmail).performClick();
        answerSignIn(login);

        // None of the three attempts starts a screen, shows an alert, logs in or adds a member.
        assertNull(next(login));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", prefs().getString("memberlogin", ""));
        assertEquals(1, server.table("members").length());
    }

    static Activity fillRegisterForm() throws Exception {
        Activity welcome = AppStart.launch();
        welcome.findViewById(R.id.btndaftar).performClick();
        Activity register = AppStart.follow(welcome);
        type(register, R.id.reg_nama, "Rina Lestari");
        type(register, R.id.reg_notelp, "081298765432");
        type(register, R.id.reg_email, "rina@example.com");
        type(register, R.id.reg_tgllahir, "17/08/1990");
        type(register, R.id.reg_kota, "Solo");
        type(register, R.id.reg_pass, "mawar12");
        type(register, R.id.reg_confpass, "mawar12");
        ((Spinner) register.findViewById(R.id.reg_gender)).setSelection(2);
        return register;
    }

    @Test
    public void registerFormStoresAndLogsInNewMember() throws Exception {
        Activity register = fillRegisterForm();
        register.findViewById(R.id.btnregistermember).performClick();
        awaitLogin();

        JSONObject stored = member("rina@example.com");
        assertEquals("P", stored.getString("gender_member"));
        assertEquals("mawar12", stored.getString("password"));
        assertEquals("true", prefs().getString("memberlogin", ""));
        assertEquals(stored.getString("id_member"), prefs().getString("memberid", ""));
        assertEquals("Solo", prefs().getString("membercity", ""));
        assertEquals(HomeActivity.class.getName(), next(register));
    }

    @Test
    public void registerFormRefusesBadInput() throws Exception {
        Activity register = fillRegisterForm();
        type(register, R.id.reg_email, "rina@");
        type(register, R.id.reg_notelp, "08-12");
        // A bad e-mail and a bad phone number are both flagged on their own fields in a single
        // pass.
        register.findViewById(R.id.btnregistermember).performClick();
        assertEquals("invalid email", ((EditText) register.findViewById(R.id.reg_email)).getError().toString());
        assertEquals("invalid phone number", ((EditText) register.findViewById(R.id.reg_notelp)).getError().toString());

        type(register, R.id.reg_email, "rina@example.com");
        type(register, R.id.reg_notelp, "081298765432");
        type(register, R.id.reg_confpass, "mawar13");
        register.findViewById(R.id.btnregistermember).performClick();
        // Mismatched passwords are refused with a toast. settle then lets anything pending finish
        // before the test checks that no member was added.
        assertEquals("Password and Confirm Password must same", ShadowToast.getTextOfLatestToast());
        AppStart.settle();
        assertEquals(1, server.table("members").length());

        type(register, R.id.reg_email, "budi@example.com");
        type(register, R.id.reg_confpass, "mawar12");
        // A valid form with an e-mail already in use reaches the server and is refused. The table
        // still holds one member and no screen starts.
        assertEquals("E-mail is already registered", answer(register.findViewById(R.id.btnregistermember)));
        assertEquals(1, server.table("members").length());
        assertNull(next(register));
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownEmail() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.forgotPass).performClick();
        Activity forgot = AppStart.follow(login);
        type(forgot, R.id.input_email_member, "budi@example.com");
        // A known e-mail gets a reset message naming it; an unknown one gets the server's refusal.
        assertEquals("A link to reset your password has been sent to budi@example.com", answer(forgot.findViewById(R.id.btnforgotmember)));
        type(forgot, R.id.input_email_member, "nobody@example.com");
        assertEquals("E-mail is not registered", answer(forgot.findViewById(R.id.btnforgotmember)));
    }
}
