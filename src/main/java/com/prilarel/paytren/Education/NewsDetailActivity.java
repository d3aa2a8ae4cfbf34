/*
 * Shows a single news item or event, using an id and a type flag taken from the launching intent.
 * Type 1 fetches through ApiClient.getNewsDetail and titles the screen as news. Any other value
 * uses getEventDetail and the event title. Both callbacks read the first element of the response
 * array into the title, date, image and HTML content views, and keep an image URL for the zoom
 * screen. The menu offers up navigation and a share action that joins the shown texts into one
 * string sent through a chooser.
 */
package com.prilarel.paytren.Education;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ZoomGambarActivity;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.ButtonLabels;
import com.prilarel.paytren.model.FieldKeys;
import com.prilarel.paytren.model.MovieItem;
import com.prilarel.paytren.model.Product2;
import com.prilarel.paytren.model.RecentNumber;
import com.prilarel.paytren.model.XorDecoderAf;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * 1 selects news. Any other value is treated as an event, including the default 0 when the
     * extra is absent.
     */
    int newsType;
    Context context;
    ApiClient newsService;
    PrefsManager session;
    DisplayImageOptions imageOptions;
    /**
     * Starts empty, so the zoom screen gets an empty string if the image is tapped before a
     * response sets it.
     */
    String newsId, imageUrl = "";
    TextView titleText, dateText, contentText;
    ImageView imageView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share item, which is handled in onOptionsItemSelected.
        this.getMenuInflater().inflate(R.menu.menu_newsdetail, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_news_detail);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = this.getIntent();
        this.newsId = intent.getStringExtra(XorDecoderAf.decode(""));
        this.newsType = intent.getIntExtra(RecentNumber.decode(""), 0);
        if (this.newsType == 1) {
            this.setTitle(this.getString(R.string.news));
        } else {
            this.setTitle(this.getString(R.string.event));
        }

        this.context = this;
        this.newsService = new ApiClient(this.context);
        this.session = new PrefsManager(this.context);
        // Exact scaling, with caching in memory and on disk. Both response callbacks use these
        // options.
        this.imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).build();
        // The ImageLoader singleton must be configured before the displayImage calls in the
        // callbacks below.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this.getApplicationContext()));
        this.titleText = (TextView) this.findViewById(R.id.tv_judulBerita);
        this.dateText = (TextView) this.findViewById(R.id.tv_tanggalberita);
        this.contentText = (TextView) this.findViewById(R.id.tv_isiBerita);
        // Makes links inside the HTML content, set later through Html.fromHtml, respond to taps.
        this.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        this.imageView = (ImageView) this.findViewById(R.id.iv_berita);
        // Tapping the image opens ZoomGambarActivity with whatever imageUrl holds at that moment.
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewsDetailActivity.this, ZoomGambarActivity.class);
                intent.putExtra(BandaraJsonKeys.decode(""), imageUrl);
                startActivity(intent);
            }
        });
        if (this.newsType == 1) {
            // Only the first array element is used. An empty array leaves every view at its layout
            // default.
            this.newsService.getNewsDetail(this.newsId, new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray dataArray = new JSONObject(response).getJSONArray(ButtonLabels.decode(""));
                        if (dataArray.length() > 0) {
                            JSONObject news = dataArray.getJSONObject(0);
                            titleText.setText(news.getString(FieldKeys.decode("")));
                            dateText.setText(news.getString(ButtonLabels.decode("")));
                            JSONArray images = news.getJSONArray(FieldKeys.decode(""));
                            if (images.length() > 0) {
                                // The displayed image and imageUrl, which is later passed to the
                                // zoom screen, are both read from the first image object, through
                                // keys from two different decoder classes.
                                ImageLoader.getInstance().displayImage(images.getJSONObject(0).getString(ButtonLabels.decode("")),
                                        imageView, imageOptions);
                                imageUrl = images.getJSONObject(0).getString(FieldKeys.decode(""));
                            } else {
                                // 8 is View.GONE, so an item without images takes no image space.
                                imageView.setVisibility(8);
                            }

                            // The content is HTML. fromHtml turns tags into spans, and the
                            // movement method set earlier makes its links tappable.
                            contentText.setText(Html.fromHtml(news.getString(ButtonLabels.decode(""))));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // Same flow as the news branch, but every key comes from the MovieItem and Product2
            // decoders.
            this.newsService.getEventDetail(this.newsId, new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray dataArray = new JSONObject(response).getJSONArray(MovieItem.decode(""));
                        if (dataArray.length() > 0) {
                            JSONObject event = dataArray.getJSONObject(0);
                            titleText.setText(event.getString(Product2.decode("")));
                            dateText.setText(event.getString(MovieItem.decode("")));
                            JSONArray images = event.getJSONArray(Product2.decode(""));
                            if (images.length() > 0) {
                                ImageLoader.getInstance().displayImage(images.getJSONObject(0).getString(MovieItem.decode("")),
                                        imageView, imageOptions);
                                imageUrl = images.getJSONObject(0).getString(Product2.decode(""));
                            } else {
                                imageView.setVisibility(8);
                            }

                            contentText.setText(Html.fromHtml(event.getString(MovieItem.decode(""))));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.finish();
        } else if (itemId == R.id.share) {
            // Joins title, date and content, each followed by a decoded separator. For example, A,
            // B and C give A, s1, B, s2, C, s3.
            String shareText = new StringBuilder().insert(0, this.titleText.getText().toString())
                    .append(XorDecoderAf.decode("")).append(this.dateText.getText().toString())
                    .append(RecentNumber.decode("")).append(this.contentText.getText().toString())
                    .append(XorDecoderAf.decode("")).toString();
            // The intent action, the MIME type, the extra key and the chooser title all come from
            // decoded strings.
            Intent shareIntent = new Intent(RecentNumber.decode(""));
            shareIntent.setType(XorDecoderAf.decode(""));
            shareIntent.putExtra(RecentNumber.decode(""), shareText);
            this.startActivity(Intent.createChooser(shareIntent, XorDecoderAf.decode("")));
        }

        // Reached for every item, including home and share, and returns the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
