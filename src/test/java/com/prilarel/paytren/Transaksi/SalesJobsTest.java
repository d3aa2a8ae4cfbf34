package com.prilarel.paytren.Transaksi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilarel.paytren.CetakStrukActivity;
import com.prilarel.paytren.HistoriStrukActivity;
import com.prilarel.paytren.JobTest;
import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.PrinterActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.TopMenuBarFragment;
import com.prilarel.paytren.Transaksi.Epin.EpinMenuFragment;
import com.prilarel.paytren.Transaksi.Tiket.TicketActivity;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.BluetoothEntry;
import com.prilarel.paytren.model.FavoriteModel;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.server.StandInServer;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Prepaid, bills, transaction history, the Transaksi menu and receipt printing, against the stand-in server. */
public class SalesJobsTest extends JobTest {
    MainActivity activity;

    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    <T extends View> T view(int id) {
        return shown().getView().findViewById(id);
    }

    /** Taps the home tile of the screen. */
    void tapTile(Class<?> screen) {
        AdapterView<?> grid = activity.findViewById(R.id.gv_favorite);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((FavoriteModel) grid.getItemAtPosition(i)).getTitle().equals(screen.getName())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        fail("no tile for " + screen);
    }

    // The Transaksi menu's row adapter asks getSystemService for a hidden (blank) name and gets no inflater
    // (SubmenuAdapter.java:27): its rows are tapped through the list's own click listener.
    void tapMenuRow(String title) {
        activity.findViewById(R.id.btn_transaksi).performClick();
        assertThrows(NullPointerException.class, JobTest::idle);
        AdapterView<?> rows = view(R.id.lv_submenu);
        for (int i = 0; i < rows.getCount(); i++) {
            if (((MenuItem2) rows.getItemAtPosition(i)).getTitle().equals(title)) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        fail("no row " + title);
    }

    /** Idles until the screen stops with the exception (the server's answer may come first). */
    static void stops(Class<? extends Throwable> stop) {
        assertThrows(stop, () -> waitUntil(() -> false));
    }

    /** Presses the dialog's button and waits for the next dialog (the server's answer). */
    static void press(int button) throws Exception {
        AlertDialog before = dialog();
        before.getButton(button).performClick();
        waitUntil(() -> dialog() != before);
    }

    // The PIN dialog's OK label is a hidden (blank) string (DialogHelper.java:549, :174), so the button isn't
    // shown: it is pressed through the dialog.
    static void pin(String pin) throws Exception {
        ((EditText) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText(pin);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Types the number into a BalanceFragment and taps the product at the grid position. */
    static void pick(View screen, int position, String number) throws Exception {
        AdapterView<?> grid = screen.findViewById(R.id.gv_nominal);
        waitUntil(() -> grid.getCount() > 0);
        ((EditText) screen.findViewById(R.id.et_notujuan)).setText(number);
        grid.performItemClick(null, position, position);
    }

    /** Picks the product for the number, confirms and pays with the PIN. */
    static void buy(View screen, int position, String number, String pin) throws Exception {
        pick(screen, position, number);
        press(DialogInterface.BUTTON_POSITIVE);
        pin(pin);
    }

    View pulsaTab() {
        return ((TopMenuBarFragment) shown()).getChildFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void pulsaTileBuysCreditLoggedInAndAsksForLoginLoggedOut() throws Exception {
        start();
        tapTile(BalanceFragment.class);
        // Logged out the pager has one tab. Its grid's adapter stops at its hidden inflater name (DenomAdapter.java:54)
        // once the products are in; the grid's own click listener still takes a tap.
        stops(NullPointerException.class);
        pick(pulsaTab(), 0, "081299990000");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        StandInServer.Member member = logIn();
        start();
        tapTile(BalanceFragment.class);
        // Logged in, the pager also makes the next tab, VoucherFragment, which stops at a hidden (blank) preference
        // key (VoucherFragment.java:129) where FavoriteFragment keeps a Boolean.
        assertThrows(ClassCastException.class, JobTest::idle);
        buy(pulsaTab(), 1, "081299990000", "123456");

        assertEquals("Pembelian Telkomsel 10.000 ke 081299990000 berhasil. No Inv: TRX1000", message());
        assertEquals(1000000 - 11000, member.balance);
        assertEquals("081299990000", member.history.get(0).get("number").getAsString());
    }

    @Test
    public void aPurchaseOverTheBalanceShowsTheServersAnswer() throws Exception {
        StandInServer.Member member = logIn();
        member.balance = 5000;
        start();
        activity.showFragment(new BalanceFragment());
        stops(NullPointerException.class); // DenomAdapter.java:54, as above
        buy(shown().getView(), 0, "081299990000", "123456");

        assertEquals("Saldo tidak cukup", message());
        assertEquals(5000, member.balance);
        assertTrue(member.history.isEmpty());
    }

    // The tiles put their tab under a hidden (blank) argument name (FavoriteFragment.java:224), so the pager opens at
    // tab 0 and stops making tab 1 (above). Tabs 1-3 are started as the pager starts them, in MainActivity's content:
    // the game voucher and electricity token screens stop at hidden preference keys; TV prepaid sells its products.
    @Test
    public void voucherAndTokenTabsStopAndTvPrepaidBuys() throws Exception {
        StandInServer.Member member = logIn();
        start();
        tapTile(TransferFragment.class);
        assertThrows(ClassCastException.class, JobTest::idle);
        assertEquals(TopMenuBarFragment.class, shown().getClass());

        for (Fragment tab : new Fragment[] {new VoucherFragment(), new HistoryFragment()}) {
            start();
            activity.showFragment(tab);
            assertThrows(ClassCastException.class, JobTest::idle); // VoucherFragment.java:129, HistoryFragment.java:134
        }
        start();
        activity.showFragment(new TransferFragment());
        stops(NullPointerException.class); // DenomAdapter.java:54, as above
        buy(shown().getView(), 0, "700112233", "123456");
        assertEquals("Pembelian K-Vision 50.000 ke 700112233 berhasil. No Inv: TRX1000", message());
        assertEquals(1000000 - 51000, member.balance);
    }

    @Test
    public void tagihanTilePaysABillLoggedInAndAsksForLoginLoggedOut() throws Exception {
        start();
        tapTile(BillFragment.class);
        idle();
        assertNotNull(view(R.id.btn_login));

        StandInServer.Member member = logIn();
        start();
        tapTile(BillFragment.class);
        // The operator spinner's adapter stops at its hidden inflater name (OperatorAdapter2.java:34); the first
        // operator is selected all the same.
        stops(NullPointerException.class);
        ((EditText) view(R.id.et_idpelanggan)).setText("512345678901");
        view(R.id.btn_cektagihan).performClick();
        waitUntil(() -> dialog() != null);
        assertEquals("PLN Pascabayar 512345678901 a.n. Budi Santoso\nTagihan Rp 150000 + admin Rp 2500 = Rp 152500", message());
        press(DialogInterface.BUTTON_POSITIVE);
        pin("123456");

        assertEquals("Pembayaran PLN Pascabayar 512345678901 berhasil. No Inv: TRX1000", message());
        assertEquals(1000000 - 152500, member.balance);
    }

    @Test
    public void anUnknownCustomerHasNoBill() throws Exception {
        logIn();
        start();
        activity.showFragment(new BillFragment());
        stops(NullPointerException.class);
        ((EditText) view(R.id.et_idpelanggan)).setText("999");
        view(R.id.btn_cektagihan).performClick();
        waitUntil(() -> dialog() != null);
        assertEquals("Tagihan tidak ditemukan", message());
    }

    // PaymentFragment reads its operator list under a hidden (blank) preference key, where FavoriteFragment keeps
    // a Boolean: it stops there (PaymentFragment.java:248).
    @Test
    public void utilityRowOpensTheUtilityBillScreen() {
        start();
        tapMenuRow("Utility");
        assertThrows(ClassCastException.class, JobTest::idle);
        assertEquals(PaymentFragment.class, shown().getClass());
    }

    // Nothing opens PartnerPaymentFragment (no menu row adds its title): it is shown as the Transaksi menu's
    // listener shows it. The name of the destination is read under a hidden (blank) key (PartnerPaymentFragment.java:167),
    // so it stops once LOOKUPUSER has gone out.
    @Test
    public void partnerPaymentChecksItsFormAndLooksUpTheDestination() throws Exception {
        start();
        activity.showFragment(new PartnerPaymentFragment());
        idle();
        assertNotNull(view(R.id.btn_login));

        logIn();
        start();
        activity.showFragment(new PartnerPaymentFragment());
        idle();
        view(R.id.btn_transfer).performClick();
        assertEquals("Masukanidtujuan", ((EditText) view(R.id.et_tujuan_transfer)).getError().toString());
        assertEquals("Masukanketerangan", ((EditText) view(R.id.et_keterangan)).getError().toString());

        ((EditText) view(R.id.et_tujuan_transfer)).setText("PT0002");
        ((EditText) view(R.id.et_jumlah_transfer)).setText("25000");
        ((EditText) view(R.id.et_keterangan)).setText("Bayar");
        assertEquals("25.000", ((EditText) view(R.id.et_jumlah_transfer)).getText().toString());
        view(R.id.btn_transfer).performClick();
        waitUntil(() -> server.lastRequest("LOOKUPUSER") != null);
        assertEquals("PT0002", server.lastRequest("LOOKUPUSER").get("destination").getAsString());
    }

    // An amount longer than an int (or a long) is capped at the 5.000.000 maximum, with the notice.
    @Test
    public void partnerPaymentCapsAnAmountOfManyDigits() {
        logIn();
        start();
        activity.showFragment(new PartnerPaymentFragment());
        idle();
        for (String amount : new String[] {"12345678901", "123456789012345678901"}) {
            ((EditText) view(R.id.et_jumlah_transfer)).setText(amount);
            assertEquals("5.000.000", ((EditText) view(R.id.et_jumlah_transfer)).getText().toString());
        }
        assertEquals(activity.getString(R.string.maxbayar), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyTileListsTheMembersSales() throws Exception {
        StandInServer.Member member = logIn();
        start();
        new ApiClient(activity).buyVoucher("TSEL5", "081211112222", "123456", null);
        waitUntil(() -> !member.history.isEmpty());
        tapTile(TransactionHistoryFragment.class);
        // The rows' adapter stops at its hidden inflater name (TransactionHistoryAdapter.java:50) once they are in.
        stops(NullPointerException.class);

        ItemRecord sale = ((TransactionHistoryFragment) shown()).records.get(0);
        assertEquals("TRX1000", sale.getCode());
        assertEquals(member.history.get(0).get("date").getAsString(), sale.getTitle());
        assertEquals("Telkomsel 5.000", sale.getPrice());
        assertEquals("081211112222", sale.getQuantity());
        assertEquals("SUKSES", sale.getStatus());
    }

    // Each row opens its screen (what a screen does next is its job's own test, so its stop is let be).
    @Test
    public void transaksiMenuRowsOpenTheirScreensLoggedOutAndIn() {
        Object[][] rows = {
                {"Prepaid", BalanceFragment.class}, {"Postpaid", BillFragment.class}, {"Utility", PaymentFragment.class},
                {"Histori Transaksi Fragment", TransactionHistoryFragment.class}, {"Cetak Struk Activity", CetakStrukActivity.class},
                null,
                {"Deposit", DepositMenuFragment.class}, {"Tagihan", BillFragment.class}, {"Voucher", TopMenuBarFragment.class},
                {"Tiket", TicketActivity.class},
                {"Menu Epin Fragment", EpinMenuFragment.class},
                {"Histori Transaksi Fragment", TransactionHistoryFragment.class}, {"Cetak Struk Activity", CetakStrukActivity.class}};
        for (Object[] row : rows) {
            if (row == null) {
                logIn();
                continue;
            }
            start();
            tapMenuRow((String) row[0]);
            try {
                idle();
            } catch (RuntimeException stopOfTheScreen) {
                // let be
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            String opened = started != null ? started.getComponent().getClassName() : shown().getClass().getName();
            assertEquals((String) row[0], ((Class<?>) row[1]).getName(), opened);
        }
    }

    /** The receipt screen, as the Transaksi menu's Cetak Struk row starts it. */
    CetakStrukActivity openCetakStruk() {
        start();
        tapMenuRow("Cetak Struk Activity");
        return Robolectric.buildActivity(CetakStrukActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    // PrinterActivity hands back the chosen paired printer as the Gson JSON of its BluetoothEntry, under a hidden
    // (blank) extra name (PrinterActivity.java:112); it is handed back here under the name the receipt screen reads.
    static void choosePrinter(CetakStrukActivity cetak, Intent choose) {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        Intent chosen = new Intent().putExtra("device", new Gson().toJson(new BluetoothEntry("Printer Kasir", bluetooth.getRemoteDevice("00:11:22:33:44:55"))));
        shadowOf(cetak).receiveResult(choose, Activity.RESULT_OK, chosen);
    }

    @Test
    public void aSalesInvoiceIsPrintedOnTheChosenPrinterAndKept() throws Exception {
        StandInServer.Member member = logIn();
        CetakStrukActivity cetak = openCetakStruk();
        new ApiClient(cetak).buyVoucher("TSEL10", "081299990000", "123456", null);
        waitUntil(() -> !member.history.isEmpty());
        ((EditText) cetak.findViewById(R.id.et_invoice)).setText("TRX1000");
        cetak.findViewById(R.id.btn_cekInvoice).performClick();
        TextView preview = cetak.findViewById(R.id.tv_preview);
        waitUntil(() -> preview.length() > 0);
        assertTrue(preview.getText().toString().matches("Loket Paytren-No Inv:TRX1000\n" + member.history.get(0).get("date").getAsString()
                + "\nSTRUK PEMBELIAN PULSA\nPRODUK : Telkomsel 10.000\nNO TUJUAN : 081299990000\nHARGA : 11000\nVSN : \n[0-9]{16}"));

        // No printer yet: printing opens the printer list, which reads its printers under a hidden (blank)
        // preference key where FavoriteFragment keeps a Boolean (PrinterActivity.java:121).
        cetak.findViewById(R.id.btn_cetak).performClick();
        Intent choose = shadowOf(cetak).getNextStartedActivityForResult().intent;
        assertEquals(PrinterActivity.class.getName(), choose.getComponent().getClassName());
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(PrinterActivity.class, choose).setup());
        choosePrinter(cetak, choose);
        assertEquals("Printer Kasir", ((TextView) cetak.findViewById(R.id.tv_printerName)).getText().toString());

        cetak.findViewById(R.id.btn_cetak).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Tercetak", ShadowToast.getTextOfLatestToast());
        assertEquals("Printed", ((TextView) cetak.findViewById(R.id.tv_status)).getText().toString());

        shadowOf(cetak).clickMenuItem(R.id.action_settings);
        HistoriStrukActivity printed = Robolectric.buildActivity(HistoriStrukActivity.class, shadowOf(cetak).getNextStartedActivity()).setup().get();
        AdapterView<?> receipts = printed.findViewById(R.id.lv_struk);
        assertEquals(preview.getText().toString(), receipts.getItemAtPosition(0));
    }

    @Test
    public void aBillsInvoiceFillsThePreviewLoggedInOnly() throws Exception {
        CetakStrukActivity cetak = openCetakStruk();
        assertEquals(View.VISIBLE, cetak.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.GONE, cetak.findViewById(R.id.sc_main).getVisibility());

        StandInServer.Member member = logIn();
        cetak = openCetakStruk();
        new ApiClient(cetak).payBill("PLNPASCA", "512345678901", "152500", "123456", null);
        waitUntil(() -> !member.history.isEmpty());
        ((EditText) cetak.findViewById(R.id.et_invoice)).setText("TRX1000");
        cetak.findViewById(R.id.btn_cekInvoice).performClick();
        TextView preview = cetak.findViewById(R.id.tv_preview);
        waitUntil(() -> preview.length() > 0);
        String date = member.history.get(0).get("date").getAsString();
        assertEquals("Loket Paytren-No Inv:TRX1000\n" + date + "\nSTRUK TAGIHAN PLN Pascabayar\nNO REK : 512345678901\nBLN/THN : " + date
                + "\nNAMA : Budi Santoso\nREFF : REFTRX1000\nRP TAG : 150000\nRP ADMIN : 2500\nTOTAL BAYAR : 152500", preview.getText().toString());
    }

    @Test
    public void freeTextIsPrintedAndNothingTypedIsRefused() throws Exception {
        logIn();
        CetakStrukActivity cetak = openCetakStruk();
        ((Spinner) cetak.findViewById(R.id.sp_jenisCetak)).setSelection(2);
        idle();
        assertEquals(View.VISIBLE, cetak.findViewById(R.id.et_blank).getVisibility());
        cetak.findViewById(R.id.btn_cetak).performClick();
        assertEquals("Notifnoinf", message());

        ((EditText) cetak.findViewById(R.id.et_blank)).setText("Terima kasih");
        cetak.findViewById(R.id.btn_cetak).performClick();
        choosePrinter(cetak, shadowOf(cetak).getNextStartedActivityForResult().intent);
        cetak.findViewById(R.id.btn_cetak).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Tercetak", ShadowToast.getTextOfLatestToast());
        assertEquals("[Terima kasih]", new PrefsManager(cetak).getReceipts().toString());
    }
}
