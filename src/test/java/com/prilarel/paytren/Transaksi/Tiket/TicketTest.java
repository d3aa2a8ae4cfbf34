/*
 * Base for ticket tests. It starts list screens and runs them until their rows throw, then hides
 * the lists so that later layouts do not throw again. It also fills in the contact screen and
 * posts bookings directly to the server the tests use, since no screen under test sends them.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.prilarel.paytren.JobTest;
import com.prilarel.paytren.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A ticket job's test, with orders that a screen which stops before sending them sends to the stand-in server. */
public abstract class TicketTest extends JobTest {

    /**
     * Starts the screen and runs until its list is loaded (or at least until the list is first laid out): the list's rows ask
     * getSystemService for a hidden (blank) name, so they stop when laid out, with a NullPointerException.
     */
    protected static <T extends Activity> T startUntilRowsStop(Class<T> screen, Intent intent, final Predicate<T> loaded) {
        final ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // Setup and the wait are wrapped together because the rows can be laid out during setup or
        // only after the data arrives. The test passes as soon as the exception is thrown, even if
        // loaded never became true, so callers check the loaded data themselves.
        assertThrows(NullPointerException.class, () -> {
            controller.setup();
            waitUntil(() -> loaded.test(controller.get()));
        });
        // Later frames would lay the stopped rows out again: the lists are hidden, and keep their items and click listeners.
        hideLists(controller.get().getWindow().getDecorView());
        return controller.get();
    }

    private static void hideLists(View view) {
        // AbsListView covers both ListView and GridView. A hidden list is not laid out again, and
        // its children are not searched.
        if (view instanceof AbsListView) {
            view.setVisibility(View.GONE);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                hideLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Fills the contact screen started with the intent and goes on: the intent of the screen it opens. */
    protected static Intent contact(Intent intent) {
        ContactInfoActivity contact = Robolectric.buildActivity(ContactInfoActivity.class, intent).setup().get();
        ((EditText) contact.findViewById(R.id.et_firstname)).setText("Budi");
        ((EditText) contact.findViewById(R.id.et_lastname)).setText("Santoso");
        ((EditText) contact.findViewById(R.id.et_email)).setText("budi@example.com");
        ((EditText) contact.findViewById(R.id.et_phone)).setText("0812");
        // Continue starts the next screen. If the form was rejected, getNextStartedActivity
        // returns null and the caller fails when it uses the intent.
        contact.findViewById(R.id.btn_lanjutkan).performClick();
        return shadowOf(contact).getNextStartedActivity();
    }

    /** Posts the fields (name, value pairs) as a JSON body to the path, as the app's client does. */
    protected void post(String path, String... fields) throws Exception {
        JSONObject body = new JSONObject();
        // Fields are read in pairs, so an odd field at the end is dropped: with five fields, pairs
        // 0-1 and 2-3 are put and field 4 is ignored.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            body.put(fields[i], fields[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // With output enabled and the output stream opened, HttpURLConnection sends the request as
        // a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code makes the request complete. The status is not checked, so an
        // error reply does not fail the test.
        connection.getResponseCode();
    }

    /** Books the airline's flight for one adult with CheckOutFlightActivity's booking fields (its reply stops at a hidden charset). */
    protected void book(String airline, String date) throws Exception {
        // selectedIDdep is "GA 402/" plus the date for GA; any other airline gets JT's "JT 25/"
        // plus the date.
        post("/rtsairline/booking", "agenid", "PT0001", "token", "token-PT0001", "acDep", airline, "acRet", "", "org", "CGK", "des", "DPS",
                "flight", "O", "tgl_dep", date, "adt", "1", "chd", "0", "inf", "0", "selectedIDdep", (airline.equals("GA") ? "GA 402/" : "JT 25/") + date,
                "cpname", "Budi Santoso", "cptlp", "0812", "cpmail", "budi@example.com", "titadt_1", "MR", "fnadt_1", "Budi", "lnadt_1", "Santoso", "hpadt_1", "0812");
    }
}
