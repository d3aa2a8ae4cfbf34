package com.prilarel.paytren.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.FavoriteModel;
import com.prilarel.paytren.model.FlightTicket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @Test
    public void favouriteIsStoredOnceFoundByContainerAndTabAndRemoved() {
        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        FavoriteModel game = new FavoriteModel(R.drawable.ic_game_off, "VoucherFragment", "TopMenuBarFragment", 1, 2);

        prefs.addFavorite(game);
        prefs.addFavorite(game);
        assertEquals(1, prefs.getFavorites().size());
        assertTrue(prefs.isFavorite(game));
        assertFalse(prefs.isFavorite(new FavoriteModel(R.drawable.ic_pulsa_off, "BalanceFragment", "TopMenuBarFragment", 0, 2)));

        prefs.removeFavorite(game);
        assertFalse(prefs.isFavorite(game));
        assertTrue(prefs.getFavorites().isEmpty());
    }

    @Test
    public void trainOrdersAndFlightTicketsAreSeparateLists() {
        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        Gson gson = new Gson();

        prefs.addOrder(gson.fromJson("{}", BandaraJsonKeys.class));
        prefs.addOrder(gson.fromJson("{}", BandaraJsonKeys.class));
        prefs.addTicket(gson.fromJson("{}", FlightTicket.class));
        assertEquals(2, prefs.getOrders().size());
        assertEquals(1, prefs.getTickets().size());

        prefs.saveTickets(new ArrayList<FlightTicket>());
        assertTrue(prefs.getTickets().isEmpty());
        assertEquals(2, prefs.getOrders().size());
    }
}
