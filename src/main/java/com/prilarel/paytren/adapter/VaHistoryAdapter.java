/*
 * Lists Category entries as virtual-account history rows with date, account number, nominal and a
 * status label. The account number is visible only when the status matches the first compared
 * value. Rows reuse views through a holder kept in the view tag.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.Category;
import com.prilarel.paytren.model.StringDecoder;

import java.util.List;

public class VaHistoryAdapter extends ArrayAdapter<Category> {

    private class VaViewHolder {
        TextView date,vaNumber,nominal,status;
    }

    public VaHistoryAdapter(Context context, int resource, List<Category> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Inflation and holder setup run only for new rows; recycled rows already have a holder in
        // their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(StringDecoder.decode(""));
            convertView = inflater.inflate(R.layout.list_histori_va, null);

            VaViewHolder viewHolder = new VaViewHolder();

            viewHolder.date = (TextView) convertView.findViewById(R.id.tv_tanggal);
            viewHolder.vaNumber = (TextView) convertView.findViewById(R.id.tv_va);
            viewHolder.nominal = (TextView) convertView.findViewById(R.id.tv_nominal);
            viewHolder.status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(viewHolder);
        }

        VaViewHolder holder = (VaViewHolder) convertView.getTag();

        // get current item to be filled into list
        Category item = getItem(position);

        // fill value to the TextView in listview
        holder.date.setText(item.getDate());
        holder.vaNumber.setText(item.getVaNumber());
        holder.nominal.setText(item.getNominal());


        // The number is hidden first and shown again only in the first status branch, so a
        // recycled row that showed it earlier is reset.
        holder.vaNumber.setVisibility(View.GONE);

        // The status is compared case-insensitively in order, and the first match picks the string
        // resource for the label.
        if (item.getStatus().equalsIgnoreCase("")){
            holder.status.setText(R.string.sukses);

            holder.vaNumber.setVisibility(View.VISIBLE);

        }else if (item.getStatus().equalsIgnoreCase("")){
            holder.status.setText(R.string.pending);
        }else if (item.getStatus().equalsIgnoreCase("")){
            holder.status.setText(R.string.batal);
        }else if (item.getStatus().equalsIgnoreCase("")){
            holder.status.setText(R.string.expired);
        }

        return convertView;

    }
}
