/*
 * Builds checkout transaction IDs from the current time in the device's default time zone; two
 * calls in the same millisecond give the same ID.
 */
package com.mivivel.PayByQR.QrStore.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QrStoreUtil {

    /** A new transaction ID for a checkout, from the time to the millisecond, e.g. QRS20170817101530123. */
    public static String getTransId() {
        return "QRS" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT).format(new Date());
    }
}
