/*
 * Reuses the capture screen's camera view: initializeContent keeps a reference to the view the
 * base class builds. onCreate runs the base setup through super, which sets that reference, and
 * then asks the view for a single decode.
 */
package com.prilarel.paytren.Scanner;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.prilarel.paytren.Transaksi.Koins.InvoiceActivity;

import java.util.List;

/**
 * The "koins" scanner: reads the invoice code of a merchant's QR and opens InvoiceActivity, which
 * loads that invoice for payment.
 */
public class ZBarScannerActivity extends CaptureActivity {
    DecoratedBarcodeView scannerView;

    @Override
    protected DecoratedBarcodeView initializeContent() {
        scannerView = super.initializeContent();
        return scannerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the scan from the capture screen, which would only return it as a result.
        scannerView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                startActivity(new Intent(ZBarScannerActivity.this, InvoiceActivity.class).putExtra("", result.getText()));
                // Finishing removes the scanner, so going back from the invoice skips it.
                finish();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }
}
