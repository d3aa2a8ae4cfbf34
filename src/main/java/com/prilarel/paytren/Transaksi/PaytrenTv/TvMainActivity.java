package com.prilarel.paytren.Transaksi.PaytrenTv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilarel.paytren.R;

/** The TV channel's page in a web view (AfiliasiMenuFragment's TV item); the app names no address for it, as with SedekahNasionalActivity's page. */
public class TvMainActivity extends AppCompatActivity {
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.paytren_tv);
        WebView webView = (WebView) findViewById(R.id.wv_tv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
