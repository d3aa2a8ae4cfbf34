package com.prilarel.paytren;

import static com.prilarel.paytren.LoginActivityTest.next;
import static com.prilarel.paytren.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilarel.paytren.Registrasi.ConfirmPembayaranActivity;
import com.prilarel.paytren.Registrasi.PhoneVerActivity;
import com.prilarel.paytren.Settings.ProfileFragment;
import com.prilarel.paytren.Settings.SettingsFragment;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.server.StandInServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs of the home screen (log out, exit, profile, inbox, licence, settings) and registration. */
public class AccountJobsTest extends JobTest {

    private MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return home;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Fragment shown(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Back on the home screen with the drawer open: the Keluar / Batal / Logout dialog. */
    private static AlertDialog exitDialog(MainActivity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END, false);
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.dkeluar), message());
        return dialog;
    }

    @Test
    public void logoutEndsTheSessionAndTheOldTokenIsRefused() throws Exception {
        StandInServer.Member member = logIn();
        String token = member.token;
        MainActivity home = home();
        exitDialog(home).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(home::isFinishing);

        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        PrefsManager prefs = new PrefsManager(home);
        assertFalse(prefs.getBoolean2("PREF_LOGIN"));
        assertEquals("", member.token);

        prefs.put("PREF_TOKEN", token);
        AtomicReference<String> answer = new AtomicReference<>();
        new ApiClient(home).getInbox("0", answer::set);
        waitUntil(() -> answer.get() != null);
        assertEquals("Sesi tidak berlaku", new JSONObject(answer.get()).getString("info"));
    }

    @Test
    public void exitClosesTheAppAndKeepsTheSession() throws Exception {
        StandInServer.Member member = logIn();
        MainActivity home = home();
        exitDialog(home).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(home.isFinishing());
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("EXIT", false));
        assertTrue(new PrefsManager(home).getBoolean2("PREF_LOGIN"));
        assertEquals("token-PT0001", member.token);
    }

    @Test
    public void avatarOfAMemberOpensTheProfile() throws Exception {
        logIn();
        MainActivity home = home();
        home.findViewById(R.id.ib_pp).performClick();
        idle();

        View profile = shown(home).getView();
        assertEquals(ProfileFragment.class, shown(home).getClass());
        assertEquals("Member Contoh", text(profile, R.id.tv_nama));
        assertEquals("PT0001", text(profile, R.id.tv_idMitra));
        assertEquals("081234567890", text(profile, R.id.tv_hp));
        assertEquals("1", text(profile, R.id.tv_level));
    }

    @Test
    public void inboxShowsTheMessagesAndAReadMessageLowersTheBadge() throws Exception {
        logIn();
        MainActivity home = home();
        TextView badge = home.findViewById(R.id.tv_badge);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        home.findViewById(R.id.ib_notif).performClick();
        ListView inbox = home.findViewById(R.id.lv_notif);
        waitUntil(() -> inbox.getCount() == 2);
        assertEquals("Selamat datang", text(inbox.getAdapter().getView(0, null, inbox), R.id.tv_judul));
        inbox.performItemClick(null, 0, 0);
        waitUntil(() -> server.lastRequest("MARKINBOXREAD") != null);
        assertEquals("1", badge.getText().toString());

        home.checkUnreadNotif();
        waitUntil(() -> server.lastRequest("GETUNREADCOUNT") != null);
        idle();
        assertEquals("1", badge.getText().toString());
    }

    // The upgrade ePIN dialog's OK label is a hidden (blank) string (DialogHelper.java:549), so the button is not
    // shown: the test presses it through the dialog's own button.
    @Test
    public void licenceUpgradeOffersThePurchaseAndTheUpgradeIsRefused() throws Exception {
        logIn();
        MainActivity home = home();
        home.findViewById(R.id.btn_upgrade).performClick();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        BeliLisensiUpgradeActivity purchase = next(home, BeliLisensiUpgradeActivity.class);
        purchase.findViewById(R.id.tv_inputSerial).performClick();
        UpgradeLisensiActivity upgrade = next(purchase, UpgradeLisensiActivity.class);
        type(upgrade, R.id.et_serial, "UPG123456789");
        upgrade.findViewById(R.id.btn_upgrade).performClick();
        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(pinDialog).getView()).setText("123456");
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> dialog() != pinDialog);

        assertEquals("Serial tidak valid", message());
        assertEquals("UPG123456789", server.lastRequest("UPGRADELICENSE").get("serial").getAsString());
    }

    @Test
    public void settingsShowTheVersionAndLanguage() {
        MainActivity home = home();
        home.findViewById(R.id.btn_setting).performClick();
        idle();

        assertEquals(SettingsFragment.class, shown(home).getClass());
        assertEquals("1.0", text(shown(home).getView(), R.id.tv_versi));
        assertEquals("en", text(shown(home).getView(), R.id.tv_bahasa));
    }

    // The city list's rows ask getSystemService for a hidden (blank) name (CityAdapter.java:72) and stop there:
    // the test picks the city through the list's own click listener. CHECKSERIAL always refuses.
    @Test
    public void registrationDefaultsToIndonesiaPicksACityAndTheSerialIsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrasiActivity.class).putExtra("serial", "250012345678");
        RegistrasiActivity form = Robolectric.buildActivity(RegistrasiActivity.class, intent).setup().get();
        idle();
        assertEquals("Indonesia", ((Spinner) form.findViewById(R.id.sp_negara)).getSelectedItem());
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_kota).getVisibility());

        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getString(R.string.pilih_jenismitra), message());

        form.findViewById(R.id.et_kota).performClick();
        assertThrows(NullPointerException.class, () -> waitUntil(() -> false));
        // Row 3 is Bandung: each city follows its section row.
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_bandara)).performItemClick(null, 3, 3);
        assertEquals("Bandung", text(form.getWindow().getDecorView(), R.id.et_kota));

        ((RadioButton) form.findViewById(R.id.rb_mitraPengguna)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.rb_laki2)).setChecked(true);
        type(form, R.id.et_nama, "Budi Santoso");
        type(form, R.id.et_tempatlahir, "Bandung");
        type(form, R.id.et_tgl_lahir, "1990-01-01");
        type(form, R.id.et_nohp, "081299998888");
        type(form, R.id.et_email, "budi@contoh.id");
        ((CheckBox) form.findViewById(R.id.cb_disclaimer)).setChecked(true);
        form.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> form.getString(R.string.serial_pasif).equals(message()));

        assertEquals(form.getString(R.string.serial_pasif), message());
        assertEquals("250012345678", server.lastRequest("CHECKSERIAL").get("serial").getAsString());
    }

    // Nothing opens the phone check: it is started as its code reads its start. Its country list is read from a blank
    // string (PhoneVerActivity.java:303), so no region is chosen and a number without its country code cannot be read.
    @Test
    public void phoneCheckRefusesANumberItCannotRead() {
        PhoneVerActivity check = Robolectric.buildActivity(PhoneVerActivity.class).setup().get();
        type(check, R.id.et_nohp, "081234567890");
        check.findViewById(R.id.btn_sendCode).performClick();
        assertEquals(check.getString(R.string.invalid_phone_number), ((EditText) check.findViewById(R.id.et_nohp)).getError().toString());
    }

    // The expiry countdown starts only on a sent code, whose address is a hidden (blank) string (PhoneVerActivity.java:168).
    @Test
    public void phoneCheckLeftStopsItsResendCountdown() {
        ActivityController<PhoneVerActivity> check = Robolectric.buildActivity(PhoneVerActivity.class).setup();
        Button call = check.get().findViewById(R.id.btn_call);
        call.performClick();
        check.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(call.isEnabled());
    }

    @Test
    public void paymentConfirmationShowsTheChosenComplaintTypesSection() {
        ConfirmPembayaranActivity form = Robolectric.buildActivity(ConfirmPembayaranActivity.class).setup().get();
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getString(R.string.err_pilih_jenisPengaduan), message());

        ((Spinner) form.findViewById(R.id.sp_jenispengaduan)).setSelection(1);
        idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_deposit).getVisibility());
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getString(R.string.err_pilih_jenisDeposit), message());
    }
}
