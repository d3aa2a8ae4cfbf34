/*
 * Binds each BankItem to a list_pilihbank row that shows its name, description, image and a radio
 * button, and greys the row out according to the item's status. getView inflates a row only when
 * no recycled view is supplied. It caches the row's child views in a ViewHolder stored as the
 * view's tag, so later calls skip the lookups. The image is loaded from the item's URL through the
 * shared ImageLoader singleton when a URL is set, and otherwise comes from the item's drawable
 * resource. The radio button mirrors isChecked and is never changed here.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.BankItem;

import java.util.List;

public class BankAdapter extends ArrayAdapter<BankItem> {

    /**
     * Built once in the constructor and shared by every row: images are cached in memory and on
     * disk and scaled down to the exact size of the view.
     */
    DisplayImageOptions imageOptions;

    public BankAdapter(Context context, int textViewResourceId, List<BankItem> parts) {
        super(context, textViewResourceId, parts);
        imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        BankItem data = getItem(position);



        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(BankItem.decode(""));
            convertView = inflater.inflate(R.layout.list_pilihbank, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textView);
            holder.subtitle = (TextView) convertView.findViewById(R.id.textView2);
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            holder.radio = (RadioButton) convertView.findViewById(R.id.radioButton);
            holder.detail = (TextView) convertView.findViewById(R.id.textView3);

            convertView.setTag(holder);
        }

        // The holder is read back from the tag for both new and recycled rows, so every view
        // written below must be set on each call or a recycled row keeps values from its earlier
        // item.
        holder = (ViewHolder) convertView.getTag();

        holder.title.setText(data.getName());
        holder.subtitle.setText(data.getDescription());

        // A non-null URL takes precedence; the resource id is used only when the URL is null.
        if(data.getImageUrl() != null) {
            ImageLoader.getInstance().displayImage(data.getImageUrl(), holder.image, imageOptions);
        } else {
            holder.image.setImageResource(data.getImageResource());
        }

        holder.radio.setChecked(data.isChecked());

        // Status 1 enables all four views and status 0 disables them; any other status leaves
        // their enabled state as it was.
        if(data.getStatus() == 1) {
            holder.title.setEnabled(true);
            holder.subtitle.setEnabled(true);
            holder.image.setEnabled(true);
            holder.radio.setEnabled(true);
        } else if(data.getStatus() == 0) {
            holder.title.setEnabled(false);
            holder.subtitle.setEnabled(false);
            holder.image.setEnabled(false);
            holder.radio.setEnabled(false);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        RadioButton radio;
        TextView subtitle;
        ImageView image;
        TextView detail;
    }
}
