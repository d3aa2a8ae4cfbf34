package com.prilarel.paytren.Afiliasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.prilarel.paytren.DockActivity;
import com.prilarel.paytren.JobTest;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Afiliasi.PaytrenAcademy.AcademyFragment;
import com.prilarel.paytren.Afiliasi.ProCare.ProCareMenuFragment;
import com.prilarel.paytren.Afiliasi.ProCare.ProFamilyMenuFragment;
import com.prilarel.paytren.Afiliasi.ProCare.ProMitraMenuFragment;
import com.prilarel.paytren.Afiliasi.ProCare.ProtrenMenuFragment;
import com.prilarel.paytren.Afiliasi.gmo.GmoMenuFragment;
import com.prilarel.paytren.Transaksi.Ibuk.IbukMenuFragment;
import com.prilarel.paytren.Transaksi.protren.ProtrenFragment;
import com.prilarel.paytren.Transaksi.registration.ProFamilyRegistrationFragment;
import com.prilarel.paytren.server.ProgrammeCommands;
import com.prilarel.paytren.server.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The affiliate menu (drawer Komunitas) and the financial-services menu with its protection plans. */
public class AffiliateMenuJobTest extends JobTest {
    private MainActivity main;

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // The list menus' row adapter asks getSystemService for a hidden (blank) name and stops at the screen's first
    // layout (SubmenuAdapter.java:27), so their rows are tapped through the list's own click listener.
    // menu null: the affiliate menu, from the drawer's Komunitas entry.
    private ListView open(Fragment menu, int list) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        if (menu == null) {
            main.findViewById(R.id.btn_komunitas).performClick();
        } else {
            main.showFragment(menu);
        }
        assertThrows(NullPointerException.class, JobTest::idle);
        return main.findViewById(list);
    }

    private void tap(ListView list, int row) {
        list.performItemClick(null, row, row);
        idle();
    }

    private void affiliateRow(int row) {
        tap(open(null, R.id.lv_submenuafiliasi), row);
    }

    @Test
    public void rowsOpenTheAcademyTheEbookStoreAndTheShopsTokenRequest() throws Exception {
        logIn();
        affiliateRow(3);
        assertEquals(AcademyFragment.class, shown().getClass());
        affiliateRow(6);
        assertEquals(IbukMenuFragment.class, shown().getClass());
        // Financial services open the browser at an address and with an action that are hidden strings (AfiliasiMenuFragment.java:97).
        affiliateRow(5);
        assertEquals("", nextStarted().getAction());
        // The merchant and online shops ask the shop for a token, whose reply is read under a hidden key
        // (AfiliasiMenuFragment.java:127, :227): no page opens.
        for (int row : new int[] {2, 4}) {
            ShadowAlertDialog.reset();
            affiliateRow(row);
            waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertNull(nextStarted());
        }
    }

    // Logged out, the shops open the browser at an address with an action that are hidden strings (AfiliasiMenuFragment.java:138, :236).
    @Test
    public void loggedOutTheShopRowsOpenTheBrowser() {
        for (int row : new int[] {2, 4}) {
            affiliateRow(row);
            assertEquals("", nextStarted().getAction());
        }
    }

    // Each plan asks for its status, whose reply is read under a hidden key (ProMitraMenuFragment.java:99,
    // ProFamilyMenuFragment.java:180, ProCareMenuFragment.java:152).
    @Test
    public void financialServicesLeadToTheThreeProtectionPlans() {
        logIn();
        ListView menu = open(new MenuFintrenFragment(), R.id.lv_submenuafiliasi);
        tap(menu, 1);
        assertEquals(main.getString(R.string.coming_soon), message());
        tap(menu, 0);
        assertEquals(ProtrenMenuFragment.class, shown().getClass());

        Class<?>[] plans = {ProMitraMenuFragment.class, ProFamilyMenuFragment.class, ProCareMenuFragment.class};
        for (int row = 0; row < plans.length; row++) {
            tap(open(new ProtrenMenuFragment(), R.id.lv_submenuprotren), row);
            assertEquals(plans[row], shown().getClass());
        }
    }

    // ProMitra's activation and cancellation replies are read under hidden keys (ProMitraMenuFragment.java:130, :166):
    // each shows the app's error.
    @Test
    public void proMitraActivationAndCancellationShowTheErrorOfAReplyThatCannotBeRead() throws Exception {
        logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.showFragment(new ProMitraMenuFragment());
        idle();
        for (int button : new int[] {R.id.btn_daftar, R.id.btn_unreg}) {
            shown().getView().findViewById(button).performClick();
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            AlertDialog pin = dialog();
            ((EditText) shadowOf(pin).getView()).setText("123456");
            // The PIN dialog's OK label is a hidden (blank) string (DialogHelper.java:549), so the button is hidden: pressed through the dialog.
            pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> dialog() != pin);
            assertEquals(main.getString(R.string.coba_beberapa_saat_lagi), message());
        }
    }

    // Back from the profile (opened by the top bar's picture), ProCare's view is made again and its plan list holds the four rows once.
    @Test
    public void proCarePlansAreListedOnceAfterComingBackFromTheProfile() {
        logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.showFragment(new ProCareMenuFragment());
        idle();
        main.findViewById(R.id.ib_pp).performClick();
        idle();
        main.onBackPressed();
        idle();
        assertEquals(4, ((Spinner) shown().getView().findViewById(R.id.spplan)).getCount());
    }

    // ProFamilyMenuFragment starts DockActivity with the form's class name under a hidden (blank) extra name
    // (ProFamilyMenuFragment.java:124, :157), which DockActivity reads as "fragment": started so.
    @Test
    public void proFamilyMemberIsRegisteredWithThePinAndRefusedWithAWrongPinOrWithoutASession() throws Exception {
        StandInServer.Member member = logIn();
        String[][] cases = {{"654321", member.token, "PIN salah"}, {"123456", "sesi-lain", "Sesi tidak berlaku"},
                {"123456", member.token, "Peserta ProFamily Siti Aminah terdaftar"}};
        for (String[] c : cases) {
            member.token = c[1];
            DockActivity dock = Robolectric.buildActivity(DockActivity.class, new Intent(RuntimeEnvironment.getApplication(), DockActivity.class)
                    .putExtra("fragment", ProFamilyRegistrationFragment.class.getName())).setup().get();
            ((EditText) dock.findViewById(R.id.et_nama)).setText("Siti Aminah");
            ((EditText) dock.findViewById(R.id.et_noIdentitas)).setText("3273014101900002");
            ((EditText) dock.findViewById(R.id.et_tgl_lahir)).setText("1990-01-01");
            dock.findViewById(R.id.btn_daftar).performClick();
            AlertDialog pin = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(pin).getView()).setText(c[0]);
            // The PIN dialog's OK label is a hidden (blank) string (DialogHelper.java:549), so the button is hidden: pressed through the dialog.
            ShadowToast.reset();
            pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> ShadowToast.getLatestToast() != null);

            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals(c == cases[2], dock.isFinishing());
        }
        assertEquals(1, ProgrammeCommands.of(server, member).participants.size());
    }

    // GMO's request reads the session under hidden keys, where the home screen keeps a flag (GmoMenuFragment.java:87).
    @Test
    public void gmoSurveysStopAtTheSessionKey() {
        logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.showFragment(new GmoMenuFragment());
        assertThrows(ClassCastException.class, JobTest::idle);
        assertEquals(GmoMenuFragment.class, shown().getClass());
    }

    // Its status is read under a hidden key (ProtrenFragment.java:188), as is the sign-up's reply (:149).
    @Test
    public void protrenSignUpAsksToConfirmTheDeduction() {
        logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(new ProtrenFragment());
        idle();
        shown().getView().findViewById(R.id.btn_lanjutkan).performClick();
        assertEquals(main.getString(R.string.npotongdepoprotren), message());
    }
}
