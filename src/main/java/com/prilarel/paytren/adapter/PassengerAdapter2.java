/*
 * Shows passenger records from DataPenumpangModel as rows with a full name and a birth date. The
 * two TextViews are cached in a ViewHolder tag so recycled rows skip findViewById. The full name
 * is built on each bind from the first and last names.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.XorStringDecoder;
import com.prilarel.paytren.model.DataPenumpangModel;
import com.prilarel.paytren.model.NamedCodeItem;

import java.util.List;

public class PassengerAdapter2 extends ArrayAdapter<DataPenumpangModel> {
    public PassengerAdapter2(Context context, int textViewResourceId, List<DataPenumpangModel> items) {
        super(context, textViewResourceId, items);
    }

    private class ViewHolder {
        TextView fullNameView;
        TextView birthDateView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (NamedCodeItem.decode(""));
            convertView = inflater.inflate(R.layout.list_data_penumpang, null);

            viewHolder = new ViewHolder();
            viewHolder.fullNameView = (TextView) convertView.findViewById(R.id.tv_namalengkap);
            viewHolder.birthDateView = (TextView) convertView.findViewById(R.id.tv_tgllahir);

            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag();

        DataPenumpangModel item = getItem(position);

        // Both parts are trimmed before joining with a decoded separator, so " first " and "last "
        // give "first", the separator, then "last"; a null first or last name makes trim throw.
        String name = item.getFirstname().trim() + XorStringDecoder.decode("") + item.getLastname().trim();


        viewHolder.fullNameView.setText(name);
        // The birth date is shown as the model returns it, with no parsing or formatting.
        viewHolder.birthDateView.setText(item.getDate_of_birth());

        return convertView;
    }
}
