/*
 * Robolectric tests that start screens nothing else opens by building each activity directly, with
 * the Intent extras its own code reads, then click its widgets and check the dialogs, errors,
 * finishing state, loaded web addresses or server requests that follow. Session setup, looper
 * draining and reading of shown messages and recorded requests come from the inherited
 * ContentJobTest helpers (logIn, idle, waitUntil, message, field, server). Each test builds its
 * own activity, so no screen state carries over between tests.
 */
package com.prilarel.paytren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.prilarel.paytren.Other.SecurityQuestionActivity;
import com.prilarel.paytren.Transaksi.PaytrenTv.TvMainActivity;
import com.prilarel.paytren.model.ContextKeys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Screens that nothing in the given code opens, started as their own code expects, and the web pages. */
public class PagesJobTest extends ContentJobTest {

    // Submit only checks the form and builds the complaint's text; it sends nothing (PengaduanActivity.java:195).
    @Test
    public void complaintFormChecksItsFields() {
        // setup() runs the full create-start-resume cycle, so the form is laid out and its click
        // listeners are attached before the first click.
        PengaduanActivity complaint = Robolectric.buildActivity(PengaduanActivity.class).setup().get();
        complaint.findViewById(R.id.btn_submit).performClick();
        // With no complaint type picked, the type is the first thing checked, so the error message
        // comes before any field error.
        assertEquals("Err pilih jenis Pengaduan", message());

        ((Spinner) complaint.findViewById(R.id.sp_jenispengaduan)).setSelection(1); // Deposit
        ((RadioButton) complaint.findViewById(R.id.rb_depotransasksi)).setChecked(true);
        // With a type and the deposit radio set but every field empty, the bank field is the first
        // to get an error.
        complaint.findViewById(R.id.btn_submit).performClick();
        assertNotNull(((EditText) complaint.findViewById(R.id.et_bank)).getError());

        // All seven required fields get "1" and a target account is picked; that is enough for
        // every check to pass.
        int[] fields = {R.id.et_bank, R.id.et_norek, R.id.et_atasnama, R.id.et_tanggaltransfer, R.id.et_jamtransfer,
                R.id.et_nominaltransfer, R.id.et_browse};
        for (int field : fields) {
            ((EditText) complaint.findViewById(field)).setText("1");
        }
        ((Spinner) complaint.findViewById(R.id.sp_rekeningtujuan)).setSelection(1);
        // Clearing the recorded dialogs means the null check below sees only what this last click
        // shows.
        ShadowAlertDialog.reset();
        complaint.findViewById(R.id.btn_submit).performClick();
        // No alert after the click means the form passed every check.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // The detail's complaint and comments have no view to show them in (DetailPengaduan.java:41-44).
    @Test
    public void complaintDetailAsksForTheMembersComplaint() throws Exception {
        // Logging in first gives the request a uid and token to carry.
        logIn();
        DetailPengaduan detail = Robolectric.buildActivity(DetailPengaduan.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailPengaduan.class).putExtra("id", "1")).setup().get();
        // The request is not recorded the moment the screen opens, so the test polls the server
        // until FETCHDETAIL arrives.
        waitUntil(() -> server.lastRequest("FETCHDETAIL") != null);
        JsonObject request = server.lastRequest("FETCHDETAIL");
        // Joining the three values checks them in one assertion: id "1" from the extra, uid PT0001
        // and the token "token-" + uid that logIn produced.
        assertEquals("1|PT0001|token-PT0001", field(request, "id") + "|" + field(request, "uid") + "|" + field(request, "token"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No error dialog and a screen that stays open mean the reply was taken without failure.
        assertFalse(detail.isFinishing());
    }

    // The slides' texts and pictures are hidden (blank) strings (PromoActivity.java:119-146).
    @Test
    public void promoSlidesShowTheirPlaceWithTheDots() {
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class).setup().get();
        LinearLayout dots = (LinearLayout) promo.findViewById(R.id.viewPagerCountDots);
        // One dot per slide, so four children mean four slides.
        assertEquals(4, dots.getChildCount());

        ((ViewPager) promo.findViewById(R.id.pager_deskripsi)).setCurrentItem(2);
        // The page change updates the dots through a callback; idle lets it run before the
        // drawables are read.
        idle();
        // getCreatedFromResId shows which drawable each dot holds: page 2 is marked selected while
        // page 0 has gone back to unselected.
        assertEquals(R.drawable.selecteditem_dot, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.unselecteditem_dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // Skip closes the promo outright.
        promo.findViewById(R.id.btn_skip).performClick();
        assertTrue(promo.isFinishing());
    }

    @Test
    public void mapOpens() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // A non-null view proves the map fragment was found in the layout and went through its own
        // view creation.
        assertNotNull(maps.getSupportFragmentManager().findFragmentById(R.id.map).getView());
    }

    @Test
    public void webPagesLoadTheAddressTheirCallersGive() {
        TvMainActivity tv = Robolectric.buildActivity(TvMainActivity.class).setup().get();
        // Started without an address, the TV page keeps its title and its WebView has loaded
        // nothing.
        assertEquals("Paytren tv", tv.getTitle().toString());
        assertNull(shadowOf((WebView) tv.findViewById(R.id.wv_content)).getLastLoadedUrl());

        // As the GMO survey list opens a survey: the address under a hidden (blank) key.
        String survey = server.url() + "/survey/7";
        // The address goes under the key that ContextKeys.decode("") returns, the same call the
        // survey list uses to build its Intent.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebViewActivity.class).putExtra(ContextKeys.decode(""), survey)).setup().get();
        // The page loads exactly the address it was given, with nothing added to it.
        assertEquals(survey, shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    // The question list request is encoded with a hidden (blank) charset name (ApiClient2.java:368), which leaves
    // no body to send: the screen stops while it opens.
    @Test
    public void securityQuestionStopsAtTheBlankCharset() {
        // The exception is thrown during create, so the whole build-and-setup is the code expected
        // to throw.
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(SecurityQuestionActivity.class).setup());
    }
}
