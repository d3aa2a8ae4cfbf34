/*
 * Full-screen in-app browser. onCreate loads the page whose URL arrives in the launching intent,
 * and the action bar's up arrow closes the activity. One page load happens per creation, and the
 * activity keeps no other state.
 */
package com.prilarel.paytren;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilarel.paytren.model.BankItem;

/**
 * Shows the page at the URL extra (privacy policy, deposit payment page, GMO survey) inside the app.
 * Its callers put the URL under a hidden (blank) key, so it is read under that key.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.wv_content);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the links a page follows inside this WebView instead of
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(BankItem.decode(""));
        // Without the extra the WebView stays blank, and nothing is reported to the user.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow ends the activity and returns to the caller; super is still called for
        // every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
