package com.prilarel.paytren.Transaksi.Tiket;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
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
 * Each row: the screen, that value (null: no extras), and how it stops (null: it opens, and stops at a caught JSONException or
 * an empty reply).
 */
public class UnopenedScreensTest extends TicketTest {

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
            // CHECKORDER's reply is read under hidden keys (CheckOrderActivity.java:173).
            {CheckOrderActivity.class, null, null},
            // The voucher, the booking and the open ticket are read under hidden keys, a caught JSONException (ClaimVoucherActivity.java:68,
            // DetailHistoryActivity.java:75, FerryAmountTicketActivity.java:93, ContactOpenFerryActivity.java:106).
            {ClaimVoucherActivity.class, "{}", null},
            {DetailHistoryActivity.class, "{}", null},
            {FerryAmountTicketActivity.class, "{}", null},
            {ContactOpenFerryActivity.class, "{}", null},
            // The order's kind is read as text under a hidden name where ContactOpenFerryActivity gave a flag (PaymentActivity.java:96).
            {PaymentActivity.class, false, NullPointerException.class},
            // The newer flight chain: the search's request and reply use hidden names and keys (JadwalPenerbanganActivitys.java:232),
            // so it lists no flights; the next screens get the chosen flight as JSON under a hidden name, here an empty one, and stop
            // at its missing fields (JadwalPulangActivitys.java:191, OrderActivitys.java:127, RincianPenerbanganActivitys.java:47).
            {JadwalPenerbanganActivitys.class, null, null},
            {JadwalPulangActivitys.class, "{}", NullPointerException.class},
            {OrderActivitys.class, "{}", NullPointerException.class},
            {RincianPenerbanganActivitys.class, "{}", NullPointerException.class},
            // The refund screen reads the transaction under hidden extra names (FlightRefundActivity.java:78); the flight detail is empty.
            {com.prilarel.paytren.Transaksi.Flight.FlightRefundActivity.class, null, NullPointerException.class},
            {com.prilarel.paytren.Transaksi.Flight.FlightDetailActivity.class, null, null},
    };

    @Test
    @SuppressWarnings("unchecked")
    public void eachScreenRunsUntilItsHiddenString() throws Exception {
        logIn();
        // The program's start sets up the image loader that these screens use.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        for (Object[] row : SCREENS) {
            Intent intent = new Intent();
            if (row[1] instanceof String) {
                intent.putExtra(TrainTrip.decode(""), (String) row[1]);
            } else if (row[1] != null) {
                intent.putExtra(TrainTrip.decode(""), (Boolean) row[1]);
            }
            Class<?> stop = null;
            try {
                Robolectric.buildActivity((Class<? extends Activity>) row[0], intent).setup();
                for (int i = 0; i < 50; i++) {
                    idle();
                    Thread.sleep(10);
                }
            } catch (RuntimeException e) {
                stop = e.getClass();
            }
            assertEquals(((Class<?>) row[0]).getSimpleName(), row[2], stop);
        }
    }
}
