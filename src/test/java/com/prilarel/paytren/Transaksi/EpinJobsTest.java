package com.prilarel.paytren.Transaksi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.prilarel.paytren.JobTest;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Epin.BeliEpinNonAgensiFragment;
import com.prilarel.paytren.Transaksi.Epin.DaftarAgensiActivity;
import com.prilarel.paytren.Transaksi.Epin.RiwayatEpinFragment;
import com.prilarel.paytren.Transaksi.Epin.TransferEpinFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The e-PIN tabs (drawer btn_epin -> EpinMenuFragment), each shown as the menu's pager makes it: the menu itself
 * stops at its first tab, StokEpinFragment (MainActivityTest), so the others are shown on their own.
 */
public class EpinJobsTest extends ScreenTest {

    // Its serial types are drawn by an adapter that asks getSystemService for a hidden (blank) name: the tab stops
    // when it is drawn (SpinnerAdapter2.java:34), after asking for GETEPINPACKAGES (read under a hidden key, :484).
    @Test
    public void buyEpinStopsAtTheBlankInflaterNameOfItsSerialTypes() {
        logIn();
        start();
        assertStopsIn("SpinnerAdapter2.getView", assertThrows(NullPointerException.class, () -> {
            show(new BeliEpinNonAgensiFragment());
            draw(main);
        }));
    }

    // The history is asked for with the member's session and comes back under a hidden key (RiwayatEpinFragment.java:85):
    // the list gets no rows, and the app's error dialog says so.
    @Test
    public void epinHistoryOpensForTheMember() throws Exception {
        logIn();
        start();
        Fragment history = show(new RiwayatEpinFragment());
        waitForReply();
        draw(main);
        JsonObject request = server.lastRequest("GETEPINHISTORY");
        assertEquals("PT0001|token-PT0001", request.get("uid").getAsString() + "|" + request.get("token").getAsString());
        assertNull(((ListView) history.getView().findViewById(R.id.lv_riwayat_epin)).getAdapter());
        assertEquals(main.getString(R.string.coba_beberapa_saat_lagi), message());
    }

    // Each reads the session as text under the blank key that the home screen stored a Boolean under. A sort picked
    // before the transfer's pin list has come (here it never comes) waits for the list.
    @Test
    public void transferAndAgencyListStopAtTheBlankPreferenceKey() {
        logIn();
        start();
        TransferEpinFragment transfer = new TransferEpinFragment();
        main.showFragment(transfer);
        assertStopsIn("TransferEpinFragment.loadPins", assertThrows(ClassCastException.class, JobTest::idle));   // :354
        ((Spinner) transfer.getView().findViewById(R.id.sp_urutkan)).setSelection(2);
        idle();
        assertStopsIn("DaftarAgensiActivity.onCreate",                                                          // :95
                assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(DaftarAgensiActivity.class).setup()));
    }
}
