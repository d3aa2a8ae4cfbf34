package com.prilarel.paytren.Transaksi.Tiket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.BookingModel;
import com.prilarel.paytren.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Train search and booking, the older chain: search form, schedule, trip detail, contact, passengers, order and payment. */
public class TrainTicketTest extends TicketTest {

    private static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The order screen of a train from Gambir to Bandung for one adult and one infant, after the passenger form's order (POSTFORM). */
    private KAOrderActivity order() throws Exception {
        post("/", "cmd", "POSTFORM", "uid", "PT0001", "token", "", "d", "GMR", "a", "BD", "date", "2030-01-02", "ret_date", "", "child", "0", "adult", "1",
                "infant", "1", "train_id", "7", "subclass", "A", "salutationAdult1", "Mr", "nameAdult1", "Budi Santoso", "IdCardAdult1", "3201",
                "noHpAdult1", "6281234567", "salutationInfant1", "Mr", "nameInfant1", "Adik Santoso");
        final KAOrderActivity order = Robolectric.buildActivity(KAOrderActivity.class, new Intent().putExtra("token", "").putExtra("title", "Tuan")
                .putExtra("first_name", "Budi").putExtra("last_name", "Santoso").putExtra("email", "budi@example.com").putExtra("phone", "0812")).setup().get();
        waitUntil(() -> order.totalView != null && order.balance > 0);
        return order;
    }

    @Test
    public void searchFormThenScheduleContactPassengersOrderAndPayment() throws Exception {
        StandInServer.Member member = logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(new TicketActivity());
        idle();
        final TicketActivity tickets = (TicketActivity) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((ViewPager) tickets.getView().findViewById(R.id.vp_content)).setCurrentItem(1);
        final TrainTicketFragment search = (TrainTicketFragment) tickets.getChildFragmentManager().getFragments().get(1);
        final PrefsManager prefs = new PrefsManager(main);
        search.originEdit.performClick();
        waitUntil(() -> !prefs.getString2("PREF_TIKET_STATION").isEmpty());
        assertTrue(prefs.getString2("PREF_TIKET_COUNTRY").contains("\"country_areacode\":\"62\""));
        // The stations are read under hidden (blank) keys (TrainTicketFragment.java:498): the list stays empty.
        assertNull(search.stationList.getAdapter());
        // A member of level 1 is asked to upgrade (a dialog of hidden strings); at a higher level the search parses its hidden (blank)
        // passenger counts (:235).
        search.searchButton.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        prefs.put("PREF_LEVEL", 2);
        assertThrows(NumberFormatException.class, () -> search.searchButton.performClick());

        Intent schedule = new Intent().putExtra("depart", "GMR").putExtra("arrive", "BD").putExtra("tgl_berangkat", "2030-01-02")
                .putExtra("dewasa", "1").putExtra("anak", "0").putExtra("bayi", "1").putExtra("token", "").putExtra("pp", 0);
        // The rows' adapter asks getSystemService for a hidden (blank) name (TrainAdapter.java:56): the rows stop there.
        JadwalKeretaActivity trains = startUntilRowsStop(JadwalKeretaActivity.class, schedule, screen -> screen.trains.size() == 2);
        assertEquals("Bandung", ((TextView) trains.actionBarView.findViewById(R.id.tv_penerbangan)).getText().toString().split(" -> ")[1]);
        trains.trainList.performItemClick(null, 1, 1);
        pressOk();
        final Intent detail = shadowOf(trains).getNextStartedActivity();
        assertEquals(RincianKeretaActivity.class.getName(), detail.getComponent().getClassName());
        BookingModel train = detail.getParcelableExtra("berangkat");
        assertEquals("Argo Parahyangan 150000.00", train.getTrainName() + " " + train.getAdultPrice());
        // The list is sorted by price; the schedule passed on is the chosen train's.
        assertEquals("Argo Parahyangan", new JSONObject(detail.getStringExtra("info_dep")).getString("train_name"));
        // RincianKeretaActivity reads the trip under hidden (blank) extra names (RincianKeretaActivity.java:156).
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(RincianKeretaActivity.class, detail).setup());

        // The contact screen passes on the trip that the passenger form reads; the trip detail would give it under hidden names.
        Intent trip = new Intent().putExtra("k_berangkat", train).putExtra("tgl_berangkat", "2030-01-02").putExtra("dewasa", "1").putExtra("anak", "0")
                .putExtra("bayi", "1").putExtra("token", "").putExtra("pp", 0);
        final Intent form = contact(trip);
        assertEquals(KAAddOrderActivity.class.getName() + " Budi budi@example.com", form.getComponent().getClassName() + " " + form.getStringExtra("first_name")
                + " " + form.getStringExtra("email"));

        KAOrderActivity order = order();
        assertEquals("KAI1000 Argo Parahyangan 7", ((TextView) order.findViewById(R.id.tv_orderid)).getText() + " " + ((TextView) order.findViewById(R.id.tv_nama_maskapai)).getText());
        assertEquals("IDR 157.500", order.totalView.getText().toString());
        order.findViewById(R.id.btn_checkout).performClick();
        // The PIN dialog's OK label is a hidden (blank) string (DialogHelper.java:549), so its button is not shown: pressed through the dialog.
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("123456");
        pressOk();
        waitUntil(() -> member.balance < 1000000);
        waitUntil(() -> message().startsWith("Pesanan tiket berhasil"));
        assertEquals(1000000 - 157500, member.balance);
        assertEquals("Tiket kereta KAI1000", member.history.get(0).get("product").getAsString());

        // The passenger form, tried last as it stops each time it is laid out: its phone area codes (the stored countries) are shown
        // by an adapter that asks getSystemService for a hidden (blank) name (CodeSpinnerAdapter.java:31). The order above is the one
        // the form posts (POSTFORM).
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(KAAddOrderActivity.class, form).setup());
    }

    @Test
    public void orderOverTheBalanceIsNotPaid() throws Exception {
        StandInServer.Member member = logIn();
        member.balance = 150000;
        KAOrderActivity order = order();
        order.findViewById(R.id.btn_checkout).performClick();
        assertEquals("Maaf saldo anda tidak cukup untuk melakukan transaksi", message());
        assertEquals(150000, member.balance);
    }

    @Test
    public void orderWithAWrongPinIsNotPaid() throws Exception {
        StandInServer.Member member = logIn();
        KAOrderActivity order = order();
        order.findViewById(R.id.btn_checkout).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("654321");
        pressOk();
        waitUntil(() -> !message().isEmpty());
        assertEquals("PIN salah", message());
        assertEquals(1000000, member.balance);
    }
}
