package com.prilarel.paytren.Utility;

import com.journeyapps.barcodescanner.CaptureActivity;

/** The barcode scanner screen of zxing-android-embedded, in whatever orientation the device is held. */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
