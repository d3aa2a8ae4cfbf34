/*
 * Tests the flight order detail screen end to end: each test logs a member in, books a flight
 * through the inherited helpers, opens the detail by its transaction number and presses its
 * buttons. The dialog helpers share one pattern: they remember the latest alert dialog, act, then
 * wait until dialog() returns a different one before reading its message, so a reply's dialog is
 * never confused with an earlier one. Payment results are checked on the server's member record,
 * and the round-trip test wraps the server's registered detail command to change its reply.
 */
package com.prilarel.paytren.Transaksi.Flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Tiket.TicketActivity;
import com.prilarel.paytren.Transaksi.Tiket.TicketTest;
import com.prilarel.paytren.server.StandInServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** A flight order's detail, opened as the booking history opens it (its transaction number): e-mail, e-ticket, pay (issue), cancel. */
public class FlightDetailHistoryTest extends TicketTest {

    /**
     * Waits until the contact name field has text, so callers read the screen's fields only after
     * they have been filled.
     */
    private FlightDetailHistoryActivity open(String notrx) throws Exception {
        final FlightDetailHistoryActivity detail = Robolectric.buildActivity(FlightDetailHistoryActivity.class,
                new Intent().putExtra("notrx", notrx)).setup().get();
        waitUntil(() -> text(detail, R.id.tv_cpName).length() > 0);
        return detail;
    }

    private static String text(FlightDetailHistoryActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Presses the latest dialog's positive button and returns the message of the dialog that follows. */
    private static String pressOk() throws Exception {
        // Captured before the click so the wait below can tell the next dialog apart from this
        // one.
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> dialog() != dialog);
        return message();
    }

    /**
     * Same before-and-after comparison as pressOk, but for a button on the screen itself.
     */
    private static String tap(FlightDetailHistoryActivity detail, int button) throws Exception {
        final AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        detail.findViewById(button).performClick();
        waitUntil(() -> dialog() != before);
        return message();
    }

    /**
     * The prompt's view is cast straight to EditText, so this relies on the PIN dialog's view
     * being the input field.
     */
    private static String payWith(FlightDetailHistoryActivity detail, String pin) throws Exception {
        detail.findViewById(R.id.btn_checkout).performClick();
        // The PIN dialog's OK label is a hidden (blank) string (DialogHelper.java:549), so its button is not shown: pressed through the dialog.
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(pin);
        return pressOk();
    }

