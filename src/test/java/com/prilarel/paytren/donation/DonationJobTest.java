package com.prilarel.paytren.donation;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prilarel.paytren.JobTest;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.MenuItem2;

import org.robolectric.Robolectric;

/** A donation job's test: the donation menu's rows, the dialogs the donation screens show, and their PIN dialog. */
public abstract class DonationJobTest extends JobTest {
    protected MainActivity activity;

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the row with this title through the list's click listener, before the list is laid out. */
    private void tapRow(int listId, int title) {
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView list = shown().getView().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem2) list.getAdapter().getItem(i)).getTitle().equals(activity.getString(title))) {
                list.performItemClick(null, i, i);
            }
        }
    }

    // Drawer Komunitas -> Sedekah -> the donation menu's row. Both menus are lists whose row adapter asks
    // getSystemService for a hidden (blank) name and stops once laid out (SubmenuAdapter.java:27, MainActivityTest),
    // so each row is tapped through the list's own click listener before the list is laid out.
    protected Fragment openDonationRow(int title) {
        logIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.btn_komunitas).performClick();
        tapRow(R.id.lv_submenuafiliasi, R.string.menu_sedekah);
        tapRow(R.id.lv_submenu, title);
        activity.getSupportFragmentManager().executePendingTransactions();
        return shown();
    }

    /** Answers the command with a list of one item, both under the hidden (blank) key, the item holding this value. */
    protected void answerWithOneItem(String command, String value) {
        server.command(command, request -> {
            JsonObject item = new JsonObject();
            item.addProperty("", value);
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject reply = new JsonObject();
            reply.add("", items);
            return reply;
        });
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
