/*
 * Fills list_activitydoku rows with each DokuItem's date, amount and title, shown exactly as the
 * model returns them. A row is inflated only when no recycled view is supplied, and its three text
 * views are cached in a ViewHolder tag. All three are rewritten on every call, so recycled rows
 * never show stale text.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.DokuItem;
import com.prilarel.paytren.model.XorDecoderAl;

import java.util.List;

public class DokuAdapter extends ArrayAdapter<DokuItem> {
    public DokuAdapter(Context context, int textViewResourceId, List<DokuItem> parts) {
        super(context, textViewResourceId, parts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        DokuItem data = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(XorDecoderAl.decode(""));
            convertView = inflater.inflate(R.layout.list_activitydoku, null);
            holder = new ViewHolder();
            holder.date = (TextView)convertView.findViewById(R.id.txt_dokudate);
            holder.amount = (TextView)convertView.findViewById(R.id.txt_dokuamount);
            holder.title = (TextView)convertView.findViewById(R.id.txt_dokutitle);
            convertView.setTag(holder);
        }
        holder = (ViewHolder)convertView.getTag();
        holder.date.setText(data.getDate());
        holder.amount.setText(data.getAmount());
        holder.title.setText(data.getTitle());

        return convertView;
    }

    /**
     * Caches the three looked-up text views of one row so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView title;
        TextView date;
        TextView amount;

    }
}
