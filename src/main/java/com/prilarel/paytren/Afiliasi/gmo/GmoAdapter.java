/*
 * Binds each GmoItem in the backing list to a row inflated from list_gmo, filling its date, title,
 * amount and points text views. A ViewHolder stored as the row's tag caches the four views, so a
 * recycled row skips the findViewById lookups. GmoMenuFragment owns the list and calls
 * notifyDataSetChanged after refilling it.
 */
package com.prilarel.paytren.Afiliasi.gmo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.GmoItem;
import com.prilarel.paytren.model.StringDecoder;

import java.util.List;

public class GmoAdapter extends ArrayAdapter<GmoItem> {

    /**
     * Holds a row's four text views and lives as that row view's tag, so a recycled row reuses the
     * same lookups.
     */
    private class ViewHolder {
        TextView dateView, statusView, pointView, titleView;
    }

    public GmoAdapter(Context context, int resource, List<GmoItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GmoItem item = getItem(position);
        ViewHolder holder = null;

        // Only a fresh row is inflated and wired. A recycled convertView already carries its
        // holder in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(PrefsManager.xorString(""));
            convertView = inflater.inflate(R.layout.list_gmo, null);

            holder = new ViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_tanggal);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.pointView = (TextView) convertView.findViewById(R.id.tv_point);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);

            convertView.setTag(holder);

        }

        holder = (ViewHolder) convertView.getTag();

        // The item's date string is reformatted by AppUtils.formatDate, with two decoded strings
        // as its other arguments.
        holder.dateView.setText(AppUtils.formatDate(StringDecoder.decode(""),
                PrefsManager.xorString(""), item.getDate()));
        holder.titleView.setText(item.getTitle());
        // The amount text is a decoded prefix followed by the amount. The points text below is the
        // points followed by a decoded suffix.
        holder.statusView
                .setText(new StringBuilder().insert(0, StringDecoder.decode("")).append(item.getAmount()).toString());
        holder.pointView.setText(new StringBuilder().insert(0, item.getPoints())
                .append(PrefsManager.xorString("")).toString());

        return convertView;
    }

}
