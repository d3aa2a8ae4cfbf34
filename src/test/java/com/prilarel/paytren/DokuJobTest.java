/*
 * Tests the Doku wallet screen against the programme state the server keeps for each member. It
 * covers activation, where the profile is completed or the member is refused over an email another
 * account uses, and a top-up that moves money from the member's balance to the Doku balance. The
 * screen is opened only after that state has been arranged. Each step waits for the layout it
 * expects to become visible.
 */
package com.prilarel.paytren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilarel.paytren.Transaksi.Doku.DoquMainActivity;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.server.ProgrammeCommands;
import com.prilarel.paytren.server.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Doku e-wallet (DoquMainActivity, opened by the menus with a plain Intent): activation and top-up. */
public class DokuJobTest extends JobTest {
    /**
     * Rebuilt by open(); every helper reads its views from this screen.
     */
    private DoquMainActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(DoquMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), DoquMainActivity.class)).setup().get();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A member of level 2 opens the screen and activates. */
    private StandInServer.Member activate() throws Exception {
        StandInServer.Member member = logIn();
        // Level 2 is set on the server and copied into PREF_LEVEL, where the screen reads the
        // member's level.
        member.level = 2;
        // GETMEMBER's reply stops at ApiClient2's blank charset (ApiClient2.java:401); LoginActivity would store its level so.
        new PrefsManager(RuntimeEnvironment.getApplication()).put("PREF_LEVEL", member.level);
        open();
        // The activation button is clicked only after its layout shows, which means the screen has
        // loaded the member's state.
        waitUntil(() -> shown(R.id.ll_aktifasi));
        activity.findViewById(R.id.btn_aktifasi).performClick();
        return member;
    }

    @Test
    public void activationCompletesTheProfileRegistersAndOpensTheUpgradePage() throws Exception {
        StandInServer.Member member = activate();
        // The completion form shows the birthplace, job and education fields, and fills in the
        // address from the server's profile.
        waitUntil(() -> shown(R.id.ll_lengkapi));
        assertTrue(shown(R.id.etd_tmplahir) && shown(R.id.etd_pekerjaan) && shown(R.id.etd_pendidikans));
        assertEquals("Jl. Contoh 1", ((EditText) activity.findViewById(R.id.etd_alamat)).getText().toString());

        type(R.id.etd_tmplahir, "Bandung");
        type(R.id.etd_tgllahir, "1980-01-31");
        type(R.id.etd_pekerjaan, "Guru");
        ((Spinner) activity.findViewById(R.id.etd_pendidikans)).setSelection(5);
        activity.findViewById(R.id.btn_lengkapi).performClick();
        // Completing the form registers the member and loads the upgrade page. A loaded URL marks
        // the end of the flow.
        waitUntil(() -> shadowOf((android.webkit.WebView) activity.findViewById(R.id.wv_upgradedoku2)).getLastLoadedUrl() != null);

        ProgrammeCommands.Programme programme = ProgrammeCommands.of(server, member);
        // The server assigned Doku id 1000000001, which also forms the path of the upgrade page.
        assertEquals("1000000001", programme.dokuId);
        assertEquals("Bandung", programme.profile.get("tempatlahir"));
        assertEquals("5", programme.profile.get("pndk"));
        assertTrue(shown(R.id.ll_webview));
        assertEquals(server.url() + "/doku/upgrade/1000000001", shadowOf((android.webkit.WebView) activity.findViewById(R.id.wv_upgradedoku2)).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.pendaftaransukses), message());
    }

    @Test
    public void completeProfileRegistersAtOnceAndAnEmailOfAnotherAccountIsRefused() throws Exception {
        // Another level-2 member already holds Doku id 1000000001 and is given the first member's
        // email. Registering that email must therefore be refused.
        StandInServer.Member other = new StandInServer.Member("PT0002", "123456", "Anggota Lain", "081200000002", 2, 0);
        server.addMember(other);
        ProgrammeCommands.Programme theirs = ProgrammeCommands.of(server, other);
        theirs.dokuId = "1000000001";
        ProgrammeCommands.Programme mine = ProgrammeCommands.of(server, server.member("PT0001"));
        theirs.profile.put("email", mine.profile.get("email"));
        // With birthplace, birth date, job and education already filled in, activation registers
        // straight away without showing the form.
        String[][] complete = {{"tempatlahir", "Bandung"}, {"tanggallahir", "1980-01-31"}, {"pekerjaan", "Guru"}, {"pndk", "S1"}};
        for (String[] field : complete) {
            mine.profile.put(field[0], field[1]);
        }
        activate();
        waitUntil(() -> dialog() != null);

        assertEquals(activity.getString(R.string.gagalregemail), message());
        // The refusal leaves the member without a Doku id and shows neither the form nor the web
        // page.
        assertNull(mine.dokuId);
        assertFalse(shown(R.id.ll_lengkapi) || shown(R.id.ll_webview));
    }

    @Test
    public void topUpWithTheWrongPinChangesNothingAndWithThePinMovesTheAmountToDoku() throws Exception {
        StandInServer.Member member = logIn();
        ProgrammeCommands.Programme programme = ProgrammeCommands.of(server, member);
        // An existing Doku id with customer state 5 opens straight to the wallet, showing a Doku
        // balance of Rp 0.
        programme.dokuId = "1000000001";
        programme.customerState = 5;
        open();
        waitUntil(() -> "Rp 0".equals(((TextView) activity.findViewById(R.id.tv_saldo_doqu)).getText().toString()) && shown(R.id.ll_doqu_main));

        activity.findViewById(R.id.tb_topup).performClick();
        type(R.id.editText13, "50000");
        // Typed amounts are grouped by thousands: 50000 reads 50.000.
        assertEquals("50.000", ((EditText) activity.findViewById(R.id.editText13)).getText().toString());
        // The wrong PIN goes first. Each round opens the top-up confirmation, accepts it, and then
        // types the PIN into the prompt.
        for (String pin : new String[] {"111111", "123456"}) {
            ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.rl_topup)).getChildAt(0)).getChildAt(1).performClick();
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            ((EditText) shadowOf(dialog()).getView()).setText(pin);
            // The PIN dialog's OK label is a hidden (blank) string (DialogHelper.java:549), so the button is hidden: pressed through the dialog.
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Waits for the success message, which ends with the remaining deposit.
        waitUntil(() -> dialog().findViewById(android.R.id.message) != null && message().startsWith(activity.getString(R.string.trxberhasildoku)));

        // The 111111 round changed nothing. Only the 123456 round moved 50000, so 1000000 minus
        // 50000 leaves 950000, with one history entry.
        assertEquals(950000, member.balance);
        assertEquals(50000, programme.dokuBalance);
        assertEquals(1, member.history.size());
        // The remaining deposit appears unformatted, as 950000, after the sisadepopin text.
        assertTrue(message().endsWith(activity.getString(R.string.sisadepopin) + "950000"));
    }
}
