/*
 * Shows BluetoothDevice entries as rows of list_bluetooth with the device name and hardware
 * address. A row is inflated and its two TextViews cached in a ViewHolder tag only when no
 * recycled view arrives. Items come from the superclass list through getItem, so the adapter keeps
 * no list of its own.
 */
package com.prilarel.paytren.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.TextUnscrambler;

import java.util.List;

public class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDevice> {
    public BluetoothDeviceAdapter(Context context, int textViewResourceId, List<BluetoothDevice> items) {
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
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (TextUnscrambler.decode(""));
            convertView = inflater.inflate(R.layout.list_bluetooth, null);

            viewHolder = new ViewHolder();
            viewHolder.deviceNameView = (TextView)convertView.findViewById(R.id.tv_nama_bluetooth);
            viewHolder.macAddressView = (TextView)convertView.findViewById(R.id.tv_macaddress);

            convertView.setTag(viewHolder);
        }

        // The tag set above is read back for both new and recycled rows, so both paths bind the
        // same way.
        viewHolder = (ViewHolder)convertView.getTag();

        // Both values are read from the BluetoothDevice on every bind.
        viewHolder.deviceNameView.setText(getItem(position).getName());
        viewHolder.macAddressView.setText(getItem(position).getAddress());

        return convertView;
    }
}
