/*
 * Verifies the six-argument DialogHelper.showConfirmDialog. The dialog's message and positive
 * label come from its second and third arguments, and pressing the positive button runs only the
 * first of its two listeners.
 */
package com.prilarel.paytren.Utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void sixArgumentConfirmRunsTheFirstListenerOnThePositiveButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both listeners append to this list, so the final check catches a missing call and also
        // the cancel listener running.
        final List<String> clicked = new ArrayList<>();

        // The first argument, the title, is left empty; the assertions look only at the message
        // and the buttons.
        new DialogHelper(activity).showConfirmDialog("", "Gagal memuat jadwal", "Coba lagi", "Batal",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clicked.add("retry");
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clicked.add("cancel");
                    }
                });

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Gagal memuat jadwal", shadowOf(dialog).getMessage().toString());
        assertEquals("Coba lagi", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // AlertDialog hands button clicks to its listener through a handler message, so the main
        // looper must be idled before the list is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[retry]", clicked.toString());
    }
}
