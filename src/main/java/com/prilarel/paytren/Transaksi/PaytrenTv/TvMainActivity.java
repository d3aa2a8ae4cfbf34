/*
 * Reuses WebViewActivity's screen as it is and only sets the title, after the parent's onCreate
 * has built the screen.
 */
package com.prilarel.paytren.Transaksi.PaytrenTv;

import android.os.Bundle;

import com.prilarel.paytren.R;
import com.prilarel.paytren.WebViewActivity;

/** The TV channel's page (AfiliasiMenuFragment's TV item): the app's web-view screen, titled; the app names no address for it. */
public class TvMainActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.paytren_tv);
    }
}
