package com.prilarel.paytren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.prilarel.paytren.Utility.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends JobTest {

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
