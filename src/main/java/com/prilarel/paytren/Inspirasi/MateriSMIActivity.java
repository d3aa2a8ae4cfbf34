/*
 * Shows one content item passed in by the launching Intent as a JSON string. The title and body
 * are rendered from HTML, and the image is loaded asynchronously by Universal Image Loader. Only
 * the first element of an array inside that object is used. Any menu item closes the screen.
 */
package com.prilarel.paytren.Inspirasi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.BankKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class MateriSMIActivity extends AppCompatActivity {
    TextView isiView,judulView;
        ImageView imageView;
    DisplayImageOptions imageOptions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_materi_smi);
        isiView=(TextView) findViewById(R.id.tv_isi);
        judulView=(TextView) findViewById(R.id.tv_judul);
        imageView=(ImageView) findViewById(R.id.imageview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // EXACTLY scaling fits the image to the view. Memory and disk caching let a reopened item
        // reuse the downloaded image.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        Intent intent = getIntent();
        try {
            String resultString = intent.getStringExtra(BandaraJsonKeys.decode(""));
            JSONObject result = new JSONObject(resultString);
            // Only index 0 is read, and extra elements are ignored. An empty array throws
            // JSONException, which leaves every view at its layout default.
            JSONObject detailistriku = result.getJSONArray(BankKeys.decode("")).getJSONObject(0);

            // Html.fromHtml turns the markup into styled text, so tags do not appear literally.
            judulView.setText(Html.fromHtml(detailistriku.getString(BandaraJsonKeys.decode(""))));
            isiView.setText(Html.fromHtml(detailistriku.getString(BankKeys.decode(""))));
            ImageLoader.getInstance().displayImage(detailistriku.getString(BandaraJsonKeys.decode("")),imageView,imageOptions);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item finishes the activity, not only the home button.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
