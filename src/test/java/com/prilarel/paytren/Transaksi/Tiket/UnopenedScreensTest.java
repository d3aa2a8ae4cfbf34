/*
 * Starts ticket screens that no test reaches through their callers and records how each one ends.
 * The first test walks the SCREENS table: it builds each screen from intent(), idles for about
 * half a second so its requests can answer, and compares the class of any RuntimeException, or
 * null, with the table. The second test opens the screens that do come up and checks one visible
 * result on each: a field shown, a count, a validation error or a connection error. Both tests log
 * in first, so requests carry the member's session.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Ferry.ClaimVoucherActivity;
import com.prilarel.paytren.Transaksi.Ferry.ContactOpenFerryActivity;
import com.prilarel.paytren.Transaksi.Ferry.DetailHistoryActivity;
import com.prilarel.paytren.Transaksi.Ferry.FerryAmountTicketActivity;
import com.prilarel.paytren.Transaksi.Ferry.FerryEticketActivity;
import com.prilarel.paytren.Transaksi.PaymentActivity;
import com.prilarel.paytren.Transaksi.Train.CheckOutKAIActivity;
import com.prilarel.paytren.Transaksi.Train.TrainDetailActivity;
import com.prilarel.paytren.Transaksi.Train.TrainDetailOrderActivity;
import com.prilarel.paytren.Transaksi.Train.TrainScheduleActivity;
import com.prilarel.paytren.Transaksi.Train.TrainSeatActivity;
import com.prilarel.paytren.model.TrainTrip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Ticket screens whose way in stops at a hidden string, or that nothing opens, each started as its caller starts it: the callers
 * write every extra under a hidden (blank) name, so a screen gets the last value its caller gave (a JSON object or text here).
 * Each row: the screen, that value (null: no extras), and how it stops (null: it opens, and gets an empty reply).
 */
public class UnopenedScreensTest extends TicketTest {

    /**
     * Rows are read by position. Column 0 must be an Activity class; column 1 must be null, a
     * String or a Boolean, since intent() casts anything else to Boolean; column 2 is the expected
     * exception class, or null.
     */
    private static final Object[][] SCREENS = {
            // TrainSearchFragment's search: SEARCHTRAINS with a blank route gives no trains.
            {TrainScheduleActivity.class, "", null},
            // The trip's prices are read from the train under hidden keys (TrainDetailActivity.java:120).
            {TrainDetailActivity.class, "{}", NumberFormatException.class},
            // The passenger counts come under a hidden bundle name (TrainSeatActivity.java:100).
            {TrainSeatActivity.class, null, NullPointerException.class},
            // The booking comes under a hidden bundle name (CheckOutKAIActivity.java:114).
            {CheckOutKAIActivity.class, null, NullPointerException.class},
            // Posts to a blank URL through the encrypted transport, whose charset is hidden (ApiClient2.java:368).
            {TrainDetailOrderActivity.class, null, IllegalArgumentException.class},
            {FerryEticketActivity.class, null, IllegalArgumentException.class},
            // The order's kind is read as text under a hidden name where ContactOpenFerryActivity gave a flag (PaymentActivity.java:96).
            {PaymentActivity.class, false, NullPointerException.class},
            // The newer flight chain's next screens get the chosen flight as JSON under a hidden name, here an empty one, and stop
            // at its missing fields (JadwalPulangActivitys.java:191, OrderActivitys.java:127, RincianPenerbanganActivitys.java:47).
            {JadwalPulangActivitys.class, "{}", NullPointerException.class},
            {OrderActivitys.class, "{}", NullPointerException.class},
            {RincianPenerbanganActivitys.class, "{}", NullPointerException.class},
            // The refund screen reads the transaction under hidden extra names (FlightRefundActivity.java:78); the flight detail is empty.
            {com.prilarel.paytren.Transaksi.Flight.FlightRefundActivity.class, null, NullPointerException.class},
    };

