/*
 * Shows Quota entries as document rows of list_doc_grab with a name, a requirement text and a
 * status icon. The count field decides the requirement text. The limit field decides which of the
 * text and icon are visible and which drawable the icon shows.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.AqiqahPackage;
import com.prilarel.paytren.model.CodeAmountRecord;
import com.prilarel.paytren.model.Quota;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class DocumentAdapter extends ArrayAdapter<Quota> {
    public DocumentAdapter(Context context, int textViewResourceId, List<Quota> items) {
        super(context, textViewResourceId, items);
    }

    private class ViewHolder {
        TextView documentView;
        TextView requirementView;
        ImageView checkView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (AqiqahPackage.decode(""));
            convertView = inflater.inflate(R.layout.list_doc_grab, null);

            viewHolder = new ViewHolder();
            viewHolder.documentView = (TextView)convertView.findViewById(R.id.tv_doc);
            viewHolder.requirementView = (TextView)convertView.findViewById(R.id.tv_req);
            viewHolder.checkView = (ImageView)convertView.findViewById(R.id.iv_check);

            convertView.setTag(viewHolder);
        }

        // Reading the holder from the tag covers both freshly inflated and recycled rows; the
        // holder is tied to the view, not to the position.
        viewHolder = (ViewHolder)convertView.getTag();
        Quota item   = getItem(position);
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getNumberInstance(Locale.GERMAN);

        viewHolder.documentView.setText(item.getName());


        // Count 0 clears the text and count 1 sets a decoded text; any other count leaves whatever
        // the view held, which on a recycled row is the earlier item's text.
        if (item.getCount() == 0) {
            viewHolder.requirementView.setText("");
        } else if (item.getCount() == 1) {
            viewHolder.requirementView.setText(CodeAmountRecord.decode(""));
        }

        // Limit 0 shows only the text, limit 1 only the green check, and any other value, such as
        // 2 or -1, shows the red block icon together with the text.
        if (item.getLimit() == 0) {
            viewHolder.checkView.setVisibility(View.GONE);
            viewHolder.requirementView.setVisibility(View.VISIBLE);
        } else if (item.getLimit() == 1) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
            viewHolder.requirementView.setVisibility(View.GONE);
            viewHolder.checkView.setImageResource(R.drawable.ic_check_circle_green_24dp);
        } else {
            viewHolder.checkView.setImageResource(R.drawable.ic_block_red_24dp);
            viewHolder.checkView.setVisibility(View.VISIBLE);
            viewHolder.requirementView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
