/*
 * Lists items under pinned headers, one header for each run of consecutive items that share a
 * unit, and titles the headers from airport data kept in preferences. The constructor inserts a
 * count-1 copy of each run's first item into the shared list. It then parses the stored JSON into
 * detailsByCode, which holds one object with two copied fields per code. getView looks up a
 * header's unit in that map for its title, and shows ordinary rows with name, code and price.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.ApiFieldKeys;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.PinnedSectionListView;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.TitledCodeRecord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirportPinnedAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private List<ProductQuantity> items;
    private int layoutRes;
    private Context context;
    /**
     * Keeps its empty initial value if the stored JSON fails to parse; if a later entry fails, the
     * entries before it remain.
     */
    JSONObject detailsByCode = new JSONObject();
    /**
     * Unit of the last header inserted; contentEquals needs each item's unit to be non-null.
     */
    String lastHeader = "";

    public AirportPinnedAdapter(Context context, List<ProductQuantity> models, int layoutRes){
        super(context, layoutRes, models);
        this.context = context;
        this.items = models;
        this.layoutRes = layoutRes;

        // Insert a pinned header row before each new group
        for (int i=0; i<models.size(); i++){
            ProductQuantity departureTime = models.get(i);
            if (!lastHeader.contentEquals(departureTime.getUnit())){
                lastHeader = departureTime.getUnit();
                ProductQuantity albumCompat = new ProductQuantity(departureTime.getProductCode(), departureTime.getProductName(),
                        departureTime.getPrice(), departureTime.getUnit());
                albumCompat.setCount(1);
                // The current item shifts to i+1 and is checked next with an unchanged unit, so it
                // gets no second header.
                insertItem(albumCompat, i);
            }
        }

        PrefsManager session = new PrefsManager(context);
        String airportData = session.getString2("");
        try {
            JSONArray airportsArray = new JSONObject(airportData).getJSONArray(TitledCodeRecord.decode(""));
            // Reached only after the outer array parsed, so a failure there leaves the field's
            // initial object in place.
            detailsByCode = new JSONObject();
            for (int j = 0; j<airportsArray.length(); j++){
                JSONObject airportObject = airportsArray.getJSONObject(j);
                JSONObject locationObject = new JSONObject();
                locationObject.put(ApiFieldKeys.decode(""), airportObject.getString(TitledCodeRecord.decode("")));
                locationObject.put(ApiFieldKeys.decode(""), airportObject.getString(TitledCodeRecord.decode("")));
                // A repeated code replaces the earlier entry, since JSONObject.put overwrites the
                // value.
                detailsByCode.put(airportObject.getString(ApiFieldKeys.decode("")), locationObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void insertItem(ProductQuantity item, int position) {
        super.insert(item, position);
    }


    @Override
    public void insert(Object object, int index) {
        insertItem((ProductQuantity) object, index);
    }

    @Override
    public int getItemViewType(int position) {
        // Must be 0 or 1 to fit getViewTypeCount; headers and rows then recycle only among
        // themselves.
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

        AirportPinnedHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(TitledCodeRecord.decode(""));
            convertView = inflater.inflate(R.layout.list_bandara, null);

            holder = new AirportPinnedHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_namaBandara);
            holder.location = (TextView) convertView.findViewById(R.id.tv_lokasiBandara);
            convertView.setTag(holder);
        } else {
            holder = (AirportPinnedHolder) convertView.getTag();
        }

        if (items.get(position).getCount() == 1){
            convertView.setBackgroundColor(context.getResources().getColor(R.color.header_text));
            convertView.setClickable(false);
            try {
                // If the unit has no entry in detailsByCode, the exception is printed and the name
                // keeps the text the view already had.
                holder.name.setText(detailsByCode.getJSONObject(items.get(position).getUnit()).getString(ApiFieldKeys.decode("")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            holder.location.setText("");
        } else {
            holder.location.setText(items.get(position).getProductName() + TitledCodeRecord.decode("") +
                    items.get(position).getProductCode() + ApiFieldKeys.decode(""));
            holder.name.setText(items.get(position).getPrice());
        }
        return convertView;
    }

    private class AirportPinnedHolder {
        TextView name;
        TextView location;
    }
}
