/*
 * Binds BluetoothEntry items to list_printer rows, caching the two text views in a tag-held
 * holder. Each bind sets the name, the address and the check mark anew, so recycled rows carry
 * nothing over from an earlier entry.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.BluetoothEntry;

import java.util.List;

/** The printers PrinterActivity has found or stored: name and MAC address; the selected one is checked. */
public class PrinterAdapter extends ArrayAdapter<BluetoothEntry> {
    /**
     * The layout id is handed to ArrayAdapter only; getView always inflates R.layout.list_printer.
     */
    public PrinterAdapter(Context context, int textViewResourceId, List<BluetoothEntry> items) {
        super(context, textViewResourceId, items);
    }

    private class ViewHolder {
        TextView deviceNameView;
        TextView macAddressView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_printer, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.deviceNameView = (TextView)convertView.findViewById(R.id.tv_nama_bluetooth);
            viewHolder.macAddressView = (TextView)convertView.findViewById(R.id.tv_macaddress);

            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder)convertView.getTag();

        BluetoothEntry entry = getItem(position);
        viewHolder.deviceNameView.setText(entry.getName());
        // The address comes from the entry's device, so an entry without a device throws here.
        viewHolder.macAddressView.setText(entry.getDevice().getAddress());
        // The check mark sits in the right-hand drawable slot. Passing 0 clears it, which matters
        // for recycled rows.
        viewHolder.deviceNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, entry.getSelected() ? android.R.drawable.checkbox_on_background : 0, 0);

        return convertView;
    }
}
