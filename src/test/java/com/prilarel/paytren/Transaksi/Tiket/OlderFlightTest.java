/*
 * Runs the older flight booking screens one after another, building each activity from the intent
 * that the screen before it started. The member is logged in and replies come from the server set
 * up by TicketTest and JobTest. Each step reads getNextStartedActivity from the previous screen,
 * so the click that starts the next screen must come before that read.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older flight chain, which nothing opens: schedule, trip detail, contact and order, each started as the one before it starts it. */
public class OlderFlightTest extends TicketTest {

    @Test
    public void scheduleTripDetailContactOrder() throws Exception {
        logIn();
        // The program's start sets up the image loader that these screens use.
        Robolectric.buildActivity(MainActivity.class).setup();
        // One-way search (pp 0) from CGK to DPS for two adults, with no children or infants.
        Intent search = new Intent().putExtra("depart", "CGK").putExtra("arrive", "DPS").putExtra("tgl_berangkat", "2030-01-02")
                .putExtra("dewasa", "2").putExtra("anak", "0").putExtra("bayi", "0").putExtra("token", "").putExtra("pp", 0);
        // The rows' adapter asks getSystemService for a hidden (blank) name (FlightSearchAdapter.java:63): the rows stop there.
        JadwalPenerbanganActivity flights = startUntilRowsStop(JadwalPenerbanganActivity.class, search, screen -> screen.flights.size() == 3);
        assertEquals("Jakarta -> Denpasar", ((TextView) flights.actionBarLayout.findViewById(R.id.tv_penerbangan)).getText().toString());
        // Tapping the first row asks for confirmation, and its positive button starts the detail
        // screen; idle lets that start run before the intent is read.
        flights.flightList.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent detail = shadowOf(flights).getNextStartedActivity();
        assertEquals(RincianPenerbanganActivity.class.getName(), detail.getComponent().getClassName());

        RincianPenerbanganActivity trip = Robolectric.buildActivity(RincianPenerbanganActivity.class, detail).setup().get();
        String airline = ((TextView) trip.findViewById(R.id.tv_nama_maskapai)).getText().toString();
        // The total is checked against twice the departing fare, because there are two adults: a
        // fare of 500000 would show as Rp 1.000.000, since the German locale groups digits with
        // dots.
        long fare = Long.parseLong(((Intent) detail).<com.prilarel.paytren.model.Flight>getParcelableExtra("berangkat").getPriceValue());
        assertEquals("Rp " + String.format(java.util.Locale.GERMAN, "%,d", 2 * fare), ((TextView) trip.findViewById(R.id.tv_total)).getText().toString());
        trip.findViewById(R.id.btn_pesanskrng).performClick();
        // Fills the contact form from the trip screen's intent and returns the intent of the
        // screen it opens.
        final Intent order = contact(shadowOf(trip).getNextStartedActivity());
        // The airline text on the trip screen is expected to equal the departing flight's airline
        // name and flight number joined by a space.
        assertEquals(OrderActivity.class.getName() + " " + airline, order.getComponent().getClassName() + " "
                + order.<com.prilarel.paytren.model.Flight>getParcelableExtra("berangkat").getAirlinesName() + " "
                + order.<com.prilarel.paytren.model.Flight>getParcelableExtra("berangkat").getFlightNumber());
        // The order screen loads the order (GETORDER) that the flight passenger form would have posted; that form is not in the code,
        // so there is no order to show: the screen shows the contact and stops there.
        OrderActivity review = Robolectric.buildActivity(OrderActivity.class, order).setup().get();
        // A balance above zero shows that the screen has handled its balance reply, and the
        // contact name is already filled in by then.
        waitUntil(() -> review.saldo > 0);
        assertEquals("Budi Santoso", review.nameText.getText().toString());
    }
}
