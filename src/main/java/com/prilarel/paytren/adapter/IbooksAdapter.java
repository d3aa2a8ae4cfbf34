/*
 * Shows TransferRecord entries as book rows with a cover image loaded asynchronously, a title, and
 * a price formatted with German grouping between a fixed prefix and suffix. Row views are reused
 * through a holder kept in the view tag, and every bind sets all three views again.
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
import com.prilarel.paytren.model.BankAccount;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.TransferRecord;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class IbooksAdapter extends ArrayAdapter<TransferRecord>{
    private class IbooksViewHolder{
        ImageView cover;
        TextView title,price;
    }

    public IbooksAdapter(final Context context, final int resource, final List<TransferRecord> objects) {
        super(context, resource, objects);
    }

    /**
     * The field initializer runs before the constructor body finishes, so the options exist for
     * every getView call. EXACTLY_STRETCHED scales each cover to the exact size of the target
     * ImageView, enlarging it if needed.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final TransferRecord item = getItem(position);

        // New rows are inflated and given a holder; recycled rows reuse the holder already in
        // their tag.
        if (convertView == null) {

            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(IndexedLabel.decode(""));
            convertView = inflater.inflate(R.layout.list_ibooks, null);

            final IbooksViewHolder viewHolder = new IbooksViewHolder();
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.ib_cover);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tb_judul);
            viewHolder.price = (TextView) convertView.findViewById(R.id.tb_harga);



            convertView.setTag(viewHolder);

        }

        //setup decimal
        final DecimalFormat formatter = (DecimalFormat) DecimalFormat
                .getNumberInstance(Locale.GERMAN);

        final IbooksViewHolder holder = (IbooksViewHolder) convertView.getTag();
        holder.title.setText(item.getTitle());
        // The price must parse as an int: "75000" shows as 75.000, while a decimal or empty price
        // throws NumberFormatException.
        holder.price.setText(BankAccount.decode("")
                + formatter.format(Integer.parseInt(item.getPrice()))
                + IndexedLabel.decode(""));

        // Requires the ImageLoader singleton to be initialised already. The load is bound to this
        // ImageView, so a recycled row's earlier cover request is replaced by this one.
        ImageLoader.getInstance().displayImage(item.getCoverUrl(),holder.cover,imageOptions);



        return convertView;
    }
}
