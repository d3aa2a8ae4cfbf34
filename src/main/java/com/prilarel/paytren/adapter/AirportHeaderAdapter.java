/*
 * Shows items in a list with pinned section headers, one section per quantity value. The
 * constructor sorts the shared list by quantity, then inserts a copy of each section's first item,
 * marked with count 1, as its header. getItemViewType returns that count, so the pinned list can
 * tell headers from rows, and getView draws the two kinds differently.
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
import com.prilarel.paytren.model.Dividers;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.XorLabelDecoder;

import java.util.Comparator;
import java.util.List;

public class AirportHeaderAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private List<ProductQuantity> items;
    private int layoutRes;
    private Context context;
    /**
     * Starts at -1, so the first sorted item gets a header unless its quantity is -1.
     */
    int lastSectionType = -1;

    public AirportHeaderAdapter(Context context, List<ProductQuantity> models, int layoutRes){
        super(context, layoutRes, models);
        this.context = context;
        this.items = models;
        this.layoutRes = layoutRes;

        // Sorting first makes equal quantities adjacent, so each quantity gets one header;
        // ArrayAdapter.sort reorders the same list that models and items refer to.
        sort(sectionComparator);
        // Insert a pinned header row before each new section
        for (int i=0; i<models.size(); i++){
            ProductQuantity departureTime = models.get(i);
            if (lastSectionType != departureTime.getQuantity()){
                lastSectionType = departureTime.getQuantity();
                ProductQuantity albumCompat = new ProductQuantity(departureTime.getProductCode(), departureTime.getProductName(),
                        departureTime.getPrice(), departureTime.getUnit(), departureTime.getQuantity());
                // Count 1 marks the copy as a header for getItemViewType and getView.
                albumCompat.setCount(1);
                // Inserting at i moves the current item to i+1 in models, so the next pass sees it
                // again with an equal quantity and adds nothing. Example: sorted quantities 0,1,1
                // become header,0,header,1,1.
                insertItem(albumCompat, i);
            }
        }
    }

    public void insertItem(ProductQuantity item, int position) {
        super.insert(item, position);
    }

    @Override
    public void insert(Object object, int index) {
        insertItem((ProductQuantity) object, index);
    }

    /**
     * Orders by ascending quantity, e.g. 1,0,1 becomes 0,1,1.
     */
    Comparator sectionComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            ProductQuantity rhsAlbum = (ProductQuantity) rhs;
            ProductQuantity lhsAlbum = (ProductQuantity) lhs;
            return lhsAlbum.getQuantity() - rhsAlbum.getQuantity();
        }
    };

    @Override
    public int getItemViewType(int position) {
        // The count is the view type, so it must be 0 or 1 to stay below getViewTypeCount;
        // ListView recycles views only within one type.
        return items.get(position).getCount();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AirportHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(XorLabelDecoder.decode(""));
            convertView = inflater.inflate(R.layout.list_bandara, null);

            holder = new AirportHolder();

            holder.name = (TextView) convertView.findViewById(R.id.tv_namaBandara);
            holder.location = (TextView) convertView.findViewById(R.id.tv_lokasiBandara);
            convertView.setTag(holder);
        } else {
            holder = (AirportHolder) convertView.getTag();
        }

        // Headers and rows are separate view types, so a header view with this background is never
        // recycled into an ordinary row.
        if (items.get(position).getCount() == 1){
            convertView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            // Quantity 0 shows R.string.domestik, and any other quantity shows
            // R.string.internasional.
            if (items.get(position).getQuantity() == 0){
                holder.name.setText(R.string.domestik);
            } else {
                holder.name.setText(R.string.internasional);
            }
        } else {
            holder.location.setText(items.get(position).getProductName() + Dividers.decode("") +
                    items.get(position).getProductCode() + XorLabelDecoder.decode(""));
            holder.name.setText(items.get(position).getPrice());
        }
        return convertView;
    }

    private class AirportHolder {
        TextView name;
        TextView location;
    }
}
