/*
 * Binds each MovieItem to a list_movies row showing its title, genre and cover image. A row is
 * inflated only when no recycled view is supplied, and its views are cached in a ViewHolder tag.
 * Covers load asynchronously through the shared ImageLoader singleton, using options built once in
 * the constructor.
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
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.XorStringCodec;
import com.prilarel.paytren.model.MovieItem;

import java.util.List;

public class MovieAdapter extends ArrayAdapter<MovieItem> {
    /**
     * Covers are cached in memory and on disk and scaled to the exact size of the view;
     * EXACTLY_STRETCHED also enlarges images that are smaller than the view.
     */
    DisplayImageOptions imageOptions;


    public MovieAdapter(Context context, int textViewResourceId, List<MovieItem> parts) {
        super(context, textViewResourceId, parts);

        imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovieItem item = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(XorStringCodec.xorString(""));
            convertView = inflater.inflate(R.layout.list_movies, null);

            holder = new ViewHolder();
            holder.cover =  (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.title =  (TextView) convertView.findViewById(R.id.tv_title);
            holder.genre =  (TextView) convertView.findViewById(R.id.tv_genre);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        holder.title.setText(item.getTitle());
        holder.genre.setText(item.getGenre());
        // ImageLoader tracks requests per ImageView, so when a recycled row is rebound, the cover
        // for the most recent URL is the one that ends up displayed.
        ImageLoader.getInstance().displayImage(item.getCoverUrl(), holder.cover, imageOptions);

        return convertView;
    }

    private class ViewHolder {
        ImageView cover;
        TextView title;
        TextView genre;
    }
}
