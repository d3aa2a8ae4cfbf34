/*
 * Presents airports grouped by city for a PinnedSectionListView by inserting a header entry before
 * each run of airports that share a city. The constructor walks the list once and adds headers,
 * marked with type 1, into the same list the adapter displays. getItemViewType and
 * isItemViewTypePinned then let the list pin those headers while scrolling. getView shows the city
 * on header rows and the airport name on other rows. Grouping relies on the airports arriving
 * ordered by city, because a city that appears in two separate runs gets two headers.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.PinnedSectionListView;
import com.prilarel.paytren.model.Airport;
import com.prilarel.paytren.model.NamedCodeItem;

import java.util.List;

public class CityAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private Context context;
    private List<Airport> items;
    /**
     * Holds the city of the most recent header; after construction it keeps the last city seen.
     */
    String lastSection = "";
    private int itemLayout;

    public CityAdapter(Context context, List<Airport> items, int itemLayout) {
        super(context, itemLayout, items);

        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;

        // insert a section header (type 1) before each new city group
        for(int i = 0; i < items.size(); i++) {
            // The header goes into items itself, because ArrayAdapter keeps the list it is given.
            // The airport that triggered the header moves to i+1, matches lastSection on the next
            // pass and gets no second header. The size is re-read on each iteration. Example:
            // cities [A, A, B] become [header A, A, A, header B, B].
            Airport airport = items.get(i);
            if (!lastSection.contentEquals(airport.getCity())) {
                lastSection = airport.getCity();
                Airport sectionItem = new Airport(airport.getCity(), airport.getName());
                sectionItem.setType(1);
                addItemAt(sectionItem, i);
            }
        }
    }

    /**
     * Routes every insert through addItemAt, so outside inserts also land in items, which
     * getItemViewType and getView index directly.
     */
    @Override
    public void insert(Object object, int index) {
        addItemAt((Airport) object, index);
    }

    public void addItemAt(Airport object, int index) {
        super.insert(object, index);
    }

    /**
     * Every item's type must be 0 or 1 to stay within getViewTypeCount. The list keeps a separate
     * pool of recycled views per type, so header rows reuse only header views.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(NamedCodeItem.decode(""));
            convertView = inflater.inflate(R.layout.list_kota, null);
            holder = new ViewHolder();
            holder.airportName = (TextView) convertView.findViewById(R.id.tv_namaBandara);
            holder.location = (TextView) convertView.findViewById(R.id.tv_lokasiBandara);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        // Header rows get the header colour and are made non-clickable; because headers and
        // airports recycle from separate pools, airport rows never pick up this styling through
        // reuse.
        if (items.get(position).getType() == 1) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.header_text));
            convertView.setClickable(false);
            holder.airportName.setText(items.get(position).getCity());
        } else {
            holder.airportName.setText(items.get(position).getName());
        }

        // The location line is cleared on every row.
        holder.location.setText("");
        return convertView;
    }

    private class ViewHolder {
        TextView airportName;
        TextView location;
    }
}
