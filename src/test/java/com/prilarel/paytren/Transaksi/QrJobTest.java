package com.prilarel.paytren.Transaksi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.activity.FailedActivity;
import com.mivivel.PayByQR.activity.InvoiceDetailActivity;
import com.mivivel.PayByQR.activity.MerchantFragment;
import com.mivivel.PayByQR.activity.OfflineQRActivity;
import com.mivivel.PayByQR.activity.PaymentSuccessActivity;
import com.mivivel.PayByQR.activity.PromoActvity;
import com.mivivel.PayByQR.activity.PromoDetailActivity;
import com.mivivel.PayByQR.activity.ScanQRActivity;
import com.mivivel.PayByQR.activity.TipActivity;
import com.mivivel.PayByQR.utils.DIMOService;
import com.prilarel.paytren.JobTest;
import com.prilarel.paytren.Scanner.ZBarScannerActivity;
import com.prilarel.paytren.Transaksi.Koins.InvoiceActivity;
import com.prilarel.paytren.Transaksi.PayByQR.PayByQRActivity;
import com.prilarel.paytren.server.StandInServer;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Pay by QR (the embedded SDK started by its host) and the Koins invoice, logged in, against the stand-in server. */
public class QrJobTest extends JobTest {
    private StandInServer.Member member;
    private PayByQRActivity host;
    private ActivityController<PromoActvity> promo;

