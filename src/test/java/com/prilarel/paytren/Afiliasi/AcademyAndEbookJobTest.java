package com.prilarel.paytren.Afiliasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prilarel.paytren.JobTest;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Afiliasi.PaytrenAcademy.AcademyFragment;
import com.prilarel.paytren.Afiliasi.PaytrenAcademy.AcademyMenuFragment;
import com.prilarel.paytren.Afiliasi.PaytrenAcademy.RegSchdActivity;
import com.prilarel.paytren.Transaksi.Ibuk.IbukDetailActivity;
import com.prilarel.paytren.Transaksi.Ibuk.IbukMenuFragment;
import com.prilarel.paytren.Transaksi.Ibuk.RegIbukActivity;
import com.prilarel.paytren.model.AcademyModel;
import com.prilarel.paytren.model.TransferRecord;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The academy (sign-up page, schedule and history, class detail and payment) and the e-book store (store and
 * history, purchase, buyer registration). Their lists are read from replies under hidden keys; the screens they
 * open are started as their callers start them, with the extra under its hidden (blank) name.
 */
public class AcademyAndEbookJobTest extends JobTest {
    private MainActivity main;

    /** The home screen, as the app starts (it stores a flag under a hidden key that the screens below read). */
    private Fragment show(Fragment fragment) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.showFragment(fragment);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static <T extends Activity> T start(Class<T> screen, Object extra) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("", new Gson().toJson(extra))).setup().get();
    }

    private static String tabs(View view, int tabLayout) {
        TabLayout tabs = view.findViewById(tabLayout);
        return tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText();
    }

    // The registration check's reply is read under a hidden key (AcademyFragment.java:112), so the sign-up part stays hidden.
    @Test
    public void academyPageAsksForTheRegistrationAndShowsTheAcademyPage() {
        logIn();
        View page = show(new AcademyFragment()).getView();

        assertEquals(server.url() + "/android/api/payacademy.php", shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.ll_utamaAcademy).getVisibility());
    }

    // The lists are read under hidden keys (AcademyGridFragment.java:77, AcademyHistoryFragment.java:62, IbukListFragment.java:60,
    // IbukHistoryFragment.java:50).
    @Test
    public void academyAndEbookMenusShowTheirTwoTabs() {
        logIn();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.jadwal) + "|" + app.getString(R.string.riwayat), tabs(show(new AcademyMenuFragment()).getView(), R.id.tab_layoutacademy));
        assertEquals(app.getString(R.string.storeibuk) + "|" + app.getString(R.string.riwayat), tabs(show(new IbukMenuFragment()).getView(), R.id.tab_layoutibuk));
    }

    // The store's and the academy's pages are their own: going home from either leaves none of them behind in the home screen's activity.
    @Test
    public void leavingTheEbookStoreOrTheAcademyTakesItsPagesAlong() {
        logIn();
        for (Fragment menu : new Fragment[] {new IbukMenuFragment(), new AcademyMenuFragment()}) {
            show(menu);
            main.findViewById(R.id.btn_fav).performClick();
            idle();
            assertEquals(Arrays.asList(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)), main.getSupportFragmentManager().getFragments());
        }
    }

    // The payment's reply is read under a hidden key (RegSchdActivity.java:254); the class detail's too (:133).
    @Test
    public void classDetailOpensAndThePaymentIsSentWithThePin() throws Exception {
        logIn();
        show(new AcademyMenuFragment());
        RegSchdActivity detail = start(RegSchdActivity.class, new AcademyModel("AC1", "Kelas Bisnis", "150000", "Kelas Bisnis", "", "", "", "1", "Budi", "10", "1"));
        idle();
        detail.findViewById(R.id.btn_lanjutkan).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_buy).getVisibility());
        assertEquals("150.000", ((TextView) detail.findViewById(R.id.et_nominal)).getText().toString());

        ((CheckBox) detail.findViewById(R.id.ck_syarat)).setChecked(true);
        detail.findViewById(R.id.bayar).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("Kelas Bisnis"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog pin = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(pin).getView()).setText("123456");
        // The PIN dialog's OK label is a hidden (blank) string (DialogHelper.java:549), so the button is hidden: pressed through the dialog.
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.lastRequest("PAYACADEMY") != null);
        JsonObject payment = server.lastRequest("PAYACADEMY");
        assertEquals("AC1|123456|PT0001|token-PT0001", payment.get("registrationid").getAsString() + "|" + payment.get("pin").getAsString()
                + "|" + payment.get("uid").getAsString() + "|" + payment.get("token").getAsString());
    }

    // The purchase reads the member's level under a hidden key, where the home screen keeps a flag (IbukDetailActivity.java:126).
    @Test
    public void ebookDetailShowsTheBookAndThePurchaseStopsAtTheLevel() {
        logIn();
        show(new IbukMenuFragment());
        IbukDetailActivity detail = start(IbukDetailActivity.class, new TransferRecord("Buku Bisnis", "Penulis Contoh", "120 halaman", "25000", "", "B1", "Sinopsis"));
        assertEquals("Buku Bisnis", ((TextView) detail.findViewById(R.id.textibuk)).getText().toString());
        assertEquals(detail.getString(R.string.rpi) + "25.000", ((TextView) detail.findViewById(R.id.textibuk2)).getText().toString());

        ((EditText) detail.findViewById(R.id.et_nohppem)).setText("081298765432");
        IllegalStateException stop = assertThrows(IllegalStateException.class, () -> detail.findViewById(R.id.btn_buyibuk).performClick());
        assertEquals(ClassCastException.class, stop.getCause().getCause().getClass());
    }

    // The name and phone rules are hidden (blank) patterns (RegIbukActivity.java:225, :231): no filled form passes them.
    @Test
    public void buyerRegistrationStopsAtTheNameRule() {
        logIn();
        RegIbukActivity form = Robolectric.buildActivity(RegIbukActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegIbukActivity.class)
                .putExtra("", "25.000")).setup().get();
        String[][] fields = {{"" + R.id.et_namapem, "Siti Aminah"}, {"" + R.id.et_tgllahirpem, "Jan 01, 1990"}, {"" + R.id.et_kotapem, "Bandung"},
                {"" + R.id.et_emailpem, "siti@contoh.id"}};
        for (String[] field : fields) {
            ((EditText) form.findViewById(Integer.parseInt(field[0]))).setText(field[1]);
        }
        form.findViewById(R.id.btn_buyibuk).performClick();

        assertEquals(form.getString(R.string.namahuruf), ((EditText) form.findViewById(R.id.et_namapem)).getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
