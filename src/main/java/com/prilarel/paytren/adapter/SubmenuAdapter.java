/*
 * Fills submenu rows from MenuItem2 items with an icon, an upper-cased title, a description and an
 * optional badge. Views are reused through a holder kept in each view's tag.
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
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.XorStringDecoder;

import java.util.List;

public class SubmenuAdapter extends ArrayAdapter<MenuItem2> {
    public SubmenuAdapter(Context context, int resource, List<MenuItem2> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem2 submenuItem = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(XorStringDecoder.decode(""));
            convertView = inflater.inflate(R.layout.list_submenu, null);

            SubmenuHolder contactsHolder = new SubmenuHolder();
            contactsHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            contactsHolder.title = (TextView) convertView.findViewById(R.id.tv_submenu);
            contactsHolder.description = (TextView) convertView.findViewById(R.id.tv_deskripsi);
            contactsHolder.badge = (TextView) convertView.findViewById(R.id.tv_badge);
            convertView.setTag(contactsHolder);
        }

        // The holder is read from the tag for fresh and recycled views alike, so every field is
        // rebound each time.
        SubmenuHolder holder = (SubmenuHolder) convertView.getTag();
        holder.icon.setImageResource(submenuItem.getIconResource());
        // toUpperCase without a locale uses the device's default locale, so the casing follows its
        // language settings.
        holder.title.setText(submenuItem.getTitle().toUpperCase());
        holder.description.setText(submenuItem.getDescription());

        // getBadge must be non-null; an empty badge is set to GONE, so it takes up no space in the
        // row.
        if (submenuItem.getBadge().isEmpty()){
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setText(submenuItem.getBadge());
            // VISIBLE is set again because a recycled row may still have a badge hidden by an
            // earlier item.
            holder.badge.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class SubmenuHolder {
        ImageView icon;
        TextView title;
        TextView description;
        TextView badge;
    }
}
