/*
 * Binds each RecentNumber in the list to a row of the customer history layout, showing its history
 * text and customer name. Rows are reused through a view holder stored in the row's tag, so each
 * inflated row looks up its two TextViews only once.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.BalanceKeys;
import com.prilarel.paytren.model.RecentNumber;

import java.util.List;

public class CustomerHistoryAdapter extends ArrayAdapter<RecentNumber> {

    /**
     * Holds the two TextViews of one inflated row so that a recycled row can skip findViewById.
     */
    private class CustomerViewHolder {
        TextView history, customerName;
    }

    public CustomerHistoryAdapter(Context context, int resource, List<RecentNumber> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // get current item to be displayed
        final RecentNumber item = getItem(position);


        // Only a brand-new row is inflated here; a recycled convertView already carries its holder
        // in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(BalanceKeys.decode(""));
            convertView = inflater.inflate(R.layout.list_histori_pelanggan, null);

            CustomerViewHolder viewHolder = new CustomerViewHolder();

            viewHolder.history = (TextView) convertView.findViewById(R.id.tv_histori);
            viewHolder.customerName = (TextView) convertView.findViewById(R.id.tv_nama);

            convertView.setTag(viewHolder);

        }

        // Works for both branches because every row inflated above had its holder set as the tag
        // before reaching this line.
        CustomerViewHolder holder = (CustomerViewHolder) convertView.getTag();

        // fill value to textview
        holder.history.setText(item.getHistory());
        holder.customerName.setText(item.getCustomerName());



        return convertView;
    }
}
