/*
 * Displays one RSS entry that arrives in the launching intent as a JSON string and is deserialised
 * by Gson into RssItem. The title, publish date and image are set from its fields. Its content,
 * after one substring replacement, is loaded into a WebView with JavaScript enabled. The back
 * button, and any menu item other than action_settings, finish the activity.
 */
package com.prilarel.paytren.Education;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.CommissionLabels;
import com.prilarel.paytren.model.RecentNumber;
import com.prilarel.paytren.model.RssItem;

public class SingleRssActivity extends android.support.v7.app.AppCompatActivity {


    Context context;
    ApiClient rssService;
    PrefsManager session;
    DisplayImageOptions imageOptions;
    TextView titleText, urlText, publishText;
    WebView webView;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_single_rss);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.context = this;
        this.rssService = new ApiClient(this.context);
        this.session = new PrefsManager(this.context);
        // Stretched exact scaling, with caching in memory and on disk, for the header image.
        this.imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisk(true).build();
        this.imageView = (ImageView) this.findViewById(R.id.ivrss);
        this.titleText = (TextView) this.findViewById(R.id.judul);
        this.urlText = (TextView) this.findViewById(R.id.url);
        this.webView = (WebView) this.findViewById(R.id.wvisi);
        this.publishText = (TextView) this.findViewById(R.id.publish);
        Intent intent = this.getIntent();
        // Needs the intent extra: Gson returns null for a null JSON string, and the next line
        // would then throw on rssItem.
        RssItem rssItem = new Gson().fromJson(intent.getStringExtra(CommissionLabels.decode("")), RssItem.class);
        // Every occurrence of one decoded substring is replaced by another before loading.
        // toString is applied to the content value first.
        String content = rssItem.getContent().toString().replace(RecentNumber.decode(""), CommissionLabels.decode(""));
        // Must run before displayImage on the next line, because the loader singleton needs a
        // configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this.getApplicationContext()));
        ImageLoader.getInstance().displayImage(rssItem.getImageUrl(), this.imageView, this.imageOptions);
        this.titleText.setText(rssItem.getTitle());
        this.publishText.setText(rssItem.getPublishDate());
        // urlText gets a fixed decoded string rather than any field of rssItem.
        this.urlText.setText(RecentNumber.decode(""));
        this.webView.getSettings().setJavaScriptEnabled(true);
        // The second and third arguments of WebView.loadData are the MIME type and the encoding,
        // both given as decoded strings.
        this.webView.loadData(content, CommissionLabels.decode(""), RecentNumber.decode(""));
        // Prints the final content to standard output, after a decoded label.
        System.out.println(new StringBuilder().insert(0, CommissionLabels.decode("")).append(content).toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed and does nothing. Every other item, home included, finishes
        // the activity.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        } else {
            this.finish();
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly, without calling super.
        this.finish();
    }

}
