package com.prilarel.paytren.Transaksi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prilarel.paytren.DockActivity;
import com.prilarel.paytren.JobTest;
import com.prilarel.paytren.R;
import com.prilarel.paytren.TopUpDepositFragment;
import com.prilarel.paytren.Transaksi.deposit.CashbackReportFragment;
import com.prilarel.paytren.Transaksi.deposit.DepositBankFragment;
import com.prilarel.paytren.Transaksi.deposit.DepositMerchantFragment;
import com.prilarel.paytren.Transaksi.deposit.VirtualAccountFragment;
import com.prilarel.paytren.Transaksi.deposit.WithdrawFragment;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The deposit jobs from the home screen, against the stand-in server. The home screen (FavoriteFragment) stores a
 * Boolean under a hidden (blank) preference key, and many deposit screens read their session under hidden keys,
 * blank too: a text read of that key (getString2("")) is where they stop.
 */
public class DepositJobsTest extends ScreenTest {

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * The screen that the caller's Intent names: the callers put it under a hidden (blank) extra name, which
     * DockActivity doesn't read (it would stop on the missing name), so it is started under DockActivity's "fragment".
     */
    private DockActivity dock(Intent started) {
        assertEquals(DockActivity.class.getName(), started.getComponent().getClassName());
        assertNull(started.getStringExtra("fragment"));
        return Robolectric.buildActivity(DockActivity.class, new Intent().putExtra("fragment", started.getStringExtra(""))).setup().get();
    }

    // Logged out the tile opens the menu; its first tab reads text under the blank key at DepositInfoFragment.java:237.
    @Test
    public void depositTileOpensTheMenuWhoseInfoTabStopsAtTheBlankKey() {
        start();
        GridView tiles = main.findViewById(R.id.gv_favorite);
        tiles.performItemClick(null, 0, 0);
        assertStopsIn("DepositInfoFragment.onCreateView", assertThrows(ClassCastException.class, JobTest::idle));
        assertEquals(DepositMenuFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
    }

    // The deposit amounts come back under hidden keys (PindahDepositFragment.java:176), so nothing can be moved.
    @Test
    public void moveToTransactionDepositAllowsNothingWithoutTheAmounts() throws Exception {
        logIn();
        start();
        Fragment screen = show(new PindahDepositFragment());
        waitForReply();
        EditText amount = screen.getView().findViewById(R.id.et_nominalPindah);
        amount.setText("10000");
        assertEquals(main.getString(R.string.toast_error_pindah_deposit_saldo_melebihi_maks), ShadowToast.getTextOfLatestToast());
        assertEquals("", amount.getText().toString());
        amount.setText("12345678901");
        assertEquals("", amount.getText().toString());

        screen.getView().findViewById(R.id.btn_lanjutkan).performClick();
        assertEquals(main.getString(R.string.masukanjumnom), amount.getError());
    }

    // An amount with a thousands separator is parsed after removing a hidden (blank) pattern:
    // TransferDepositFragment.java:154 stops there.
    @Test
    public void transferDepositChecksTheFormAndStopsAtTheAmountSeparator() {
        logIn();
        start();
        Fragment screen = show(new TransferDepositFragment());
        screen.getView().findViewById(R.id.btn_transfer).performClick();
        assertEquals(main.getString(R.string.pjenisdepo), message(dialog()));

        ((RadioButton) main.findViewById(R.id.rb_transaksi)).setChecked(true);
        type(main, R.id.et_jumlah_transfer, "500");
        type(main, R.id.et_tujuan_transfer, "PT0001");
        main.findViewById(R.id.btn_transfer).performClick();
        assertEquals(main.getString(R.string.mindepotrf), ((EditText) main.findViewById(R.id.et_jumlah_transfer)).getError());
        assertEquals(main.getString(R.string.idtidaksamatrf), ((EditText) main.findViewById(R.id.et_tujuan_transfer)).getError());

        type(main, R.id.et_jumlah_transfer, "12345678901");
        assertEquals("5.000.000", ((EditText) main.findViewById(R.id.et_jumlah_transfer)).getText().toString());
        type(main, R.id.et_jumlah_transfer, "20000");
        assertEquals("20.000", ((EditText) main.findViewById(R.id.et_jumlah_transfer)).getText().toString());
        type(main, R.id.et_tujuan_transfer, "PT0002");
        assertThrows(NumberFormatException.class, () -> main.findViewById(R.id.btn_transfer).performClick());
    }

    // The mutations' month list is a spinner whose adapter asks getSystemService for a hidden (blank) name: it stops
    // at its first row (SpinnerAdapter2.java:34), after MutasiFragment has asked for LOADHISTORY.
    @Test
    public void transferHistoryOpensTheMutationsWhichStopAtTheBlankInflaterName() {
        logIn();
        start();
        show(new TransferDepositFragment());
        main.findViewById(R.id.btn_histori).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MutasiFragment.class.getName(), started.getStringExtra(""));
        assertStopsIn("SpinnerAdapter2.getView", assertThrows(NullPointerException.class, () -> draw(dock(started))));
    }

