/*
 * Shows a flight route list grouped under pinned section headers. Each route row shows origin,
 * destination, and destination city and country; each header shows a category's route text. The
 * constructor walks the routes once and inserts a header item before every change of category.
 * getItemViewType returns each item's section value, so PinnedSectionListView pins the type-1
 * headers. Because ArrayAdapter inserts into the list it was given, routes and the adapter's data
 * are the same growing list.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.PinnedSectionListView;
import com.prilarel.paytren.model.BankKeys;
import com.prilarel.paytren.model.CustomerOrder;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.RuteModel;

import java.util.Comparator;
import java.util.List;

public class RouteAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;
    private List<RuteModel> routes;
    private int layoutId;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context
                    .getSystemService(CustomerOrder.decode(""));
            convertView = inflater.inflate(R.layout.list_rute, null);
            holder = new ViewHolder();

            holder.fromView = (TextView)convertView.findViewById(R.id.tv_from);
            holder.toView = (TextView)convertView.findViewById(R.id.tv_to);
            holder.routeLayout=(LinearLayout)convertView.findViewById(R.id.ll_route);
            holder.sectionView=(TextView)convertView.findViewById(R.id.tv_section);
            holder.countryView=(TextView)convertView.findViewById(R.id.tv_country);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // A section value of 1 marks a header, which shows only the header text and hides the
        // route block; any other value shows the route block. Both visibilities are set every
        // time, so a row never shows both parts.
        if(routes.get(position).getSection() == 1){
            holder.sectionView.setText(routes.get(position).getRutes());
            holder.sectionView.setVisibility(View.VISIBLE);
            holder.routeLayout.setVisibility(View.GONE);
        }else{
            holder.routeLayout.setVisibility(View.VISIBLE);
            holder.sectionView.setVisibility(View.GONE);
            holder.fromView.setText(routes.get(position).getPort_from());
            holder.toView.setText(routes.get(position).getPort_to());
            holder.countryView.setText(routes.get(position).getCity_to()+ BankKeys.decode("")+routes.get(position).getCountry_to());
        }

        return convertView;
    }

    /**
     * layoutId goes to ArrayAdapter and is stored, while getView inflates list_rute.
     */
    public RouteAdapter(Context context, List<RuteModel> routes, int layoutId) {
        super(context,  layoutId, routes);
        this.context = context;
        this.routes = routes;
        this.layoutId=layoutId;

        // Insert a section header before each new category
        for (int i=0; i<routes.size(); i++){
            // Each insert shifts the current route down one place. The next pass therefore sees
            // the same route again, now matching lastCategoryId, and moves on. For categories 1,
            // 1, 2 the list becomes header, route, route, header, route.
            RuteModel item = routes.get(i);
            if (lastCategoryId != item.getCategoryId()){
                lastCategoryId = item.getCategoryId();
                RuteModel sectionItem = new RuteModel();
                sectionItem.setRutes(item.getRutes());
                sectionItem.setSection(1);
                sectionItem.setInternational(item.getInternational());
                insertSection(sectionItem, i);
            }
        }
    }

    /**
     * Field initialisers run before the constructor body, so the first route always starts a
     * section unless its category id is -1.
     */
    int lastCategoryId = -1;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Values must stay within 0 and 1 to fit the two view types declared above.
        return routes.get(position).getSection();
    }

    @Override
    public void insert(Object object, int i) {
        RuteModel item = (RuteModel) object;
        insertSection(item,i);
    }

    public void insertSection(RuteModel item, int i){
        super.insert(item, i);
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        if (viewType==1){
            return true;
        }
        return false;
    }

    private class ViewHolder {
        TextView fromView, toView,sectionView,countryView;
        LinearLayout routeLayout;
    }

    /**
     * Orders ProductQuantity values by ascending quantity: quantities 5 and 3 give 2, which places
     * 3 first.
     */
    Comparator comparator = new Comparator(){
        public int compare(Object o1, Object o2) {
            ProductQuantity p1 = (ProductQuantity) o1;
            ProductQuantity p2 = (ProductQuantity) o2;
            return p1.getQuantity() - p2.getQuantity();
        }
    };
}
