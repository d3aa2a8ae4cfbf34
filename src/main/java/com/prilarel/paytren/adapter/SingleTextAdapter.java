/*
 * Shows only the name of each NamedCodeItem, one per list_single_textview row. The constructor
 * gives ArrayAdapter the same layout that getView inflates. The single TextView is cached in a
 * ViewHolder tag, so recycled rows only need their text replaced.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.NamedCodeItem;
import com.prilarel.paytren.model.XorDecoderAl;

import java.util.List;

public class SingleTextAdapter extends ArrayAdapter<NamedCodeItem> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(XorDecoderAl.decode(""));
            convertView = inflater.inflate(R.layout.list_single_textview, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        NamedCodeItem data = getItem(position);
        holder.label.setText(data.getName());

        return convertView;
    }

    /**
     * Takes no layout argument; every row uses list_single_textview.
     */
    public SingleTextAdapter(Context context, List<NamedCodeItem> objects) {
        super(context, R.layout.list_single_textview, objects);
    }

    private class ViewHolder {
        TextView label;
    }
}
