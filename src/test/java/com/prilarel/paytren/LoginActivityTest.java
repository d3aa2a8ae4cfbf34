package com.prilarel.paytren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiClient2.SERVER_PROPERTY, server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() {
        System.clearProperty(ApiClient2.SERVER_PROPERTY);
        server.stop();
    }

    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private LoginActivity logIn(String id, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_idmitra)).setText(id);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    // The member's profile (GETMEMBER) then goes through ApiClient2.postPlain, whose reply check reads a hidden
    // (blank) key: the login is tested up to the stored session.
    @Test
    public void memberLogsInAndTheSessionIsStored() throws Exception {
        final PrefsManager prefs = new PrefsManager(logIn("pt0001", "123456"));
        waitUntil(() -> prefs.getBoolean2("PREF_LOGIN"));

        assertTrue(prefs.getBoolean2("PREF_LOGIN"));
        assertEquals("PT0001", prefs.getString2("PREF_USERID"));
        assertEquals(server.member("PT0001").token, prefs.getString2("PREF_TOKEN"));
    }

    @Test
    public void wrongPasswordShowsTheServersAnswerAndStoresNoSession() throws Exception {
        final LoginActivity activity = logIn("PT0001", "654321");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("ID atau password salah", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(new PrefsManager(activity).getBoolean2("PREF_LOGIN"));
    }
}