    @Test
    public void internationalDepositListsTheAccountsAndAConfirmedDepositShowsInTheHistory() throws Exception {
        logIn();
        start();
        show(new InternationalDepositFragment());
        main.findViewById(R.id.btn_inforek).performClick();
        final ListView accounts = dock(shadowOf(main).getNextStartedActivity()).findViewById(R.id.lv_rekening);
        waitUntil(() -> accounts.getCount() == 4);
        assertEquals("BCA\n3935881234567890\nMember Contoh", accounts.getItemAtPosition(0));
        assertEquals("MANDIRI\n8902281234567890\nMember Contoh", accounts.getItemAtPosition(3));

        main.findViewById(R.id.btn_conf).performClick();
        DockActivity confirmation = dock(shadowOf(main).getNextStartedActivity());
        confirm(confirmation, "bni", "250000");
        waitUntil(() -> dialog() != null);
        assertEquals("Konfirmasi deposit diterima dan akan diperiksa", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmation.isFinishing());

        // The history rows are drawn by an adapter that asks getSystemService for a hidden (blank) name
        // (DepositHistoryAdapter.java:32): the test reads the rows the screen holds.
        final DepositHistoryFragment history = new DepositHistoryFragment();
        main.showFragment(history);
        assertStopsIn("DepositHistoryAdapter.getView", assertThrows(NullPointerException.class, () -> {
            waitUntil(() -> history.deposits.size() == 1);
            draw(main);
        }));
        assertEquals("250000", history.deposits.get(0).getAmount());
        assertEquals("BNI", history.deposits.get(0).getBank());
        assertEquals("MENUNGGU", history.deposits.get(0).getStatus());
    }

    // A view made again (as when the screen comes back from the back stack) asks for the banks again. The banks come
    // under hidden (blank) keys, and their rows are drawn by an adapter that asks getSystemService for a hidden (blank)
    // name (InternationalDepositAdapter.java:47): the test reads the rows the screen holds.
    @Test
    public void internationalDepositListsItsBanksOnceWhenItsViewIsMadeAgain() throws Exception {
        server.command("GETINTERNATIONALDEPOSITBANKS", request -> {
            JsonObject bank = new JsonObject();
            bank.addProperty("", "MAYBANK");
            JsonArray banks = new JsonArray();
            banks.add(bank);
            JsonObject reply = new JsonObject();
            reply.add("", banks);
            return reply;
        });
        logIn();
        start();
        final InternationalDepositFragment screen = new InternationalDepositFragment();
        main.showFragment(screen);
        main.getSupportFragmentManager().executePendingTransactions();
        ThrowingRunnable listed = () -> {
            waitUntil(() -> ((ListView) screen.getView().findViewById(R.id.lv_rdepomalay)).getAdapter() != null);
            draw(main);
        };
        assertStopsIn("InternationalDepositAdapter.getView", assertThrows(NullPointerException.class, listed));
        main.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
        assertStopsIn("InternationalDepositAdapter.getView", assertThrows(NullPointerException.class, listed));
        assertEquals(2, server.requests("GETINTERNATIONALDEPOSITBANKS").size());
        assertEquals(1, screen.depositItems.size());
    }

    private static void confirm(DockActivity screen, String bank, String amount) {
        type(screen, R.id.et_bank, bank);
        type(screen, R.id.et_nominal, amount);
        type(screen, R.id.et_tanggal, "2024-05-02");
        type(screen, R.id.et_rekening, "1234567");
        type(screen, R.id.et_atasnama, "Member Contoh");
        screen.findViewById(R.id.btn_kirim).performClick();
    }

    @Test
    public void confirmationIsCheckedByTheFormAndTheServer() throws Exception {
        logIn();
        DockActivity screen = Robolectric.buildActivity(DockActivity.class,
                new Intent().putExtra("fragment", DepositConfirmationFragment.class.getName())).setup().get();
        screen.findViewById(R.id.btn_kirim).performClick();
        assertEquals(screen.getString(R.string.tidak_boleh_kosong), ((EditText) screen.findViewById(R.id.et_atasnama)).getError());

        confirm(screen, "Bank Lain", "250000");
        waitUntil(() -> dialog() != null);
        assertEquals("Bank tujuan tidak dikenal", message(dialog()));
        assertFalse(screen.isFinishing());
    }

