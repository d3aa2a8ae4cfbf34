/*
 * Renders feed entries as rows with a title, updated and published times each behind a decoded
 * label, and a thumbnail loaded by Universal Image Loader. Rows are recycled through a holder in
 * the view tag, while ArrayAdapter owns the item list and the count.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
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
import com.prilarel.paytren.model.RssItem;
import com.prilarel.paytren.model.TextUnscrambler;
import com.prilarel.paytren.model.XorDecoderAf;

import java.util.List;

public class RssAdapter extends ArrayAdapter<RssItem> {
    /**
     * Shared by all rows: images are stretched to fill the view exactly and cached both in memory
     * and on disk, so thumbnails already loaded can be reused when scrolling back.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RssItem rssItem = (RssItem)this.getItem(position);
        RssAdapter.ViewHolder holder;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(XorDecoderAf.decode(""));
            convertView = inflater.inflate(R.layout.list_rss, (ViewGroup)null);
            holder = new RssAdapter.ViewHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.titlerss);
            holder.uptimeView = (TextView)convertView.findViewById(R.id.uptime);
            holder.thumbView = (ImageView)convertView.findViewById(R.id.thumbImage);
            holder.pubtimeView = (TextView)convertView.findViewById(R.id.pubtime);
            convertView.setTag(holder);
        } else {
            holder = (RssAdapter.ViewHolder)convertView.getTag();
        }

        holder.titleView.setText(rssItem.getTitle());
        holder.uptimeView.setText(TextUnscrambler.decode("") + rssItem.getUpdated());
        holder.pubtimeView.setText(XorDecoderAf.decode("") + rssItem.getPublished());
        // Uses the global ImageLoader singleton, which must have been initialised with a
        // configuration before any row is shown.
        ImageLoader.getInstance().displayImage(rssItem.getImageUrl(), holder.thumbView, this.displayOptions);
        return convertView;
    }

    /**
     * layoutId is only passed to ArrayAdapter; getView inflates list_rss.
     */
    public RssAdapter(Context context, int layoutId, List<RssItem> list) {
        super(context, layoutId, list);
    }

    private class ViewHolder {
        TextView titleView;
        TextView uptimeView;
        TextView pubtimeView;
        ImageView thumbView;

        private ViewHolder() {
        }
    }
}
