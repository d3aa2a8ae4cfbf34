/*
 * Lists CodeAmountRecord purchases in the history layout, showing title, buyer phone, buy date and
 * price. The price is formatted with German digit grouping between a fixed prefix and suffix. Row
 * views are reused through a holder stored in the view tag, so the four lookups run once per
 * inflated row.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.CodeAmountRecord;
import com.prilarel.paytren.model.CommissionLabels;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class IbukHistoryAdapter extends ArrayAdapter<CodeAmountRecord> {

    /**
     * Holds the four TextViews of one inflated row for reuse when the row is recycled.
     */
    private class IbukViewHolder {
        TextView title,phone,date,price;
    }

    public IbukHistoryAdapter(final Context context, final int resource, final List<CodeAmountRecord> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final CodeAmountRecord item = getItem(position);

        // Only a new row is inflated and tagged with a holder; recycled rows already carry one.
        if (convertView == null) {

            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(BandaraJsonKeys.decode(""));
            convertView = inflater.inflate(R.layout.list_histibuk, null);

            final IbukViewHolder viewHolder = new IbukViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title_ibuk);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.hp_pembeli);
            viewHolder.date = (TextView) convertView.findViewById(R.id.buy_date);
            viewHolder.price = (TextView) convertView.findViewById(R.id.hargai);



            convertView.setTag(viewHolder);

        }

        //setup decimal
        final DecimalFormat formatter = (DecimalFormat) DecimalFormat
                .getNumberInstance(Locale.GERMAN);

        final IbukViewHolder holder = (IbukViewHolder) convertView.getTag();
        holder.title.setText(item.getTitle());
        holder.phone.setText(item.getBuyerPhone());
        holder.date.setText(item.getBuyDate());
        // The price must be an integer string: "35000" becomes 35.000. A decimal or blank price
        // makes parseInt throw NumberFormatException.
        holder.price.setText(CommissionLabels.decode("")
                + formatter.format(Integer.parseInt(item.getPrice()))
                + BandaraJsonKeys.decode(""));


        return convertView;

    }
}