    // The merchant top-up parses its formatted amount after removing a hidden (blank) pattern, and stops there
    // (DepositMerchantFragment.java:69); an amount without a separator is checked against the minimum.
    @Test
    public void merchantTopUpChecksTheMinimumAndStopsAtTheAmountSeparator() {
        logIn();
        start();
        Fragment screen = show(new DepositMerchantFragment());
        EditText amount = screen.getView().findViewById(R.id.et_nominal);
        amount.setText("500");
        screen.getView().findViewById(R.id.btn_lanjutkan).performClick();
        assertEquals(main.getString(R.string.mindepo), message(dialog()));

        amount.setText("3000000000");
        assertEquals("3.000.000.000", amount.getText().toString());
        amount.setText("50000");
        assertThrows(NumberFormatException.class, () -> screen.getView().findViewById(R.id.btn_lanjutkan).performClick());
    }

    // Each reads the session as text under the blank key that the home screen stored a Boolean under.
    @Test
    public void screensStopAtTheBlankPreferenceKey() {
        Object[][] screens = {
                {R.id.btn_deposit, "DepositFragment.onCreateView"},                     // DepositFragment.java:195
                {new CashbackReportFragment(), "CashbackReportFragment.loadCashback"},   // CashbackReportFragment.java:119
                {new WithdrawFragment(), "WithdrawFragment.requestToken"}};              // WithdrawFragment.java:406
        logIn();
        for (Object[] screen : screens) {
            start();
            if (screen[0] instanceof Integer) {
                main.findViewById((Integer) screen[0]).performClick();
            } else {
                main.showFragment((Fragment) screen[0]);
            }
            assertStopsIn((String) screen[1], assertThrows(ClassCastException.class, JobTest::idle));
        }
    }

    // Each asks for its list with ApiClient2.postSecure, which stops at its hidden (blank) charset (ApiClient2.java:368).
    @Test
    public void screensStopAtTheBlankCharset() {
        Object[][] screens = {
                {new VirtualAccountFragment(), "VirtualAccountFragment.loadVirtualAccounts"},
                {new TopUpDepositFragment(), "TopUpDepositFragment.onCreateView"},
                {new DepositBankFragment(), "DepositBankFragment.onCreateView"}};
        logIn();
        for (Object[] screen : screens) {
            start();
            main.showFragment((Fragment) screen[0]);
            assertStopsIn((String) screen[1], assertThrows(IllegalArgumentException.class, JobTest::idle));
        }
    }

    // The history of deposit requests is asked for with the member's session, and read under hidden keys
    // (HistoriDepositActivity.java:214): a confirmed deposit is not listed.
    @Test
    public void depositRequestHistoryReadsNoRows() throws Exception {
        logIn();
        start();
        confirm(Robolectric.buildActivity(DockActivity.class, new Intent().putExtra("fragment", DepositConfirmationFragment.class.getName())).setup().get(),
                "BCA", "100000");
        waitUntil(() -> dialog() != null);
        HistoriDepositActivity history = Robolectric.buildActivity(HistoriDepositActivity.class).setup().get();
        waitForReply();
        assertFalse(history.isFinishing());
        JsonObject request = server.lastRequest("FETCHDEPOSITHISTORY");
        assertEquals("|PT0001|token-PT0001", request.get("keyword").getAsString() + "|" + request.get("uid").getAsString() + "|" + request.get("token").getAsString());
        assertEquals(0, history.depositItems.size());
        assertNull(((ListView) history.findViewById(R.id.lv_riwayat_deposit)).getAdapter());
    }

    // A day confirmed in the calendar (its OK's label is hidden, blank, so it is pressed as it is) asks for that day's
    // history; the day is formatted with a hidden (blank) pattern (HistoriDepositActivity.java:118).
    @Test
    public void depositRequestHistoryIsAskedAgainForTheConfirmedDay() throws Exception {
        logIn();
        start();
        HistoriDepositActivity history = Robolectric.buildActivity(HistoriDepositActivity.class).setup().get();
        waitForReply();
        history.findViewById(R.id.et_tanggal).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.requests("FETCHDEPOSITHISTORY").size() == 2);
        assertEquals(2, server.requests("FETCHDEPOSITHISTORY").size());
    }
}
