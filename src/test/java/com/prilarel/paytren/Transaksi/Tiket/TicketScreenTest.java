/*
 * Opens the ticket screen from its home tile after two bookings have been posted to the server,
 * then checks the three tabs, the history list's rows and the intent that opening a row starts.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightDetailHistoryActivity;
import com.prilarel.paytren.Transaksi.Flight.FlightFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The ticket screen from its home tile: its three tabs, and the booking history with the member's bookings. */
public class TicketScreenTest extends TicketTest {

    @Test
    public void ticketTileOpensTheTabsAndTheHistoryListsTheBookings() throws Exception {
        logIn();
        // Posted before the home screen starts, so the history tab receives exactly these two
        // bookings when it asks for them.
        book("GA", "2030-01-02");
        book("JT", "2030-02-03");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView tiles = (GridView) main.findViewById(R.id.gv_favorite);
        // The first tap on a tile shows the favourites' tutorial; the second opens the tile's screen.
        for (int tap = 0; tap < 2; tap++) {
            // Position 7 of the favourites grid is the tile that this test expects to open the
            // ticket screen.
            tiles.performItemClick(null, 7, 7);
            idle();
        }
        Fragment tickets = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(TicketActivity.class, tickets.getClass());
        TabLayout tabs = (TabLayout) tickets.getView().findViewById(R.id.tab_layout);
        assertEquals("Pesawat Kereta Histori", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // FavoriteFragment hands the tile's tab over under a hidden (blank) key, so the flight tab shows first.
        assertEquals(FlightFragment.class, tickets.getChildFragmentManager().getFragments().get(0).getClass());

        ViewPager pager = (ViewPager) tickets.getView().findViewById(R.id.vp_content);
        // Selecting the train tab also makes the history tab beside it, which asks for the bookings.
        pager.setCurrentItem(1);
        assertEquals(TrainTicketFragment.class, tickets.getChildFragmentManager().getFragments().get(1).getClass());
        final HistoriPemesananFragment history = (HistoriPemesananFragment) tickets.getChildFragmentManager().getFragments().get(2);
        // The rows' adapter asks getSystemService for a hidden (blank) name (FlightHistoryAdapter.java:66): the rows stop there.
        assertThrows(NullPointerException.class, () -> waitUntil(() -> history.bookings.size() == 2));
        // Judging by the expected values, getOrigin holds the order number and getPassengerTotal
        // the airline, and the newer booking comes first: TKT1001 for JT, booked second, then
        // TKT1000 for GA.
        assertEquals("TKT1001 JT TKT1000 GA", history.bookings.get(0).getOrigin() + " " + history.bookings.get(0).getPassengerTotal()
                + " " + history.bookings.get(1).getOrigin() + " " + history.bookings.get(1).getPassengerTotal());

        // Row 1 is the GA booking, so its order number TKT1000 is passed on as notrx.
        history.historyList.performItemClick(null, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(FlightDetailHistoryActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("TKT1000", detail.getStringExtra("notrx"));
    }
}
