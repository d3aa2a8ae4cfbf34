package com.prilarel.paytren.Transaksi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.google.gson.JsonObject;
import com.prilarel.paytren.JobTest;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.donation.DonationJobTest;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SedekahTabsTest extends DonationJobTest {

    // The Transaksi menu handles a row titled Sedekah (SubMenuFragment.java:167) but adds none, so the tabs are
    // opened the way that row opens them. The first tab reads a hidden (blank) key as text, where the home screen
    // stores a Boolean (SedekahFragment.java:190): the tabs stop there when their pages are made.
    @Test
    public void sedekahTabsStopAtTheFirstTabsHiddenKey() {
        logIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.showFragment(new SedekahMenuFragment());
        assertThrows(ClassCastException.class, JobTest::idle);

        TabLayout tabs = shown().getView().findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.msdh) + activity.getString(R.string.msh) + activity.getString(R.string.msa),
                "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText() + tabs.getTabAt(2).getText());
    }

    // The daily sedekah and aqiqah tabs are also rows of the donation menu, and run from there.
    // SUBSCRIBESLOT's answer is read under a hidden (blank) key (SedekahFragment2.java:308): the wait ends and
    // no answer is shown.
    @Test
    public void dailySubscriptionSendsTheSlotsAndStopsAtTheAnswersHiddenKey() throws Exception {
        SedekahFragment2 daily = (SedekahFragment2) openDonationRow(R.string.sedekah_harian);
        idle();
        daily.morningBox.setChecked(true);
        daily.eveningBox.setChecked(true);
        assertEquals(String.format(activity.getString(R.string.total_sedekah), 4000), daily.totalText.getText().toString());

        daily.subscribeButton.performClick();
        assertEquals(activity.getString(R.string.discn), message(dialog()));
        daily.disclaimerBox.setChecked(true);
        daily.subscribeButton.performClick();
        waitUntil(() -> server.requests("SUBSCRIBESLOT").size() == 2 && !daily.progressDialog.isShowing());
        assertFalse(daily.progressDialog.isShowing());
        // One request a checked slot, with the member's session; the slots' names are hidden (blank) strings (SedekahFragment2.java:211-213).
        for (JsonObject slot : server.requests("SUBSCRIBESLOT")) {
            assertEquals("|PT0001|token-PT0001", slot.get("slot").getAsString() + "|" + slot.get("uid").getAsString() + "|" + slot.get("token").getAsString());
        }
        assertSame(daily.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    // A member subscribed to one slot (the list is answered under the hidden, blank, keys that SedekahFragment2.java:341-352
    // reads, which check the morning box) clears it and taps subscribe, which ends that slot; unsubscribing then has
    // no slot left to send, and its wait ends.
    @Test
    public void unsubscribingWithNoSlotLeftEndsTheWait() throws Exception {
        answerWithOneItem("GETSUBSCRIPTIONS", "");
        SedekahFragment2 daily = (SedekahFragment2) openDonationRow(R.string.sedekah_harian);
        waitUntil(() -> daily.unsubscribeButton.getVisibility() == View.VISIBLE);
        daily.morningBox.setChecked(false);
        daily.subscribeButton.performClick();
        waitUntil(() -> server.requests("UNSUBSCRIBESLOT").size() == 1 && !daily.progressDialog.isShowing());

        daily.unsubscribeButton.performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(daily.progressDialog.isShowing());
    }

    // The member subscribed to the morning slot (answered as above) swaps it for the evening one: the subscription and
    // the unsubscription run together, and each closes its own wait.
    @Test
    public void swappingASlotClosesBothWaits() throws Exception {
        answerWithOneItem("GETSUBSCRIPTIONS", "");
        SedekahFragment2 daily = (SedekahFragment2) openDonationRow(R.string.sedekah_harian);
        waitUntil(() -> daily.unsubscribeButton.getVisibility() == View.VISIBLE);
        daily.morningBox.setChecked(false);
        daily.eveningBox.setChecked(true);
        daily.disclaimerBox.setChecked(true);
        daily.subscribeButton.performClick();
        Callable<Boolean> waitsClosed = () -> ShadowDialog.getShownDialogs().stream().noneMatch(shown -> shown instanceof ProgressDialog && shown.isShowing());
        waitUntil(() -> server.requests("SUBSCRIBESLOT").size() == 1 && server.requests("UNSUBSCRIBESLOT").size() == 1 && waitsClosed.call());
        assertTrue(waitsClosed.call());
    }

    // The home screen stores a Boolean under a hidden (blank) key, which the form reads as the member's level, an
    // int (AqiqahFragment.java:99): sending the form stops there.
    @Test
    public void aqiqahFormStopsAtTheLevelsHiddenKey() {
        AqiqahFragment aqiqah = (AqiqahFragment) openDonationRow(R.string.aqiqah);
        idle();
        assertThrows(ClassCastException.class, () -> aqiqah.view.findViewById(R.id.btn_submit).performClick());
    }

    // The profile (the header's picture) and back rebuild the form's view on the same screen: its package list
    // starts again from the one placeholder.
    @Test
    public void aqiqahFormRebuiltFromTheBackStackListsThePlaceholderOnce() {
        AqiqahFragment aqiqah = (AqiqahFragment) openDonationRow(R.string.aqiqah);
        idle();
        activity.findViewById(R.id.ib_pp).performClick();
        idle();
        activity.onBackPressed();
        idle();
        assertSame(aqiqah, shown());
        assertEquals(Collections.singletonList(activity.getString(R.string.pilih_paket_aqiqah)), aqiqah.spinnerLabels);
    }
}
