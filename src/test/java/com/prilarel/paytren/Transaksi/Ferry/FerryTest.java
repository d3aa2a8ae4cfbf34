/*
 * Runs the ferry ticket screens inside MainActivity for a logged-in member. The ferry menu
 * fragment is expected to stop with a ClassCastException while idling. The ticket fragment's
 * search button must start CheckInFerryActivity, whose setup is expected to throw. The route
 * picker is run until its rows are loaded, and then its first route row is clicked. Its result
 * code and the route it returns as Gson JSON are then checked. The logIn, idle and
 * startUntilRowsStop helpers come from TicketTest and JobTest.
 */
package com.prilarel.paytren.Transaksi.Ferry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prilarel.paytren.JobTest;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Tiket.TicketTest;
import com.prilarel.paytren.model.TransactionRecord;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Ferry tickets: the ferry menu's tabs, the search form and its route picker. */
public class FerryTest extends TicketTest {

    @Test
    public void ferryMenuSearchFormAndRoutePicker() throws Exception {
        // Logs in before any MainActivity is built, so every screen below starts in the logged-in
        // state.
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ferry menu as the transaction menu shows it; its history tab reads its request's fields as text under a hidden (blank)
        // key, where the home screen keeps a flag (HistoryFerryFragment.java:91).
        main.showFragment(new MenuFerryFragment());
        // The exception type is the assertion: idling passes only if the queued work throws
        // exactly a ClassCastException.
        assertThrows(ClassCastException.class, JobTest::idle);

        // A new MainActivity gives the ticket fragment a host that did not go through the idle
        // that threw above.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(new FerryTicketFragment());
        idle();
        main.findViewById(R.id.btn_search).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so it is kept here
        // and reused to build CheckInFerryActivity.
        final Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckInFerryActivity.class.getName(), search.getComponent().getClassName());
        // The search form also reads text under the hidden (blank) key of the home screen's flag (CheckInFerryActivity.java:145).
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(CheckInFerryActivity.class, search).setup());

        // The rows' adapter asks getSystemService for a hidden (blank) name (RouteAdapter.java:31): the rows stop there.
        SelectRouteActivity routes = startUntilRowsStop(SelectRouteActivity.class, new Intent(), screen -> screen.routes.size() == 2);
        // The list: the domestic heading, its route, the international heading, its route.
        routes.routeList.performItemClick(null, 1, 1);
        // RESULT_OK shows that the click set a result for the route row rather than ignoring the
        // tap.
        assertEquals(Activity.RESULT_OK, shadowOf(routes).getResultCode());
        // The route goes back under the hidden names that CheckInFerryActivity reads; the last one holds the route itself.
        assertEquals("Sri Bintan Pura", new com.google.gson.Gson().fromJson(shadowOf(routes).getResultIntent()
                .getStringExtra(TransactionRecord.decode("")), com.prilarel.paytren.model.RuteModel.class).getPort_to());
    }
}
