package com.prilarel.paytren.Utility;

import com.journeyapps.barcodescanner.CaptureActivity;

/** The barcode scanner screen of the customer-id field (PaymentFragment): the library's capture screen. */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
