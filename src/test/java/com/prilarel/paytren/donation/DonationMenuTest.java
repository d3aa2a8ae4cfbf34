package com.prilarel.paytren.donation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonObject;
import com.prilarel.paytren.FavoriteFragment;
import com.prilarel.paytren.JobTest;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.AqiqahFragment;
import com.prilarel.paytren.Transaksi.SedekahFragment2;
import com.prilarel.paytren.model.FavoriteModel;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DonationMenuTest extends DonationJobTest {
    /** Picks the type, confirms the amount and pays with the PIN; returns the server's answer. */
    private String donate(int type, String typedAmount, String pin) throws Exception {
        OtherDonationFragment screen = (OtherDonationFragment) openDonationRow(R.string.sedekah_lain_lain);
        waitUntil(() -> screen.getItems().size() == 2);
        ((Spinner) screen.getView().findViewById(R.id.sp_jenisSedekah)).setSelection(type);
        idle();
        ((EditText) screen.getView().findViewById(R.id.et_sedekah)).setText(typedAmount);
        screen.getView().findViewById(R.id.btn_sedekah).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return message(enterPin(pin));
    }

    @Test
    public void eachDonationMenuRowOpensItsScreen() {
        int[] rows = {R.string.sedekah_umum, R.string.sedekah_harian, R.string.sedekah_masjid_almansur,
                R.string.sedekah_produktif, R.string.sedekah_lain_lain, R.string.aqiqah};
        Class<?>[] screens = {DonationFragment.class, SedekahFragment2.class, MosqueDonationFragment.class,
                ProductiveDonationFragment.class, OtherDonationFragment.class, AqiqahFragment.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i], openDonationRow(rows[i]).getClass());
        }
    }

    // The donation types are read under a hidden (blank) key (DonationFragment.java:219,
    // MosqueDonationFragment.java:238): no type can be chosen, and the form asks for an amount first.
    @Test
    public void generalAndMosqueDonationStopAtTheTypeListsHiddenKey() throws Exception {
        logIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        GridView tiles = shown().getView().findViewById(R.id.gv_favorite);
        for (int i = 0; i < tiles.getCount(); i++) {
            if (((FavoriteModel) tiles.getItemAtPosition(i)).getFragment().equals(DonationFragment.class.getName())) {
                tiles.performItemClick(null, i, i);
            }
        }
        idle();
        DonationFragment general = (DonationFragment) shown();
        waitUntil(() -> general.typeLabels.size() == 1);
        assertNull(general.typeSpinner.getAdapter());
        general.submitButton.performClick();
        assertEquals(activity.getString(R.string.msdhpn), message(dialog()));

        MosqueDonationFragment mosque = (MosqueDonationFragment) openDonationRow(R.string.sedekah_masjid_almansur);
        waitUntil(() -> mosque.donationTypeLabels.size() == 1);
        assertNull(mosque.donationTypeSpinner.getAdapter());
        mosque.submitButton.performClick();
        assertEquals(activity.getString(R.string.msdhpn), message(dialog()));
    }

    /** Chooses to type the amount (the last of the amounts), types it and submits the form. */
    private static void submitTypedAmount(View form, String amount) {
        ((Spinner) form.findViewById(R.id.sp_nominal)).setSelection(4);
        idle();
        ((EditText) form.findViewById(R.id.et_sedekah)).setText(amount);
        form.findViewById(R.id.btn_sedekah).performClick();
    }

    // With no type listed (the list is read under a hidden key), a typed amount is refused as no type chosen.
    @Test
    public void generalAndMosqueDonationRefuseATypedAmountWithNoTypeChosen() {
        submitTypedAmount(openDonationRow(R.string.sedekah_umum).getView(), "500");
        assertEquals(activity.getString(R.string.msj), message(dialog()));
        submitTypedAmount(openDonationRow(R.string.sedekah_masjid_almansur).getView(), "500");
        assertEquals(activity.getString(R.string.msj), message(dialog()));
    }

    /** The profile (the header's picture) and back rebuild the form's view; waits for the rebuilt form's type list. */
    private void rebuildFromTheBackStack(int typeLists) throws Exception {
        activity.findViewById(R.id.ib_pp).performClick();
        idle();
        activity.onBackPressed();
        idle();
        waitUntil(() -> server.requests("FETCHDONATIONTYPES").size() == typeLists);
        // ApiClient shows a wait dialog after half a second and closes it once the answer is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(shown -> shown instanceof ProgressDialog && shown.isShowing()));
    }

    // Each answer to the type list fills it afresh, so a rebuilt form lists the placeholder once.
    @Test
    public void generalAndMosqueDonationRebuiltFromTheBackStackListThePlaceholderOnce() throws Exception {
        DonationFragment general = (DonationFragment) openDonationRow(R.string.sedekah_umum);
        rebuildFromTheBackStack(2);
        MosqueDonationFragment mosque = (MosqueDonationFragment) openDonationRow(R.string.sedekah_masjid_almansur);
        rebuildFromTheBackStack(4);
        List<String> placeholder = Collections.singletonList(activity.getString(R.string.msdhp));
        assertEquals(placeholder, general.typeLabels);
        assertEquals(placeholder, mosque.donationTypeLabels);
    }

    // The instalments go to a row adapter that stops at the blank inflater name (QuizHistoryAdapter.java:37):
    // a row's Bayar is pressed the way the row's button calls its listener.
    @Test
    public void qurbanShowsTheInstalmentsLeftAndPaysOne() throws Exception {
        DetailListener screen = (DetailListener) openDonationRow(R.string.qurban);
        assertThrows(NullPointerException.class, () -> waitUntil(() -> screen.listView.getAdapter() != null));
        assertEquals("Member Contoh Kambing 3", screen.items.get(0).getCode() + " " + screen.items.get(0).getLabel() + " " + screen.items.get(0).getTitle());

        screen.onDetailClick(screen.items.get(0).getValue());
        assertEquals("PIN salah", message(enterPin("111111")));
        screen.onDetailClick(screen.items.get(0).getValue());
        assertEquals("Cicilan qurban dibayar", message(enterPin("123456")));
        waitUntil(() -> "2".equals(screen.items.get(0).getTitle()));
        assertEquals("2", screen.items.get(0).getTitle());
        assertEquals(300000, server.member("PT0001").balance);
    }

    @Test
    public void otherDonationPaysTheTypedAmountAndReturnsHome() throws Exception {
        String answer = donate(1, "50000", "123456");

        assertEquals(950000, server.member("PT0001").balance);
        assertEquals("Sedekah pendidikan Rp 50000 berhasil (TRX1000). Terima kasih.", answer);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // backToHome pops back to the donation menu first, whose list is laid out and stops at the blank inflater
        // name again; the home screen then replaces it.
        assertThrows(NullPointerException.class, JobTest::idle);
        idle();
        assertEquals(FavoriteFragment.class, shown().getClass());
    }

    @Test
    public void otherDonationRefusedByTheServerTakesNothing() throws Exception {
        assertEquals("PIN salah", donate(2, "", "111111"));
        assertEquals("Saldo tidak cukup", donate(1, "2000000", "123456"));
        // An answer without its info shows the app's error.
        server.command("SENDDONATION", request -> new JsonObject());
        assertEquals(activity.getString(R.string.coba_beberapa_saat_lagi), donate(1, "50000", "123456"));
        assertEquals(1000000, server.member("PT0001").balance);
    }

    // The projects are read under hidden (blank) keys (ProductiveDonationFragment.java:78-86), here answered under
    // them; the profile (the header's picture) then takes the screen's place, and each row's player is released.
    @Test
    public void productiveDonationReleasesEachRowsPlayerWhenLeft() throws Exception {
        answerWithOneItem("FETCHPRODUCTIVEDONATIONS", "1000");
        ProductiveDonationFragment screen = (ProductiveDonationFragment) openDonationRow(R.string.sedekah_produktif);
        waitUntil(() -> screen.adapter.players.size() == 1);
        SimpleExoPlayer player = screen.adapter.players.get(0);
        assertEquals(ExoPlayer.STATE_READY, player.getPlaybackState());
        activity.findViewById(R.id.ib_pp).performClick();
        idle();
        assertEquals(ExoPlayer.STATE_IDLE, player.getPlaybackState());
    }
}
