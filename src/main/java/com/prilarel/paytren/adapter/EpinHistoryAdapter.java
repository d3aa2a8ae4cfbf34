/*
 * Fills the rows of an e-pin purchase history, one ButtonLabels entry per row, with date, serial,
 * action and reference. The same list is handed to ArrayAdapter and also kept in items, so getView
 * reads from items while ArrayAdapter counts from the same reference; both must stay one list.
 * Rows are recycled through a holder in the view tag.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.Airport;
import com.prilarel.paytren.model.ButtonLabels;
import com.prilarel.paytren.model.CashbackItem;

import java.util.List;

public class EpinHistoryAdapter extends ArrayAdapter<ButtonLabels> {
    private Context context;
    private List<ButtonLabels> items;

    public EpinHistoryAdapter(Context context, int layoutId, List<ButtonLabels> dbtrans) {
        super(context, layoutId, dbtrans);
        this.context = context;

        this.items = dbtrans;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Airport.decode(""));
            convertView = inflater.inflate(R.layout.list_riwayat_pembelian_epin, null);
            holder = new ViewHolder();
            holder.serialView = (TextView)convertView.findViewById(R.id.tv_serial);
            holder.tanggalView = (TextView)convertView.findViewById(R.id.tv_tanggal);
            holder.actView = (TextView)convertView.findViewById(R.id.tv_act);
            holder.idrefView = (TextView)convertView.findViewById(R.id.tv_idref);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ButtonLabels button = (ButtonLabels)this.items.get(position);
        holder.tanggalView.setText(button.getDate());
        // The serial and its detail are joined, with decoded separators around the detail.
        holder.serialView.setText(button.getSerial() + CashbackItem.decode("") + button.getSerialDetail() + Airport.decode(""));
        holder.actView.setText(button.getAction());
        // A reference id equal to the checked literal shows only a decoded placeholder. Otherwise
        // the id and its detail are shown wrapped in decoded separators. A null reference id
        // throws here.
        holder.idrefView.setText(button.getRefId().equalsIgnoreCase("")? CashbackItem.decode(""):button.getRefId() + Airport.decode("") + button.getRefDetail() + CashbackItem.decode(""));

        return convertView;
    }

    private class ViewHolder {
        TextView tanggalView, serialView, actView, idrefView;

        private ViewHolder() {
        }
    }
}
