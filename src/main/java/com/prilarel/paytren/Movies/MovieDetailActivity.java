/*
 * Shows one movie's detail screen: it loads two images into header views with Universal Image
 * Loader, sets the collapsing toolbar title, and opens PlayingAtActivity from the buy button. The
 * image sources and title come from decode calls; nothing is read from the launching intent.
 */
package com.prilarel.paytren.Movies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.LoginSnackbar;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.model.KeyValue;

public class MovieDetailActivity extends AppCompatActivity {

    Context context;
    ApiClient utilityHelper;

    DisplayImageOptions imageOptions;
    ImageView coverView;
    ImageView trailerView;
    CollapsingToolbarLayout toolbarLayout;
    Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        utilityHelper = new ApiClient(context);

        // Images are stretched to fill the view exactly and cached in memory and on disk, so
        // repeat visits reuse them.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true).cacheOnDisk(true).build();
        // The content view must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_movie_detail);
        coverView = (ImageView) findViewById(R.id.iv_cover);
        trailerView = (ImageView) findViewById(R.id.iv_trailer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        buyButton = (Button) findViewById(R.id.btn_buyticket);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context,PlayingAtActivity.class));
            }
        });
        // Universal Image Loader must have been initialised with a configuration before
        // displayImage, or it throws; loading happens asynchronously.
        ImageLoader.getInstance().displayImage(KeyValue.decode(""), coverView, imageOptions);
        ImageLoader.getInstance().displayImage(LoginSnackbar.xorDecode(""),trailerView, imageOptions);
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        toolbarLayout.setTitle(KeyValue.decode(""));

        // A transparent expanded title hides the title while the toolbar is expanded over the
        // cover; it appears once collapsed.
        toolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

    }
}
