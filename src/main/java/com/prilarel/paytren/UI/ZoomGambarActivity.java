/*
 * Shows a picture full screen. It configures the shared ImageLoader with default settings, then
 * loads the URL from the launching Intent into a ZoomableImageView. The Up button closes the
 * screen.
 */
package com.prilarel.paytren.UI;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.BandaraJsonKeys;

/** Shows a news picture full screen, to pan and pinch-zoom; the picture's URL comes in the extra NewsDetailActivity puts. */
public class ZoomGambarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_gambar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Configures the loader here so the display call below works even if this screen is the
        // first to use it. The library ignores a repeat init on an already configured loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra(BandaraJsonKeys.decode("")),
                (ZoomableImageView) findViewById(R.id.iv_zoom));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only Up closes the screen. Other items get the default handling.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
