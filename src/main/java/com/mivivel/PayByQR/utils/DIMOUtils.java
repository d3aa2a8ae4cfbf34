/*
 * Stateless static helpers used by the SDK's screens: amount and date text, decoding logo bytes,
 * and a simple alert dialog. None of them keeps state between calls.
 */
package com.mivivel.PayByQR.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, so there is never an instance to create.
 */
public class DIMOUtils {

    /** Groups the digits of a whole amount by thousands with dots, e.g. "1250000" gives "1.250.000". */
    public static String formatAmount(String amount) {
        // ROOT symbols with '.' as the grouping separator give the same output whatever the device
        // locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setGroupingSeparator('.');
        // Long.parseLong throws NumberFormatException for empty text, commas or decimals such as
        // "12.5". "-1500" gives "-1.500".
        return new DecimalFormat("#,##0", symbols).format(Long.parseLong(amount));
    }

    /** The day of the time, e.g. "17 Aug 2017". */
    public static String getDateFromMillisecond(long millisecond) {
        // The day comes from the device's default time zone and the month name from its language,
        // so one instant can show as a different day elsewhere.
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(millisecond));
    }

    /** The logo image from its bytes (each number's low 8 bits), or null when there is none or it cannot be read. */
    public static Bitmap decodeLogo(List<Integer> logo) {
        if (logo == null) {
            return null;
        }
        byte[] bytes = new byte[logo.size()];
        for (int i = 0; i < bytes.length; i++) {
            // byteValue keeps only the low 8 bits, so 255 becomes the byte 0xFF and 256 becomes 0.
            bytes[i] = logo.get(i).byteValue();
        }
        // Returns null when the bytes do not form an image; an empty list also gives null.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** A dialog with a title (null: none), a message and one or two buttons (a null text: no button). */
    public static void showAlertDialog(Context context, String title, String message,
                                       String positiveText, DialogInterface.OnClickListener positiveListener,
                                       String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positiveListener);
        if (negativeText != null) {
            // The negative button is added only when its text is given; the positive button is
            // always set.
            builder.setNegativeButton(negativeText, negativeListener);
        }
        builder.show();
    }
}
