package com.prilarel.paytren.donation;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilarel.paytren.JobTest;

import org.robolectric.shadows.ShadowAlertDialog;

/** A donation job's test: the dialogs the donation screens show, and their PIN dialog. */
public abstract class DonationJobTest extends JobTest {

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Types the PIN into the PIN dialog and presses its OK, whose label is hidden (blank, DialogHelper.java:549)
     * so that the button is not shown: it is pressed as it is. Returns the dialog that the answer brings.
     */
    protected static AlertDialog enterPin(String pin) throws Exception {
        AlertDialog pinDialog = dialog();
        ((EditText) ((ViewGroup) pinDialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(pin);
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> dialog() != pinDialog);
        return dialog();
    }
}
