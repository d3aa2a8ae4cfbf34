/*
 * Lists operator names as list_operator rows with an icon and a badge, and lets callers narrow the
 * list by search text. The constructor keeps the caller's list as the full set and copies it into
 * a separate filtered list. filter rebuilds that filtered list, and getCount, getItem and getView
 * read only the filtered list. Each icon is found at runtime by turning the title into a drawable
 * resource name.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.XorStrings;
import com.prilarel.paytren.model.OperatorStrings;

import java.util.ArrayList;
import java.util.List;

public class OperatorAdapter extends BaseAdapter {

    /**
     * Starts as a copy of allItems and is cleared and refilled on every call to filter.
     */
    private List<String> filteredItems;
    private List<String> allItems;
    private Context context;

    public OperatorAdapter(Context context, List<String> items) {
        this.context = context;
        allItems = items;
        filteredItems = new ArrayList<String>();
        filteredItems.addAll(items);
    }

    /**
     * Only the query is upper-cased, so matching is case-sensitive on the item side: "tel" matches
     * an item containing "TEL" but not one containing "Tel". An empty query keeps every item, and
     * a null query throws. notifyDataSetChanged then refreshes the list.
     */
    public void filter(String charText) {
        filteredItems.clear();

        for(int i = 0; i < allItems.size(); i++) {
            // The length check skips items shorter than the query, which could not contain it
            // anyway.
            if(charText.length() <= allItems.get(i).length())
                if(allItems.get(i).contains(charText.toUpperCase())) filteredItems.add(allItems.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, so it changes whenever filter runs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        String title = filteredItems.get(position);

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(XorStrings.decodeXor(""));
            convertView = inflater.inflate(R.layout.list_operator, null);
        }

        // No ViewHolder is used, so the three child views are looked up on every call.
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView text = (TextView) convertView.findViewById(R.id.tv_title);
        TextView baru = (TextView) convertView.findViewById(R.id.tv_baru);

        // The badge is shown when the lower-cased title contains the decoded marker and hidden
        // otherwise, which also resets recycled rows.
        if (title.toLowerCase().contains(OperatorStrings.decode(""))){
            baru.setVisibility(View.VISIBLE);
        } else {
            baru.setVisibility(View.GONE);
        }
        // A title containing the decoded marker maps to one fixed name; any other title is
        // lower-cased and rewritten by three decoded replacements into a resource name.
        String imgName = title.contains(XorStrings.decodeXor("")) ? OperatorStrings.decode("") : title.toLowerCase()
                .replace(XorStrings.decodeXor(""), "")
                .replaceAll(OperatorStrings.decode(""), XorStrings.decodeXor(""))
                .replaceAll(OperatorStrings.decode(""), XorStrings.decodeXor(""));

        // getIdentifier looks the name up under the decoded resource type in this package and
        // returns 0 when no resource matches.
        int resourceId = context.getResources().getIdentifier(imgName, OperatorStrings.decode(""), context.getPackageName());
        icon.setImageResource(resourceId);

        text.setText(title);

        return convertView;
    }
}
