/*
 * Lists StatusRecord purchases in the academy history layout, showing title, speaker, buy date and
 * cost. The cost is formatted with German digit grouping between a fixed prefix and suffix. Row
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
import com.prilarel.paytren.Utility.RequestHelper;
import com.prilarel.paytren.model.RuteModel;
import com.prilarel.paytren.model.StatusRecord;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class HistAcademyAdapter extends ArrayAdapter<StatusRecord>{
    /**
     * Holds the four TextViews of one row so recycled rows skip findViewById.
     */
    private class AcademyViewHolder{
        TextView amount,date,speaker,title;
    }

    public HistAcademyAdapter(final Context context, final int resource, final List<StatusRecord> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final StatusRecord item = getItem(position);

        // Only a new row is inflated and tagged with a holder; a recycled row already has one.
        if (convertView == null) {

            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(RuteModel.decode(""));
            convertView = inflater.inflate(R.layout.list_histacademy, null);

            final AcademyViewHolder viewHolder = new AcademyViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title_academy);
            viewHolder.speaker = (TextView) convertView.findViewById(R.id.narasumber);
            viewHolder.date = (TextView) convertView.findViewById(R.id.buy_date);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.biaya);



            convertView.setTag(viewHolder);

        }

        //setup decimal
        final DecimalFormat formatter = (DecimalFormat) DecimalFormat
                .getNumberInstance(Locale.GERMAN);

        final AcademyViewHolder holder = (AcademyViewHolder) convertView.getTag();
        holder.title.setText(item.getTitle());
        holder.speaker.setText(item.getSpeaker());
        holder.date.setText(item.getBuyDate());
        // The cost must be a plain integer string, for example "1500000", which prints as
        // 1.500.000. A decimal, blank or oversized value makes parseInt throw
        // NumberFormatException.
        holder.amount.setText(RequestHelper.decrypt("")
                + formatter.format(Integer.parseInt(item.getCost()))
                + RuteModel.decode(""));


        return convertView;
    }
}
