/*
 * Displays mutation entries from LocationRecord objects in list_mutasi_popay rows: date,
 * description, signed amount and running balance. The record's fields carry these values under
 * other names. The name holds the date, the city the description, region and zone the two amount
 * candidates, and country the balance. The amount string is built with a decoded prefix and then
 * coloured by searching it for decoded markers.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.Attribute;
import com.prilarel.paytren.model.LocationRecord;
import com.prilarel.paytren.model.MutationStrings;

import java.util.List;

public class MutationAdapter extends ArrayAdapter<LocationRecord> {
    com.prilarel.paytren.Utility.PrefsManager helper;

    public MutationAdapter(Context context, int textViewResourceId, List<LocationRecord> parts) {
        super(context, textViewResourceId, parts);
        helper = new com.prilarel.paytren.Utility.PrefsManager(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater lInflater = (LayoutInflater) getContext().getSystemService(MutationStrings.decode(""));
            convertView = lInflater.inflate(R.layout.list_mutasi_popay, null);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.tv_tanggal);
            holder.description = (TextView) convertView.findViewById(R.id.tv_keterangan);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.balance = (TextView) convertView.findViewById(R.id.tv_curpoin);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        LocationRecord locationRecord = getItem(position);

        holder.date.setText(locationRecord.getName());
        // The description is the keterangan_ string resource followed by the record's city.
        holder.description.setText(new StringBuilder().insert(0, getContext().getString(R.string.keterangan_)).append(locationRecord.getCity()).toString());

        // When the region matches the decoded value, the amount is the zone after one decoded
        // prefix; otherwise it is the region after the other prefix.
        String amount = (locationRecord.getRegion().equalsIgnoreCase(Attribute.decode("")) ? MutationStrings.decode("") + locationRecord.getZone() : Attribute.decode("") + locationRecord.getRegion());

        holder.amount.setText(amount);

        // The amount turns green when its text contains the first decoded marker, or red when it
        // contains the second. The colour depends on the built text, not on which branch built it.
        if (amount.contains(MutationStrings.decode(""))) {
            holder.amount.setTextColor(Color.GREEN);
        } else if (amount.contains(Attribute.decode(""))) {
            holder.amount.setTextColor(Color.RED);
        }
        // The balance is the country value followed by a decoded suffix.
        holder.balance.setText(new StringBuilder().insert(0, locationRecord.getCountry()).append(MutationStrings.decode("")).toString());


        return convertView;
    }

    private class ViewHolder {
        TextView date;
        TextView description;
        TextView amount;
        TextView balance;
    }
}
