/*
 * Binds each ArticleItem to one row of the layout passed in, reusing recycled rows. Text fields
 * are filled on every call, and the image view is shown or hidden per row. Remote images go
 * through the shared ImageLoader with this adapter's display options.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.ArticleItem;

import java.util.List;

/** News and promo rows (list_news without its month header): image, headline, date and the body's start. */
public class ArticleAdapter extends ArrayAdapter<ArticleItem> {
    /**
     * Row layout id; it must contain rl_section and the four news views used in getView.
     */
    int resource;
    /**
     * Images are scaled to the view exactly and cached both in memory and on disk. One options
     * object serves every row.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).build();

    public ArticleAdapter(Context context, int resource, List<ArticleItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            // Hiding the section header only at inflation is enough, because recycled rows come
            // from this same adapter and were hidden when first made.
            convertView.findViewById(R.id.rl_section).setVisibility(View.GONE);
        }
        ArticleItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_judulBerita)).setText(item.getHeadline());
        ((TextView) convertView.findViewById(R.id.tv_tanggalBerita)).setText(item.getDate());
        ((TextView) convertView.findViewById(R.id.tv_isiBerita)).setText(Html.fromHtml(item.getBody()));
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_gambarBerita);
        // getImageUrl must not return null, or isEmpty throws. An empty URL means the row has no
        // picture.
        if (item.getImageUrl().isEmpty()) {
            image.setVisibility(View.GONE);
        } else {
            // Visibility is set back on each bind, since a recycled row may have been hidden for
            // an earlier item without an image.
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.getImageUrl(), image, displayOptions);
        }
        return convertView;
    }
}