    /** The screen's intent, with the value under the blank name its caller writes every extra under (null: no extras). */
    private static Intent intent(Object value) {
        // Only one extra is ever set, so a screen that reads several names finds the same value
        // under each.
        Intent intent = new Intent();
        if (value instanceof String) {
            intent.putExtra(TrainTrip.decode(""), (String) value);
        } else if (value != null) {
            // Any non-null value that is not a String is cast to Boolean, so a row holding another
            // type fails here with ClassCastException.
            intent.putExtra(TrainTrip.decode(""), (Boolean) value);
        }
        return intent;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachScreenRunsUntilItsHiddenString() throws Exception {
        logIn();
        // The program's start sets up the image loader that these screens use.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        for (Object[] row : SCREENS) {
            // stop stays null when the screen opens and idles without throwing, which matches rows
            // whose third column is null.
            Class<?> stop = null;
            try {
                Robolectric.buildActivity((Class<? extends Activity>) row[0], intent(row[1])).setup();
                // Fifty rounds of idling with 10 ms sleeps give background replies about half a
                // second to reach the main looper. An exception thrown by a posted callback
                // surfaces from idle() and is caught below, just like one from setup().
                for (int i = 0; i < 50; i++) {
                    idle();
                    Thread.sleep(10);
                }
            } catch (RuntimeException e) {
                // Only RuntimeException is caught, so an Error ends the whole test rather than one
                // row.
                stop = e.getClass();
            }
            // The screen's simple name becomes the failure message, naming the row that did not
            // match; the loop stops at the first mismatch.
            assertEquals(((Class<?>) row[0]).getSimpleName(), row[2], stop);
        }
    }

    /**
     * The screens that open and go on to what they show or send. A JSON extra's fields are all read under the blank key too: a
     * screen shows the first one, and stops at the next field's type, a caught JSONException.
     */
    @Test
    public void screensThatOpenShowWhatTheyReadOrSend() throws Exception {
        logIn();
        // CHECKORDER, with the session, opens the order's part; the reply's fields are read under hidden keys (CheckOrderActivity.java:173).
        CheckOrderActivity order = Robolectric.buildActivity(CheckOrderActivity.class, intent(null)).setup().get();
        // The detail section becomes visible only after the CHECKORDER reply is handled, so this
        // wait also proves the reply arrived.
        waitUntil(() -> order.findViewById(R.id.rl_orderdetail).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, order.findViewById(R.id.rl_orderdetail).getVisibility());
        // The request carried the session token that logIn stored for PT0001.
        assertEquals("token-PT0001", server.lastRequest("CHECKORDER").get("token").getAsString());

        // The voucher's booking code, then its claims (ClaimVoucherActivity.java:75); the booking's code, then its contact (DetailHistoryActivity.java:80).
        ClaimVoucherActivity voucher = Robolectric.buildActivity(ClaimVoucherActivity.class, intent("{'':'KODE1'}")).setup().get();
        // org.json accepts the single-quoted JSON; the booking code view shows its one value.
        assertEquals("KODE1", ((TextView) voucher.findViewById(R.id.tv_bookingcode)).getText().toString());
        DetailHistoryActivity booking = Robolectric.buildActivity(DetailHistoryActivity.class, intent("{'':'REF1'}")).setup().get();
        assertEquals("REF1", ((TextView) booking.findViewById(R.id.tv_reffcode)).getText().toString());

        // The open ticket's amounts: ten adult choices, and the total worked out from the journey's prices, which are missing (FerryAmountTicketActivity.java:94).
        FerryAmountTicketActivity amounts = Robolectric.buildActivity(FerryAmountTicketActivity.class, intent("{}")).setup().get();
        // The adult spinner offers ten choices whatever the journey holds; with no prices in the
        // extra, the total works out to 0.
        assertEquals(10, ((Spinner) amounts.findViewById(R.id.sp_amount_adult)).getCount());
        assertEquals("0", ((TextView) amounts.findViewById(R.id.tv_total)).getText().toString());

        // The open ticket's contact (ContactOpenFerryActivity.java:107) asks for the contact's name before it pays.
        ContactOpenFerryActivity contact = Robolectric.buildActivity(ContactOpenFerryActivity.class, intent("{}")).setup().get();
        // With the name field empty, checkout sets the field's error to the required string
        // instead of paying.
        contact.findViewById(R.id.btn_checkout).performClick();
        assertEquals(contact.getString(R.string.required), String.valueOf(((EditText) contact.findViewById(R.id.et_cp_name)).getError()));

        // The newer flight search posts to a hidden (blank) address (JadwalPenerbanganActivitys.java:224): it lists no flights and
        // shows the connection error.
        JadwalPenerbanganActivitys flights = Robolectric.buildActivity(JadwalPenerbanganActivitys.class, intent(null)).setup().get();
        // The failed post ends in a dialog; the wait returns once any dialog exists, and its text
        // is the connection-problem string.
        waitUntil(() -> dialog() != null);
        assertEquals(flights.getString(R.string.koneksi_bermasalah_deskripsi), message());
        assertEquals(0, ((ListView) flights.findViewById(R.id.lv_penerbangan)).getCount());

        // The flight detail is an empty page.
        Activity detail = Robolectric.buildActivity(com.prilarel.paytren.Transaksi.Flight.FlightDetailActivity.class).setup().get();
        // The root view inside the content frame has no children, so the page shows nothing.
        assertEquals(0, ((ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
    }
}
