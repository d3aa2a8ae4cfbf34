/*
 * Shows each MenuEntry as a list_menu_main row with an icon and its title, caching the two views
 * in a ViewHolder tag when the row is inflated. The row's background follows the view's selected
 * state, and every entry gets the same fixed icon drawable whatever the entry is.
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
import com.prilarel.paytren.model.MenuEntry;
import com.prilarel.paytren.model.MenuStrings;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuEntry> {

    public MenuAdapter(Context context, int textViewResourceId, List<MenuEntry> parts) {
        super(context, textViewResourceId, parts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        MenuEntry item = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(MenuStrings.decode(""));
            convertView = inflater.inflate(R.layout.list_menu_main, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);

            convertView.setTag(holder);
        }

        // Selection is read from the view being reused rather than from the item, so the colour
        // reflects that view's state when getView runs; a freshly inflated view is not selected
        // and gets the background colour.
        if (convertView.isSelected()) {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
        } else {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.background));
        }

        holder = (ViewHolder) convertView.getTag();

        holder.icon.setImageResource(R.drawable.indosat);

        holder.title.setText(item.getTitle());

        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