    @Before
    public void logInWithCamera() {
        member = logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The merchants' tab keeps its filter lists until it is destroyed: the promo screen is closed after each test. */
    @After
    public void closePromo() {
        if (promo != null && !promo.get().isDestroyed()) {
            promo.pause().stop().destroy();
        }
    }

    /** Opens the screen that was started last, as Android would. */
    private static <T extends Activity> ActivityController<T> opened(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** A camera can't run here: the scanned text goes to the scanner view's result handler, as its decoder thread sends it. */
    private static void scan(View scanner, String text) {
        Handler results = ReflectionHelpers.getField(((DecoratedBarcodeView) scanner).getBarcodeView(), "resultHandler");
        Message.obtain(results, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The Paybyqr row of the Transaksi menu asks for the PIN and the scan token, then starts PayByQRActivity with the
     * user API key and the PIN under hidden extra names (SubMenuFragment.java:366-367, after the token reply read under
     * hidden keys): it is started here as that row starts it, with the names PayByQRActivity reads. The SDK opens its
     * scanner, whose EULA page is accepted the first time; the code is scanned and its invoice shown.
     */
    private InvoiceDetailActivity scanInvoice(String pin, String code) throws Exception {
        host = Robolectric.buildActivity(PayByQRActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayByQRActivity.class)
                .putExtra("userapikey", "UAK-PT0001").putExtra("pin", pin)).setup().get();
        ScanQRActivity scanner = opened(ScanQRActivity.class).get();
        if (scanner.findViewById(R.id.fragment_eula_btn_accept) != null) { // the EULA page shows until it is accepted once
            scanner.findViewById(R.id.fragment_eula_btn_accept).performClick();
            idle();
        }
        scan(scanner.findViewById(R.id.activity_scan_qr_scanner), code);
        InvoiceDetailActivity invoice = opened(InvoiceDetailActivity.class).get();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || invoice.findViewById(R.id.activity_invoice_detail_btn_pay).getVisibility() == View.VISIBLE);
        return invoice;
    }

    /** Pay opens the tip screen. */
    private static ActivityController<TipActivity> tip(InvoiceDetailActivity invoice) {
        invoice.findViewById(R.id.activity_invoice_detail_btn_pay).performClick();
        return opened(TipActivity.class);
    }

    /** Adds the first proposed tip (Rp 2.000) to the Rp 50.000 invoice and pays; the host pays it from the balance. */
    private static ActivityController<TipActivity> payWithTip(InvoiceDetailActivity invoice) {
        ActivityController<TipActivity> tip = tip(invoice);
        tip.get().findViewById(R.id.activity_tip_btn_tip_proposition1).performClick();
        assertEquals("52.000", text(tip.get(), R.id.activity_tip_paidAmount));
        tip.get().findViewById(R.id.activity_tip_btn_pay).performClick();
        return tip;
    }

    /** The host's payment reply can't be read (ApiClient2.java:401, a hidden charset): the SDK polls the invoice status, as the host set it to. */
    private static PaymentSuccessActivity paidAndPolled() throws Exception {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return opened(PaymentSuccessActivity.class).get();
    }

    @Test
    public void payByQrTakesTheInvoiceAndTipOffTheBalanceAndShowsSuccess() throws Exception {
        InvoiceDetailActivity invoice = scanInvoice("123456", "INV001");
        assertEquals("Warung Contoh", text(invoice, R.id.activity_invoice_detail_merchant));
        TipActivity tip = payWithTip(invoice).get();
        PaymentSuccessActivity success = paidAndPolled();
        assertEquals(1000000 - 52000, member.balance);
        assertEquals("INV001", member.history.get(0).get("number").getAsString());
        // Rp 52.000 earns 5 points (one for each Rp 10.000), the member's first.
        assertEquals(success.getString(R.string.text_payment_success_point, "5", "5"), text(success, R.id.activity_payment_success_loyalty));
        // OK hands the result back; the host then closes the SDK and itself.
        success.findViewById(R.id.activity_payment_success_btn_OK).performClick();
        shadowOf(tip).receiveResult(success.getIntent(), shadowOf(success).getResultCode(), shadowOf(success).getResultIntent());
        idle();
        assertTrue(host.isFinishing() && tip.isFinishing());
        // The paid invoice is not given out again: scanned once more, it shows the server's answer.
        scanInvoice("123456", "INV001");
        assertEquals("Invoice sudah dibayar", text(opened(FailedActivity.class).get(), R.id.activity_failed_text_error_detail));
    }

    @Test
    public void theSuccessScreensLoyaltyOpensThePromoDetailWithItsOutlets() throws Exception {
        payWithTip(scanInvoice("123456", "INV001"));
        paidAndPolled().findViewById(R.id.activity_payment_success_loyalty).performClick();
        PromoDetailActivity promo = opened(PromoDetailActivity.class).get();
        assertEquals("Poin Kopi", text(promo, R.id.activity_promo_detail_title));
        assertEquals(View.VISIBLE, promo.findViewById(R.id.header_bar_action_done).getVisibility());
        ((TabLayout) promo.findViewById(R.id.activity_promo_detail_tabLayout)).getTabAt(1).select();
        idle();
        assertEquals("Kopi Contoh", text(promo, R.id.item_loyalty_detail_location_title));
    }

    @Test
    public void aWrongPinLeavesTheInvoiceUnpaid() throws Exception {
        ActivityController<TipActivity> tip = payWithTip(scanInvoice("000000", "INV001"));
        // The host's reply has come when it shows that it can't read it (ApiClient2.java:401).
        waitUntil(() -> dialog() != null);
        assertNotNull(dialog());
        assertEquals(1000000, member.balance);
        assertTrue(member.history.isEmpty());
        assertTrue(DIMOService.getInvoiceStatus(tip.get(), "INV001").contains("UNPAID"));
        tip.pause().stop().destroy();
    }

    @Test
    public void anUnknownQrShowsTheFailedScreen() throws Exception {
        scanInvoice("123456", "XYZ-999");
        FailedActivity failed = opened(FailedActivity.class).get();
        assertEquals(failed.getString(R.string.error_invalid_qr), text(failed, R.id.activity_failed_text_header));
        assertEquals("QR code tidak dikenal", text(failed, R.id.activity_failed_text_error_detail));
    }

    /** A second payment, of the amount typed for an offline QR, earns its own points on top of the first's. */
    @Test
    public void anOfflineQrTakesTheTypedAmountAsItsInvoice() throws Exception {
        payWithTip(scanInvoice("123456", "INV001"));
        paidAndPolled();
        scanInvoice("123456", "OFFLINE01");
        OfflineQRActivity offline = opened(OfflineQRActivity.class).get();
        offline.findViewById(R.id.activity_offlineQR_btn_lanjut).performClick();
        assertEquals(offline.getString(R.string.error_empty_amount), ShadowToast.getTextOfLatestToast());
        EditText amount = offline.findViewById(R.id.activity_offlineQR_amount_edit);
        amount.setText("39000");
        // An amount past the int range is not taken; the last one stays.
        amount.setText("390000000000");
        assertTrue(amount.getText().toString().endsWith(" 39.000"));
        offline.findViewById(R.id.activity_offlineQR_btn_lanjut).performClick();
        InvoiceDetailActivity invoice = opened(InvoiceDetailActivity.class).get();
        // The amount screen stays open for the invoice screen's result, which it hands to its caller.
        assertFalse(offline.isFinishing());
        waitUntil(() -> invoice.findViewById(R.id.activity_invoice_detail_btn_pay).getVisibility() == View.VISIBLE);
        assertEquals("Toko Contoh", text(invoice, R.id.activity_invoice_detail_merchant));
        assertTrue(text(invoice, R.id.activity_invoice_detail_paid_amount).endsWith(" 39.000"));
        tip(invoice).get().findViewById(R.id.activity_tip_btn_pay).performClick();
        PaymentSuccessActivity success = paidAndPolled();
        assertEquals(1000000 - 52000 - 39000, member.balance);
        assertEquals(success.getString(R.string.text_payment_success_point, "3", "8"), text(success, R.id.activity_payment_success_loyalty));
    }

    /** A tip up to the invoice's amount is taken; one more rupiah is refused with a note, and the last tip stays. */
    @Test
    public void theTipIsCappedAtTheInvoice() throws Exception {
        TipActivity tip = tip(scanInvoice("123456", "INV001")).get();
        EditText amount = tip.findViewById(R.id.activity_tip_amount_edit);
        amount.setText("50000");
        assertEquals("100.000", text(tip, R.id.activity_tip_paidAmount));
        amount.setText("50001");
        assertEquals("100.000", text(tip, R.id.activity_tip_paidAmount));
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals(tip.getString(R.string.text_info_tip_max, "50.000"), ((TextView) note.findViewById(android.R.id.message)).getText().toString());
        // A tip past the int range is refused the same way.
        amount.setText("50000000000");
        assertEquals("100.000", text(tip, R.id.activity_tip_paidAmount));
    }

    // The Koins row starts ZBarScannerActivity; the scanned code goes to InvoiceActivity, whose invoice request body
    // has a hidden charset (ApiClient2.java:368): the body is null and InvoiceActivity's onCreate stops there.
    @Test
    public void koinsScanOpensTheInvoiceWhichStopsAtItsHiddenCharset() {
        ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZBarScannerActivity.class)).setup().get();
        scan(scanner.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner), "KOIN01");
        assertTrue(scanner.isFinishing());
        IllegalArgumentException stop = assertThrows(IllegalArgumentException.class, () -> opened(InvoiceActivity.class));
        assertEquals("Source string may not be null", stop.getMessage());
    }

    /** The SDK's promo screen, started by its host: the loyalty programs' tab and the merchants' tab. */
    private ActivityController<PromoActvity> promo() {
        Robolectric.buildActivity(PayByQRActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayByQRActivity.class)
                .putExtra("userapikey", "UAK-PT0001").putExtra("pin", "123456")).setup();
        promo = Robolectric.buildActivity(PromoActvity.class).setup();
        return promo;
    }

    private static MerchantFragment merchants(PromoActvity screen) {
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MerchantFragment) {
                return (MerchantFragment) tab;
            }
        }
        return null;
    }

    /** The location service's first fix, which starts the nearby merchants' query. */
    private static Location fix() {
        Location fix = new Location("fused");
        fix.setLatitude(-6.2);
        fix.setLongitude(106.8);
        return fix;
    }

    /** The command answers its data only once the latch opens: a slow connection. */
    private void heldBack(String command, String data, CountDownLatch until) {
        server.command(command, request -> {
            try {
                until.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            JsonObject reply = new JsonObject();
            reply.add("data", JsonParser.parseString(data));
            return reply;
        });
    }

    /** The merchants' filter sheet, opened from its button once both of its lists have come (or failed). */
    private static View filterSheet(MerchantFragment merchants) throws Exception {
        merchants.getView().findViewById(R.id.fragment_merchant_btn_filter).performClick();
        idle();
        View sheet = merchants.getFragmentManager().findFragmentByTag("DIALOG_FILTER").getView();
        waitUntil(() -> sheet.findViewById(R.id.dialog_filter_location_loader).getVisibility() == View.GONE
                && sheet.findViewById(R.id.dialog_filter_category_loader).getVisibility() == View.GONE);
        return sheet;
    }

    /** The city list fails to load; Apply in the filter sheet keeps Nearby and shows the nearby merchants again. */
    @Test
    public void theMerchantFilterAppliesWhenItsCityListFailed() throws Exception {
        server.command("DIMO_CITY_FILTER", request -> new JsonObject());
        MerchantFragment merchants = merchants(promo().get());
        merchants.onLocationChanged(fix());
        TextView count = merchants.getView().findViewById(R.id.fragment_merchant_txt_nearby_count);
        waitUntil(() -> count.isShown());
        filterSheet(merchants).findViewById(R.id.dialog_filter_btn_apply).performClick();
        waitUntil(() -> server.requests("DIMO_MERCHANT_NEARBY").size() == 2 && count.isShown());
        assertEquals(2, server.requests("DIMO_MERCHANT_NEARBY").size());
        assertEquals(merchants.getString(R.string.text_nearby_merchant_count, "2", ""), count.getText().toString());
    }

    /** Location refused, the merchants' tab offers the filter; Apply on Nearby asks for the location again. */
    @Test
    public void theMerchantFilterOnNearbyWithoutALocationAsksForIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PromoActvity screen = promo().get();
        MerchantFragment merchants = merchants(screen);
        merchants.onRequestPermissionsResult(108, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        filterSheet(merchants).findViewById(R.id.dialog_filter_btn_apply).performClick();
        idle();
        assertNotNull(shadowOf(screen).getLastRequestedPermission());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The promo screen is left before the loyalty programs and the nearby merchants come: their replies are dropped. */
    @Test
    public void leavingThePromoScreenBeforeItsListsComeDropsThem() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        heldBack("DIMO_LOYALTY_LIST", "[]", left);
        heldBack("DIMO_MERCHANT_NEARBY", "[]", left);
        merchants(promo().get()).onLocationChanged(fix());
        promo.pause().stop().destroy();
        left.countDown();
        waitUntil(() -> server.requests("DIMO_MERCHANT_NEARBY").size() == 1);
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(1, server.requests("DIMO_MERCHANT_NEARBY").size());
    }

    /** The filter sheet is closed before its lists come; opened again, it offers the cities. */
    @Test
    public void theMerchantFilterClosedBeforeItsListsComeLoadsThemAgain() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        heldBack("DIMO_CITY_FILTER", "[{'cityCode':'JKS','cityName':'Jakarta Selatan'}]", closed);
        PromoActvity screen = promo().get();
        MerchantFragment merchants = merchants(screen);
        merchants.getView().findViewById(R.id.fragment_merchant_btn_filter).performClick();
        idle();
        ((MerchantFragment.FilterBottomSheet) merchants.getFragmentManager().findFragmentByTag("DIALOG_FILTER")).dismiss();
        idle();
        closed.countDown();
        waitUntil(() -> server.requests("DIMO_CATEGORY_FILTER").size() == 1);
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
        filterSheet(merchants).findViewById(R.id.dialog_filter_btn_select_location).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(3, picker.getParcelableArrayListExtra("com.mivivel.PayByQR.intent.extra.filterDatas").size());
    }
}
