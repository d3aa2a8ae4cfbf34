/*
 * Fills rows of the list_agensi layout from a list of Attribute objects, one row per position.
 * getView inflates a row only when no recycled view is given. It caches the row's four TextViews
 * in a ViewHolder stored as the view's tag, then writes four Attribute fields into them, so
 * recycled rows skip the findViewById lookups.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.Attribute;
import com.prilarel.paytren.model.RecentNumber;

import java.util.List;

public class AgensiAdapter extends ArrayAdapter<Attribute> {

    private Context context;
    /**
     * Same list handed to the superclass, read directly by position in getView.
     */
    private List<Attribute> items;

    public AgensiAdapter(Context context, int textViewResourceId, List<Attribute> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    private class ViewHolder {
        TextView jenisAgensiView;
        TextView idMitraView;
        TextView namaMitraView;
        TextView kotaView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(RecentNumber.decode(""));
            convertView = inflater.inflate(R.layout.list_agensi, null);

            viewHolder = new ViewHolder();
            viewHolder.jenisAgensiView = (TextView)convertView.findViewById(R.id.tv_jenisAgensi);
            viewHolder.idMitraView = (TextView)convertView.findViewById(R.id.tv_idmitra);
            viewHolder.namaMitraView = (TextView)convertView.findViewById(R.id.tv_namamitra);
            viewHolder.kotaView = (TextView)convertView.findViewById(R.id.tv_kota);

            convertView.setTag(viewHolder);
        }

        // Works for fresh and recycled rows alike, since every row inflated here is tagged with
        // its holder before this point.
        viewHolder = (ViewHolder)convertView.getTag();
        Attribute item   = items.get(position);

        // Category, name, type and status fill the four views in that order.
        viewHolder.jenisAgensiView.setText(item.getCategory());
        viewHolder.idMitraView.setText(item.getName());
        viewHolder.namaMitraView.setText(item.getType());
        viewHolder.kotaView.setText(item.getStatus());

        return convertView;
    }
}
