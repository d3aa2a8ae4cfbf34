/*
 * Runs the SDK's entry screen. onCreate takes the host's PayByQRSDKListener, asks the host for the
 * user's key, and then shows either the EULA fragment or the scanner. Each decoded code opens
 * InvoiceDetailActivity for a result. onActivityResult either closes the SDK or optionally shows
 * the host's dialog, and then starts the next scan. The listener and the scanning flag are shared
 * by every callback and must be set in onCreate before any of them runs.
 */
package com.mivivel.PayByQR.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.mivivel.PayByQR.EULAFragmentListener;
import com.mivivel.PayByQR.PayByQRSDK;
import com.mivivel.PayByQR.PayByQRSDKListener;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.UserAPIKeyHandler;
import com.mivivel.PayByQR.model.LoyaltyModel;

import java.util.List;

/**
 * The SDK's first screen: the host's EULA page until the user accepts it, then the camera scanner.
 * A scanned code is an invoice ID, shown by InvoiceDetailActivity. Back or the close broadcast
 * closes the SDK.
 */
public class ScanQRActivity extends SDKScreenActivity implements EULAFragmentListener {

    /**
     * Stored in the default shared preferences. It is only ever written true, by accepting, so a
     * refusal brings the EULA back next time.
     */
    private static final String PREF_EULA_ACCEPTED = "com.mivivel.PayByQR.shared.pref.EULAAccepted";

    private PayByQRSDKListener listener;
    private DecoratedBarcodeView scanner;
    /**
     * Set by startScanning and never cleared, so onResume restarts the camera only once scanning
     * has begun, not while the EULA page is up.
     */
    private boolean scanning;

    @Override
    protected void onCloseSDK() {
        closeSdk();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dimo_activity_scan_qr);
        listener = PayByQRSDK.getListener();
        // Runs on every creation, so the host is asked again whenever the activity is recreated.
        listener.callbackGenerateUserAPIKey(new UserAPIKeyHandler());

        ((TextView) findViewById(R.id.header_bar_title)).setText(getString(R.string.text_header_title_scan_qr));
        findViewById(R.id.header_bar_action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        scanner = (DecoratedBarcodeView) findViewById(R.id.activity_scan_qr_scanner);

        Fragment eula = listener.callbackShowEULA();
        // The EULA is shown only when the host supplies a fragment and it was not accepted before.
        // A null fragment skips straight to scanning.
        if (eula != null && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_EULA_ACCEPTED, false)) {
            scanner.setVisibility(View.GONE);
            // The answer comes back through setEULAState, this activity's EULAFragmentListener
            // method.
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_scan_qr_eula, eula).commit();
        } else {
            startScanning();
        }
    }

    /**
     * The host hears the choice first. Acceptance is saved, the fragment removed and scanning
     * started. Refusal closes the SDK without saving anything.
     */
    @Override
    public void setEULAState(boolean isAccepted) {
        listener.callbackEULAStateChanged(isAccepted);
        if (isAccepted) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PREF_EULA_ACCEPTED, true).apply();
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.activity_scan_qr_eula)).commit();
            startScanning();
        } else {
            closeSdk();
        }
    }

    private void startScanning() {
        // Request code 1 asks for the camera but does not wait for the answer; the scanner is
        // started in either case.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
        scanning = true;
        scanner.setVisibility(View.VISIBLE);
        // decodeSingle stops after one code, so each scan opens exactly one invoice screen, and
        // onActivityResult starts the next scan.
        scanner.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Intent intent = new Intent(ScanQRActivity.this, InvoiceDetailActivity.class);
                // The code's raw text is passed on as the invoice ID without any check.
                intent.putExtra("com.mivivel.PayByQR.intent.extra.invoiceID", result.getText());
                startActivityForResult(intent, 0);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
        scanner.resume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The host sees every result, whatever its code, before this screen acts on it.
        listener.callbackActivityResult(requestCode, resultCode, data);
        if (100 == resultCode) {
            // isCloseSDK defaults to true, so a result 100 without that extra closes the SDK.
            if (data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", true)) {
                closeSdk();
                return;
            }
            if (data.getBooleanExtra("com.mivivel.PayByQR.intent.extra.isShowCustomDialog", false)) {
                // The dialog code defaults to 0 when absent; the description and the loyalty data
                // may be null.
                listener.callbackShowDialog(this, data.getIntExtra("com.mivivel.PayByQR.intent.extra.customDialogCode", 0),
                        data.getStringExtra("com.mivivel.PayByQR.intent.extra.customDialogDesc"),
                        (LoyaltyModel) data.getParcelableExtra("com.mivivel.PayByQR.intent.extra.customDialogLoyalty"));
            }
        }
        // Any other result scans the next code.
        startScanning();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanning) {
            // The camera is resumed here only if scanning already began, so a resume during the
            // EULA page leaves it off.
            scanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is paused on every pause, even before scanning started.
        scanner.pause();
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole SDK instead of returning to an earlier screen.
        closeSdk();
    }

    private void closeSdk() {
        // The host is told before finish, while the activity still exists.
        listener.callbackSDKClosed();
        finish();
    }
}
