/*
 * Binds each BookingExtras complaint to a list_komplain row, filling in ticket number, type, date,
 * complaint text, status, SLA and source. A row is inflated only when no recycled view is
 * supplied, and its child views are cached in a ViewHolder tag. Several values are compared with
 * decoded strings to choose visibility, status colour and SLA text, so these branches depend on
 * the exact strings the model returns. Each getter that is compared with equalsIgnoreCase must
 * return a non-null value, otherwise binding throws a NullPointerException.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.BookingExtras;
import com.prilarel.paytren.model.ColumnStrings;

import java.util.List;

public class ComplaintAdapter extends ArrayAdapter<BookingExtras> {

    public ComplaintAdapter(Context context, int textViewResourceId, List<BookingExtras> parts) {
        super(context, textViewResourceId, parts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookingExtras item = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(PrefsManager.xorString(""));
            convertView = inflater.inflate(R.layout.list_komplain, null);

            holder = new ViewHolder();

            holder.ticketNumber = (TextView) convertView.findViewById(R.id.tv_notiket);
            holder.type = (TextView) convertView.findViewById(R.id.tv_jenis);
            holder.date = (TextView) convertView.findViewById(R.id.tv_tanggal);
            holder.complaint = (TextView) convertView.findViewById(R.id.tv_komplain);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.sla = (TextView) convertView.findViewById(R.id.tv_sla);
            holder.source = (TextView) convertView.findViewById(R.id.tv_source);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        holder.type.setText(item.getType());

        // Reset to visible first, because a recycled row may arrive with the type view hidden by
        // an earlier item.
        holder.type.setVisibility(View.VISIBLE);
        if (item.getType().equalsIgnoreCase("")){
            holder.type.setVisibility(View.GONE);
        } else {
            // A LengthFilter of 170 is applied when the complaint text is set below, so only its
            // first 170 characters are shown.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(170);
            holder.complaint.setFilters(FilterArray);
        }
        // The raw date is reformatted by AppUtils.formatDate using two decoded arguments.
        holder.date.setText(AppUtils.formatDate(ColumnStrings.decode(""), PrefsManager.xorString(""), item.getDate()));
        holder.complaint.setText(item.getComplaint());
        // A ticket number that matches the compared value is shown as blank; any other is shown
        // after a decoded prefix.
        holder.ticketNumber.setText(item.getTicketNumber().equalsIgnoreCase("")?"":ColumnStrings.decode("")+item.getTicketNumber());
        holder.status.setText(item.getStatus());

        // The status colour comes from the first branch that matches, checked in order: blue, then
        // the primary colour for the next two checks, then green.
        if (item.getStatus().equalsIgnoreCase(PrefsManager.xorString(""))||item.getStatus().equalsIgnoreCase(ColumnStrings.decode(""))) {
            holder.status.setTextColor(getContext().getResources().getColor(R.color.md_blue_500));
        } else if (item.getStatus().equalsIgnoreCase(PrefsManager.xorString(""))) {
            holder.status.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        } else if (item.getStatus().equalsIgnoreCase(ColumnStrings.decode(""))) {
            holder.status.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        } else if (item.getStatus().equalsIgnoreCase(PrefsManager.xorString(""))) {
            holder.status.setTextColor(getContext().getResources().getColor(R.color.md_green_500));
        }

        // Reset to visible for the same recycling reason as the type view. A known SLA value
        // selects one of four string resources, and any other value hides the SLA line.
        holder.sla.setVisibility(View.VISIBLE);
        if(item.getSla().equalsIgnoreCase("")) {
            holder.sla.setText(R.string.sla1);
        } else if(item.getSla().equalsIgnoreCase("")) {
            holder.sla.setText(R.string.sla2);
        } else if(item.getSla().equalsIgnoreCase("")) {
            holder.sla.setText(R.string.sla3);
        } else if(item.getSla().equalsIgnoreCase(ColumnStrings.decode(""))) {
            holder.sla.setText(R.string.sla4);
        } else {
            holder.sla.setVisibility(View.GONE);
        }

        holder.source.setText(item.getSource());

        return convertView;
    }

    private class ViewHolder {
        TextView ticketNumber;
        TextView type;
        TextView date;
        TextView complaint;
        TextView status;
        TextView sla;
        TextView source;
    }
}
