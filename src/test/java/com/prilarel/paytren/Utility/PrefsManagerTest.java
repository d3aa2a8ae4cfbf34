/*
 * Tests PrefsManager's lists of favourites and orders on the application's preferences. Favourites
 * are deduplicated when added. Orders are not: orders and tickets share one list, and removals
 * take out every matching entry.
 */
package com.prilarel.paytren.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.FavoriteModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @Test
    public void favouriteIsStoredOnceFoundByContainerAndTabAndRemoved() {
        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        FavoriteModel game = new FavoriteModel(R.drawable.ic_game_off, "VoucherFragment", "TopMenuBarFragment", 1, 2);

        prefs.addFavorite(game);
        prefs.addFavorite(game);
        // The second add of the same favourite is ignored, so only one entry is stored.
        assertEquals(1, prefs.getFavorites().size());
        assertTrue(prefs.isFavorite(game));
        // A model with a different icon, fragment name and first number is not found.
        assertFalse(prefs.isFavorite(new FavoriteModel(R.drawable.ic_pulsa_off, "BalanceFragment", "TopMenuBarFragment", 0, 2)));

        prefs.removeFavorite(game);
        assertFalse(prefs.isFavorite(game));
        assertTrue(prefs.getFavorites().isEmpty());
    }

    @Test
    public void flightTicketsJoinTheOrdersAndAnOrderIsRemovedByItsKey() {
        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        Gson gson = new Gson();

        prefs.addOrder(gson.fromJson("{\"token\":\"KA1\"}", BandaraJsonKeys.class));
        prefs.addOrder(gson.fromJson("{\"token\":\"KA1\"}", BandaraJsonKeys.class));
        prefs.addTicket(gson.fromJson("{\"token\":\"GA1\"}", BandaraJsonKeys.class));
        // Orders are not deduplicated: two KA1 orders and one ticket give 3 entries, and
        // getTickets returns the same 3.
        assertEquals(3, prefs.getOrders().size());
        assertEquals(3, prefs.getTickets().size());

        // The lower-case key still matches, so the key comparison ignores case and both KA1
        // entries go, leaving only GA1.
        prefs.removeOrder("ka1");
        assertEquals(1, prefs.getTickets().size());
        assertEquals("GA1", prefs.getOrders().get(0).getOrderKey());

        // Two stored orders of the same id go together.
        BandaraJsonKeys booked = gson.fromJson("{\"orderId\":\"B7\"}", BandaraJsonKeys.class);
        prefs.addOrder(booked);
        prefs.addOrder(booked);
        prefs.removeOrderItem(booked);
        // The list held GA1 and two B7 entries, 3 in all; both B7 entries are removed, leaving 1.
        assertEquals(1, prefs.getOrders().size());
    }
}
