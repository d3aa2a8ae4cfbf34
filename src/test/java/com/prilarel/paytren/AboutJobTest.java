/*
 * Robolectric test that places AboutAppsFragment directly in the home screen's content frame, then
 * checks its version label, the update check and where the privacy link leads.
 */
package com.prilarel.paytren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.prilarel.paytren.AboutUs.AboutAppsFragment;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** About (the drawer's Tentang Kami): the company tab and the app's tab. */
public class AboutJobTest extends ContentJobTest {

    // The drawer entry stops at the company tab, which reads the stored source under a hidden (blank) key where the
    // home screen keeps a Boolean (CompanyFragment.java:56; MainActivityTest), and leaves the tabs unusable: the app's
    // tab is shown as its pager builds it (a new AboutAppsFragment). Its version reply is read under a hidden (blank)
    // key (AboutAppsFragment.java:64), and the privacy page's address is hidden (AboutAppsFragment.java:117).
    @Test
    public void appTabShowsTheVersionAsksForUpdatesAndOpensThePrivacyPage() throws Exception {
        startMain();
        // commitNow runs the transaction synchronously, so the fragment's views exist before the
        // findViewById call below.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new AboutAppsFragment()).commitNow();
        idle();
        assertEquals("Ver 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.btn_checkUpdate).performClick();
        // Waits for the CHECKUPDATE reply; the null check after it then shows that the reply
        // raised no alert dialog.
        waitForReply("CHECKUPDATE");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.tv_privacypolicy).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // Building the page from that exact intent gives WebViewActivity the same extras that the
        // click produced.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        assertEquals("", shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }
}
