/*
 * Drives the login screen and its follow-up screens the way the home screen opens them.
 * loginScreen builds MainActivity logged out, taps the avatar and builds LoginActivity from the
 * intent that was started for a result. Other screens come from the intents the previous screen
 * started, through next and otpScreen. Replies arrive on pool threads, so each test waits with
 * waitUntil for a screen, a dialog, a stored preference or a request seen by StandInServer, and
 * then checks it.
 */
package com.prilarel.paytren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.server.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The jobs of the login screen: log in (with the OTP of a new device), forgotten password, activation by serial. */
public class LoginActivityTest extends JobTest {

    /** The login screen as the home screen's avatar opens it, logged out (for its result). */
    private LoginActivity loginScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ib_pp).performClick();
        // Building from the intent started for a result gives LoginActivity the same extras the
        // home screen sends.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Returns at once after the tap; the LOGIN answer arrives later on a pool thread.
     */
    private LoginActivity logIn(String id, String password) {
        LoginActivity activity = loginScreen();
        type(activity, R.id.et_idmitra, id);
        type(activity, R.id.et_password, password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** The screen the activity started (with startActivity), built from its Intent. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The intent is taken off the queue, so a second call returns the next screen that was
        // started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** LOGIN answered rescode 85: the OTP screen that LoginActivity started for its result. */
    private ConfirmOTPActivity otpScreen(LoginActivity login) throws Exception {
        ShadowActivity shadow = shadowOf(login);
        // peek leaves the intent on the queue, so the get below still returns it.
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        return Robolectric.buildActivity(ConfirmOTPActivity.class, shadow.getNextStartedActivityForResult().intent).setup().get();
    }

    // The member's profile (GETMEMBER) then goes through ApiClient2.postPlain, whose reply is read through a hidden
    // (blank) charset (ApiClient2.java:401): the login is tested up to the stored session.
    @Test
    public void firstLoginFromTheDeviceAsksForTheOtpThenTheSessionIsStored() throws Exception {
        // The id is typed in lower case, while the stored user id below is expected in upper case.
        LoginActivity login = logIn("pt0001", "123456");
        ConfirmOTPActivity otp = otpScreen(login);
        // The form shows again behind the OTP screen, so backing out of it leaves the login usable.
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_formlogin).getVisibility());
        StandInServer.Member member = server.member("PT0001");
        // The info text includes the member's phone number as the server holds it.
        assertEquals("Perangkat baru: masukkan kode OTP yang dikirim ke nomor 081234567890",
                ((TextView) otp.findViewById(R.id.tv_info)).getText().toString());

        type(otp, R.id.et_otp, member.otp);
        otp.findViewById(R.id.btn_kirim).performClick();
        waitUntil(otp::isFinishing);
        // Separately built activities don't pass results to each other here, so the OTP screen's
        // result code and intent are handed to the login screen by hand.
        shadowOf(login).receiveResult(otp.getIntent(), shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        final PrefsManager prefs = new PrefsManager(login);
        // waitUntil doesn't fail on timeout, so the assert below is what fails the test.
        waitUntil(() -> prefs.getBoolean2("PREF_LOGIN"));

        assertTrue(prefs.getBoolean2("PREF_LOGIN"));
        assertEquals("PT0001", prefs.getString2("PREF_USERID"));
        assertEquals(member.token, prefs.getString2("PREF_TOKEN"));
        // Confirming the right OTP records exactly one device for the member.
        assertEquals(1, member.devices.size());
        waitUntil(() -> server.lastRequest("GETMEMBER") != null);
        // The profile request must carry the token that was just stored.
        assertEquals(member.token, server.lastRequest("GETMEMBER").get("token").getAsString());
    }

    @Test
    public void wrongOtpShowsTheServersAnswerAndConfirmsNoDevice() throws Exception {
        // The OTP screen only appears because this device is new, as in the first login.
        ConfirmOTPActivity otp = otpScreen(logIn("PT0001", "123456"));
        type(otp, R.id.et_otp, "0000000");
        otp.findViewById(R.id.btn_kirim).performClick();
        waitUntil(() -> dialog() != null);

        assertEquals("Kode OTP salah", message());
        assertFalse(otp.isFinishing());
        // A refused OTP leaves the member with no confirmed device.
        assertTrue(server.member("PT0001").devices.isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersAnswerAndStoresNoSession() throws Exception {
        // 654321 differs from the member's password 123456, which the first login used.
        final LoginActivity activity = logIn("PT0001", "654321");
        waitUntil(() -> dialog() != null);

        assertEquals("ID atau password salah", message());
        assertFalse(new PrefsManager(activity).getBoolean2("PREF_LOGIN"));
    }

    // RESETPASSWORD's reply is read under a hidden (blank) key (LupaPasswordActivity.java:107): the job stops there.
    @Test
    public void forgottenPasswordSendsTheMemberIdAndPhone() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_lupapassword).performClick();
        LupaPasswordActivity forgot = next(login, LupaPasswordActivity.class);
        type(forgot, R.id.et_idMitra, "PT0001");
        type(forgot, R.id.et_hpAgen, "081234567890");
        forgot.findViewById(R.id.btn_kirimPassword).performClick();
        // Sending first asks for confirmation, and its positive button starts the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.lastRequest("RESETPASSWORD") != null);

        JsonObject request = server.lastRequest("RESETPASSWORD");
        // The server receives the id as mitraid and the phone number as phone.
        assertEquals("PT0001", request.get("mitraid").getAsString());
        assertEquals("081234567890", request.get("phone").getAsString());
    }

    // CHECKREGISTRATIONSERIAL always refuses; its reply is read under a hidden (blank) key
    // (CheckSerialRegActivity.java:72): the job stops there.
    @Test
    public void activationSendsTheSerial() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_aktifasi).performClick();
        CheckSerialRegActivity check = next(login, CheckSerialRegActivity.class);
        type(check, R.id.et_regserial, "250012345678");
        ((ViewGroup) check.findViewById(R.id.et_regserial).getParent()).getChildAt(1).performClick();
        waitUntil(() -> server.lastRequest("CHECKREGISTRATIONSERIAL") != null);

        assertEquals("250012345678", server.lastRequest("CHECKREGISTRATIONSERIAL").get("serial").getAsString());
    }

    /** Each screen marks the field it refuses. */
    @Test
    public void inputChecksMarkTheField() {
        // An empty id is refused before anything is sent, so there is nothing to wait for.
        LoginActivity login = logIn("", "123456");
        // These screens are built without intents, since their checks run on the form alone.
        ConfirmOTPActivity otp = Robolectric.buildActivity(ConfirmOTPActivity.class).setup().get();
        otp.findViewById(R.id.btn_kirim).performClick();
        LupaPasswordActivity forgot = Robolectric.buildActivity(LupaPasswordActivity.class).setup().get();
        forgot.findViewById(R.id.btn_kirimPassword).performClick();
        CheckSerialRegActivity check = Robolectric.buildActivity(CheckSerialRegActivity.class).setup().get();
        // Eight digits are refused here, while the twelve digits above were sent.
        type(check, R.id.et_regserial, "25001234");
        ((ViewGroup) check.findViewById(R.id.et_regserial).getParent()).getChildAt(1).performClick();

        Activity[] screens = {login, otp, forgot, check};
        int[] fields = {R.id.et_idmitra, R.id.et_otp, R.id.et_idMitra, R.id.et_regserial};
        // screens, fields and errors are paired by index; each field's error must equal its
        // screen's text for that string resource.
        int[] errors = {R.string.err_input_idmitra, R.string.kosong, R.string.tidak_boleh_kosong, R.string.digitserialk};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getString(errors[i]), ((EditText) screens[i].findViewById(fields[i])).getError().toString());
        }
    }
}
