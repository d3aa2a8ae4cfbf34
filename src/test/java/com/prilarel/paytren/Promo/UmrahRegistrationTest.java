package com.prilarel.paytren.Promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prilarel.paytren.R;
import com.prilarel.paytren.donation.DonationJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// The promo list reads GETPROMOS's answer under a hidden (blank) key (Education/PromoNewsFragment.java:131), so no
// promo row opens the claim screen: it is started the way the row starts it. The claim status is read under a
// hidden key too (KlaimNP2Activity.java:162), which keeps the umrah button hidden: it is pressed as it is.
public class UmrahRegistrationTest extends DonationJobTest {

    private PendaftaranUmrahActivity openUmrah() {
        logIn();
        KlaimNP2Activity claim = Robolectric.buildActivity(KlaimNP2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), KlaimNP2Activity.class)).setup().get();
        idle();
        ((ViewGroup) claim.findViewById(R.id.ll_daftarumrah)).getChildAt(0).performClick();
        return Robolectric.buildActivity(PendaftaranUmrahActivity.class, shadowOf(claim).getNextStartedActivity()).setup().get();
    }

    @Test
    public void umrahRegistrationSendsTheMembersNameAndPhone() throws Exception {
        PendaftaranUmrahActivity umrah = openUmrah();
        assertEquals("Member Contoh", umrah.nameInput.getText().toString());
        assertEquals("081234567890", umrah.phoneInput.getText().toString());

        umrah.findViewById(R.id.btn_daftar).performClick();
        waitUntil(() -> dialog() != null);
        assertEquals("Pendaftaran umrah diterima", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(umrah.isFinishing());
    }

    @Test
    public void umrahRegistrationWithoutANameAsksForIt() {
        PendaftaranUmrahActivity umrah = openUmrah();
        ((EditText) umrah.findViewById(R.id.et_nama)).setText("");
        umrah.findViewById(R.id.btn_daftar).performClick();
        assertEquals(umrah.getString(R.string.kosong), message(dialog()));
    }
}
