package com.prilarel.paytren.Afiliasi.BulanSedekah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.donation.DonationJobTest;
import com.prilarel.paytren.model.BankKeys;
import com.prilarel.paytren.model.ColumnStrings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// The donation menu's Sedekah nasional row reads CHECKSEDEKAHNASIONAL's answer under a hidden (blank) key
// (donation/SedekahMenuFragment.java:90), and the charity menu reads CHECKUMUMSEDEKAH's and FETCHKOMISI's so
// (MenuSedekahActivity.java:55, :83): each next screen is started the way its caller starts it.
public class CharityMonthTest extends DonationJobTest {

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        idle();
        return activity;
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void stepOneGoesBackToTheIntroductionAndOnToTheCharityMenu() {
        logIn();
        SedekahNasionalActivity intro = start(SedekahNasionalActivity.class, new Intent());
        // The deposit option waits for CHECKDEPOSIT's answer, read under a hidden (blank) key (SedekahNasionalActivity.java:193).
        intro.option2Layout.performClick();
        assertEquals(View.GONE, intro.choice2Layout.getVisibility());
        ((ViewGroup) intro.findViewById(R.id.ll_step1)).getChildAt(2).performClick();
        assertEquals(View.GONE, intro.step1Layout.getVisibility());
        assertEquals(View.VISIBLE, intro.mainLayout.getVisibility());

        intro.findViewById(R.id.btnlanjutkan).performClick();
        assertEquals(MenuSedekahActivity.class.getName(), next(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    // SUBMITSEDEKAHUMUM's answer is read under a hidden (blank) key (PernyataanUmumActivity.java:96), so it shows the
    // error: the thanks screen is started the way the statement starts it.
    @Test
    public void generalCharityTakesAnAmountUpToTheDepositToTheStatementAndThanks() throws Exception {
        logIn();
        SedekahUmumActivity general = start(SedekahUmumActivity.class, new Intent());
        waitUntil(() -> general.deposit > 0);
        assertEquals("Rp 1.000.000", ((TextView) general.findViewById(R.id.depo)).getText().toString());

        general.rgNominal.check(R.id.rb_free);
        ((EditText) general.findViewById(R.id.edfree)).setText("2000000");
        general.lanjut(null);
        assertEquals(general.getString(R.string.nominal_sedekah_tidak_valid), message(dialog()));
        assertNull(next(general));

        general.rgNominal.check(R.id.rb_50);
        general.lanjut(null);
        PernyataanUmumActivity statement = start(PernyataanUmumActivity.class, next(general));
        assertTrue(((TextView) statement.findViewById(R.id.pernyataan2)).getText().toString().contains("50.000"));
        statement.prosesDeposit(null);
        assertEquals(statement.getString(R.string.dialog_input_pin), shadowOf(dialog()).getTitle().toString());
        assertEquals(statement.getString(R.string.coba_beberapa_saat_lagi), message(enterPin("123456")));

        SuksesSdkhUmumActivity thanks = start(SuksesSdkhUmumActivity.class, new Intent().putExtra(ColumnStrings.decode(""), 50000));
        assertEquals("Rp 50.000", ((TextView) thanks.findViewById(R.id.tv_nominal)).getText().toString());
        thanks.tutup(null);
        assertEquals(MainActivity.class.getName(), next(thanks).getComponent().getClassName());
    }

    // FETCHKOMISI's answer is read under hidden (blank) keys (KomisiMingguanActivity.java:66): no commission can be
    // chosen, and Lanjut refuses. The statement is started the way KomisiMingguanActivity starts it.
    @Test
    public void weeklyCommissionStopsAtItsHiddenKeyAndItsStatementAsksForThePin() throws Exception {
        logIn();
        KomisiMingguanActivity weekly = start(KomisiMingguanActivity.class, new Intent());
        weekly.pernyataan1(null);
        assertTrue(dialog().isShowing());
        assertNull(next(weekly));

        PernyatanMingguanActivity statement = start(PernyatanMingguanActivity.class,
                new Intent().putExtra("", "K1").putExtra(BankKeys.decode(""), 40000));
        assertTrue(((TextView) statement.findViewById(R.id.pernyataan1)).getText().toString().contains("40.000"));
        statement.prosesKomisi(null);
        assertEquals(statement.getString(R.string.dialog_input_pin), shadowOf(dialog()).getTitle().toString());
        assertEquals(statement.getString(R.string.coba_beberapa_saat_lagi), message(enterPin("123456")));
    }
}