    @Test
    public void bookedOrderIsShownPaidWithThePinAndItsTicketsMailedAndOpened() throws Exception {
        StandInServer.Member member = logIn();
        book("JT", "2030-01-02");
        FlightDetailHistoryActivity detail = open("TKT1000");
        assertEquals("Budi Santoso 0812 budi@example.com JT JT 25 02 Jan 2030", text(detail, R.id.tv_cpName) + " " + text(detail, R.id.tv_cpPhone) + " "
                + text(detail, R.id.tv_cpEmail) + " " + text(detail, R.id.tv_nama_maskapai) + " " + text(detail, R.id.tv_kodePenerbangan) + " " + text(detail, R.id.tv_tanggal));
        assertEquals("09:30 - 11:10(CGK - DPS)", text(detail, R.id.tv_jam));
        assertEquals("MR. Budi Santoso (Dewasa)\n0812", text(detail, R.id.tv_penumpang).trim());
        assertEquals("Rp 780.000", text(detail, R.id.tv_total));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_checkout).getVisibility());
        assertEquals("Tiket belum terbit", tap(detail, R.id.btn_resendemail));

        // On success the shown total is taken from the member's balance: starting from 1000000, a
        // total of 780000 leaves 220000.
        assertEquals("Tiket terbit, kode booking KB4000", payWith(detail, "123456"));
        assertEquals(1000000 - 780000, member.balance);
        // Dismissing the success dialog must start MainActivity with TicketActivity under
        // "fragment" and finish the detail.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(TicketActivity.class.getName(), back.getStringExtra("fragment"));
        assertTrue(detail.isFinishing());

        // Reopened after payment, the order offers the resend row, and the download opens the
        // e-ticket address under the server's base URL.
        final FlightDetailHistoryActivity issued = open("TKT1000");
        assertEquals(View.VISIBLE, issued.findViewById(R.id.ll_resend).getVisibility());
        assertEquals("E-tiket telah dikirim ke budi@example.com", tap(issued, R.id.btn_resendemail));
        issued.findViewById(R.id.btn_download).performClick();
        // Peeks first so the wait does not consume the started Intent; getNextStartedActivity
        // takes it afterwards.
        waitUntil(() -> shadowOf(issued).peekNextStartedActivity() != null);
        assertEquals(server.url() + "/rtsairline/eticket/TKT1000", shadowOf(issued).getNextStartedActivity().getDataString());
    }

    @Test
    public void wrongPinPaysNothingAndACancelledOrderCanNoLongerBePaid() throws Exception {
        StandInServer.Member member = logIn();
        book("GA", "2030-01-02");
        FlightDetailHistoryActivity detail = open("TKT1000");
        // A wrong PIN leaves the balance at its starting 1000000.
        assertEquals("PIN salah", payWith(detail, "654321"));
        assertEquals(1000000, member.balance);

        detail = open("TKT1000");
        detail.findViewById(R.id.btn_cancelbooking).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Copied to a final local because detail is reassigned below and the lambda needs a
        // reference that does not change.
        final FlightDetailHistoryActivity cancelled = detail;
        waitUntil(cancelled::isFinishing);
        assertEquals(TicketActivity.class.getName(), shadowOf(cancelled).getNextStartedActivity().getStringExtra("fragment"));

        detail = open("TKT1000");
        // A cancelled order opened again hides the checkout button and shows CANCELED as its
        // status.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_checkout).getVisibility());
        assertEquals("CANCELED", text(detail, R.id.tv_expired));
    }

    // A round trip whose return leg has its own booking code (the stand-in gives both legs one code: the detail's
    // return code is changed on its way out) shows each leg's code.
    @Test
    public void roundTripShowsTheReturnLegsOwnBookingCode() throws Exception {
        logIn();
        // Books the round trip straight through the booking endpoint as name/value pairs: outbound
        // JT, return GA, one adult.
        post("/rtsairline/booking", "agenid", "PT0001", "token", "token-PT0001", "acDep", "JT", "acRet", "GA", "org", "CGK", "des", "DPS",
                "flight", "R", "tgl_dep", "2030-01-02", "tgl_ret", "2030-01-05", "adt", "1", "chd", "0", "inf", "0", "selectedIDdep", "JT 25/2030-01-02",
                "selectedIDret", "GA 402/2030-01-05", "cpname", "Budi Santoso", "cptlp", "0812", "cpmail", "budi@example.com", "titadt_1", "MR", "fnadt_1", "Budi", "lnadt_1", "Santoso", "hpadt_1", "0812");
        // Reads the server's private command map by reflection to get the detail command already
        // registered, so the replacement can delegate to it.
        StandInServer.Command detail = ReflectionHelpers.<Map<String, StandInServer.Command>>getField(server, "commands").get("/rtsairline/trxdetail");
        server.command("/rtsairline/trxdetail", request -> {
            JsonObject reply = detail.answer(request);
            // Only the return leg's code is changed, so the two legs' codes differ: KB4000
            // outbound, KB5000 return.
            reply.getAsJsonObject("result").getAsJsonObject("schedule").getAsJsonObject("return").addProperty("pnr", "KB5000");
            return reply;
        });
        FlightDetailHistoryActivity trip = open("TKT1000");
        assertEquals("KB4000 KB5000", text(trip, R.id.tv_kodebooking) + " " + text(trip, R.id.tv_kodebookingret));
    }
}
