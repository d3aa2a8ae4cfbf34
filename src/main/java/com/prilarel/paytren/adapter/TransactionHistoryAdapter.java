/*
 * Shows ItemRecord transactions through a BaseAdapter whose count comes from the list. Each row
 * shows title, price and quantity, plus a status label and colour chosen by matching the status
 * text, case-insensitively, against fixed values. Rows keep no holder, so the four TextViews are
 * looked up on every bind.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.StatusStrings;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.Quota;

import java.util.List;

public class TransactionHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<ItemRecord> itemRecords;

    public TransactionHistoryAdapter(Context context, List<ItemRecord> itemRecords) {
        this.context = context;
        this.itemRecords = itemRecords;
    }

    /**
     * Returns the position itself, boxed as an Integer, not the ItemRecord; a caller that needs
     * the record must index the list.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return itemRecords.size();
    }

    /**
     * The id equals the position, so ids follow list order rather than identifying a record.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // current item to be displayed
        final ItemRecord item = itemRecords.get(position);
        View v = convertView;

        // A layout is inflated only when no recycled view is passed in.
        if (v == null) {

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Quota.decode(""));
            v = inflater.inflate(R.layout.list_history_transaksi, null);

        }

        // These lookups repeat on every call because no holder is stored in the tag.
        TextView tv_tgl = (TextView) v.findViewById(R.id.tv_tanggal);
        TextView tv_produk = (TextView) v.findViewById(R.id.tv_produk);
        TextView tv_noTujuan = (TextView) v.findViewById(R.id.tv_NoTujuan);
        TextView tv_status = (TextView) v.findViewById(R.id.tv_status);

        tv_tgl.setText(item.getTitle());
        tv_produk.setText(item.getPrice());
        tv_noTujuan.setText(item.getQuantity());

        // The conditions are checked in order, and only the first match sets both the text colour
        // and the status string.
        if (item.getStatus().equalsIgnoreCase(StatusStrings.xorString(""))) {
            tv_status.setTextColor(context.getResources().getColor(R.color.success));
            tv_status.setText(context.getString(R.string.success));
        } else if (item.getStatus().equalsIgnoreCase("") || item.getStatus().equalsIgnoreCase("")) {
            tv_status.setTextColor(context.getResources().getColor(R.color.pending));
            tv_status.setText(context.getString(R.string.pending));
        } else if (item.getStatus().equalsIgnoreCase("")) {
            tv_status.setTextColor(context.getResources().getColor(R.color.expired));
            tv_status.setText(context.getString(R.string.falied));
        } else if (item.getStatus().equalsIgnoreCase("")) {
            tv_status.setTextColor(context.getResources().getColor(R.color.expired));
            tv_status.setText(context.getString(R.string.refund));
        }


        return v;
    }
}
