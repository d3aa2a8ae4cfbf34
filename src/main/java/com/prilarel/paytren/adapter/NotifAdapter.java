/*
 * Fills list_notification rows from NotifMessage items, caching the three text views in a tag so
 * recycled rows skip findViewById. The read flag picks the row's background on every bind.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.NotifMessage;

import java.util.List;

/** The inbox rows of MainActivity's notification panel; an unread message has a highlighted row. */
public class NotifAdapter extends ArrayAdapter<NotifMessage> {

    /**
     * getView always inflates R.layout.list_notification, whatever layout id is passed here.
     */
    public NotifAdapter(Context context, int textViewResourceId, List<NotifMessage> items) {
        super(context, textViewResourceId, items);
    }

    private class ViewHolder {
        TextView subjectView;
        TextView messageView;
        TextView dateView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_notification, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.subjectView = (TextView) convertView.findViewById(R.id.tv_judul);
            viewHolder.messageView = (TextView) convertView.findViewById(R.id.tv_isi);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_tanggal);

            // The holder is stored on the view, so a recycled row already carries its views.
            convertView.setTag(viewHolder);
        }

        // Read for both new and recycled rows; for a new row the tag was set just above.
        viewHolder = (ViewHolder) convertView.getTag();
        NotifMessage item = getItem(position);

        viewHolder.subjectView.setText(item.getSubject());
        viewHolder.messageView.setText(item.getMessage());
        viewHolder.dateView.setText(item.getDateSent());
        // Set on every bind so a recycled row does not keep the previous message's colour. Read
        // messages get R.color.background, and unread ones get R.color.store_cart_footer_bg.
        convertView.setBackgroundColor(getContext().getResources().getColor(item.isRead() ? R.color.background : R.color.store_cart_footer_bg));

        return convertView;
    }
}
