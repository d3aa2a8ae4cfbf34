package com.prilarel.paytren.Transaksi.Flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Tiket.TicketActivity;
import com.prilarel.paytren.Transaksi.Tiket.TicketTest;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.FlightItem;
import com.prilarel.paytren.model.Passenger;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Flight search, schedule, fare, passengers and checkout, each screen started as the one before it starts it. */
public class FlightBookingTest extends TicketTest {

    @Test
    public void searchScheduleFarePassengersCheckout() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(new TicketActivity());
        idle();
        final FlightFragment search = (FlightFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments().get(0);
        search.originField.performClick();
        final PrefsManager prefs = new PrefsManager(main);
        waitUntil(() -> search.activeRequest == null);
        Dialog airports = ShadowDialog.getLatestDialog();
        assertTrue(airports.isShowing());
        // The airport reply is stored and read under hidden (blank) keys (FlightFragment.java:371, :414): the list stays empty.
        assertNull(((ListView) airports.findViewById(R.id.lv_bandara)).getAdapter());
        // The passenger counts are hidden (blank) strings, which the search parses (FlightFragment.java:513).
        assertThrows(NumberFormatException.class, search::searchFlights);

        // FlightSchedule names the airlines from the stored airport reply, which the search stored under a hidden key.
        prefs.setString("PREF_TIKET_AIPORT2", prefs.getString2(""));
        Intent schedule = new Intent(main, FlightSchedule.class).putExtra("depart", "CGK").putExtra("arrive", "DPS").putExtra("dep_city", "Jakarta")
                .putExtra("arr_city", "Denpasar").putExtra("tgl_berangkat", "2030-01-02").putExtra("tgl_kembali", "2030-01-03")
                .putExtra("dewasa", "1").putExtra("anak", "0").putExtra("bayi", "0").putExtra("pp", 0);
        // The rows' adapter asks getSystemService for a hidden (blank) name (FlightAdapter.java:69): the rows stop there.
        final FlightSchedule flights = startUntilRowsStop(FlightSchedule.class, schedule, screen -> !screen.departFlights.isEmpty());
        // The flights filtered by an airline's code: that airline's flight alone; an empty filter lists the three again.
        waitUntil(() -> flights.departFlights.size() == 3);
        flights.departAdapter.getFilter().filter("GA");
        waitUntil(() -> flights.departAdapter.getCount() == 1);
        assertEquals("GA", flights.departAdapter.getItem(0).getAirlineCode());
        flights.departAdapter.getFilter().filter("");
        waitUntil(() -> flights.departAdapter.getCount() == 3);
        assertEquals(3, flights.departAdapter.getCount());
        FlightItem first = flights.filteredDepartFlights.get(0);
        assertEquals(first.getFlightCode() + "/2030-01-02", first.getSelectedId());
        flights.flightList.performItemClick(null, 0, 0);
        Intent fare = shadowOf(flights).getNextStartedActivity();
        assertEquals(GetFareActivity.class.getName(), fare.getComponent().getClassName());
        assertEquals(first.getAirlineCode() + " O CGK DPS " + first.getSelectedId(), fare.getStringExtra("acDep") + " " + fare.getStringExtra("flight") + " "
                + fare.getStringExtra("org") + " " + fare.getStringExtra("des") + " " + fare.getStringExtra("selIdDep"));

        // GetFareActivity reads the chosen flights under hidden (blank) extra names (GetFareActivity.java:83).
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(GetFareActivity.class, fare).setup());
        // InputPassengerActivity gets the search under GetFareActivity's hidden name; its fragment reads the counts under hidden keys
        // (FlightPassengerFragment.java:59).
        assertThrows(NumberFormatException.class, () -> Robolectric.buildActivity(InputPassengerActivity.class,
                new Intent().putExtra(BankItem.decode(""), fare.getExtras())).setup());

        prefs.setString("CON_FIRST_NAME", "Budi");
        prefs.setString("CON_LAST_NAME", "Santoso");
        ArrayList<Passenger> passengers = new ArrayList<>(Collections.singletonList(
                new Passenger("1", "1", "Tuan", "Budi", "Santoso", "", "", "0812", "", "", "", "")));
        final CheckOutFlightActivity checkout = Robolectric.buildActivity(CheckOutFlightActivity.class, new Intent()
                .putExtra("passengers", new Gson().toJson(passengers)).putExtra("sch", fare.getExtras())).setup().get();
        // Two replies: the balance (GETBALANCE) and the fare's error.
        waitUntil(() -> dialog() != null && checkout.findViewById(R.id.rl_saldo).getVisibility() == View.VISIBLE);
        assertEquals("Budi Santoso", ((TextView) checkout.findViewById(R.id.tv_cpName)).getText().toString());
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.rl_saldo).getVisibility());
        assertEquals("Rp 1.000.000", ((TextView) checkout.findViewById(R.id.tv_saldo)).getText().toString());
        // The fare's reply goes through ApiClient2.postPlain, which reads replies in a hidden (blank) charset (ApiClient2.java:401).
        assertEquals("Coba beberapa saat lagi", message());
        assertEquals(View.GONE, checkout.findViewById(R.id.ll_review).getVisibility());
    }

    // Back from the profile (opened by the top bar's picture), the flight menu's view is made again and its pager holds its three tabs once.
    @Test
    public void flightMenuHoldsItsThreeTabsOnceAfterComingBackFromTheProfile() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        FlightMenuFragment menu = new FlightMenuFragment();
        main.showFragment(menu);
        idle();
        main.findViewById(R.id.ib_pp).performClick();
        idle();
        main.onBackPressed();
        idle();
        assertEquals(3, ((ViewPager) menu.getView().findViewById(R.id.vp_content)).getAdapter().getCount());
    }
}
