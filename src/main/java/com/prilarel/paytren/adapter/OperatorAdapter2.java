/*
 * Lists mobile operators as rows of icon and name, used for both the closed view and the
 * drop-down, and lets a typed query narrow the list. The full list is kept in source and a working
 * copy in filtered. getCount, getItem and bindView all read filtered, so positions refer to the
 * current filter result. filter rebuilds filtered from source and notifies the view.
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
import com.prilarel.paytren.model.ContextKeys;
import com.prilarel.paytren.model.Product;
import com.prilarel.paytren.model.ProductQuantity;

import java.util.ArrayList;
import java.util.List;

public class OperatorAdapter2 extends ArrayAdapter<Product> {
    /**
     * Starts as a copy of every product and is rebuilt entirely by filter.
     */
    private List<com.prilarel.paytren.model.Product> filtered = new ArrayList();
    private List<Product> source;

    public OperatorAdapter2(Context context, int layoutId, List<Product> products) {
        super(context, layoutId, products);
        this.source = products;
        this.filtered.addAll(this.source);
    }

    public View bindView(int pos, View convertView, ViewGroup parent) {
        OperatorAdapter2.ViewHolder holder;
        Product operator = (Product)this.filtered.get(pos);
        int id;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(ContextKeys.decode(""));
            convertView = inflater.inflate(R.layout.list_operator, (ViewGroup)null);
            holder = new OperatorAdapter2.ViewHolder();
            holder.iconView = (ImageView)convertView.findViewById(R.id.iv_icon);
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
            holder.badgeView = (TextView)convertView.findViewById(R.id.tv_baru);
            convertView.setTag(holder);
        }

        // The holder is always read back from the tag, which holds a ViewHolder on both new and
        // recycled rows.
        holder = (OperatorAdapter2.ViewHolder)convertView.getTag();

        // The icon is first looked up by resource name. Names matching the first marker use a
        // fixed name. Other names are lower-cased, have a marker removed and two patterns
        // replaced. The result is resolved as a resource of the decoded type in this package, and
        // the lookup gives 0 when nothing matches.
        id = this.getContext().getResources().getIdentifier(operator.getName().contains(ProductQuantity.decode("")) ? ContextKeys.decode("") : operator.getName()
                .toLowerCase()
                .replace(ProductQuantity.decode(""), "")
                .replaceAll(ContextKeys.decode(""), ProductQuantity.decode(""))
                .replaceAll(ContextKeys.decode(""), ProductQuantity.decode("")),
                ContextKeys.decode(""),
                this.getContext().getPackageName());

        // Some operators use a fixed bundled icon instead of the looked-up one
        if(operator.getName().contains(ProductQuantity.decode("")))
            id=R.drawable.indosat;
        else if(operator.getName().contains(ContextKeys.decode("")))
            id=R.drawable.telkomsel;
        else if(operator.getName().contains(ProductQuantity.decode("")))
            id=R.drawable.three;
        else if(operator.getName().contains(ContextKeys.decode("")))
            id=R.drawable.xl_ind;

        holder.iconView.setImageResource(id);
        holder.titleView.setText(operator.getName());
        return convertView;
    }

    /**
     * Keeps a product only if its name is at least as long as the query and contains the query
     * upper-cased, so the name side is case-sensitive: "tel" matches "TELKOMSEL" but not
     * "Telkomsel". An empty query keeps every product.
     */
    public void filter(String charText) {
        this.filtered.clear();

        for(int i = 0; i < this.source.size(); ++i) {
            if(charText.length() <= ((Product)this.source.get(i)).getName().length() && ((Product)this.source.get(i))
                    .getName().contains(charText.toUpperCase())) {
                this.filtered.add(this.source.get(i));
            }
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.filtered.size();
    }

    /**
     * Overridden so that positions index filtered rather than the list ArrayAdapter was built
     * with.
     */
    @Override
    public Product getItem(int pos) {
        return (Product)this.filtered.get(pos);
    }

    @Override
    public View getDropDownView(int pos, View convertView, ViewGroup parent) {
        return this.bindView(pos, convertView, parent);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        return this.bindView(pos, convertView, parent);
    }

    private class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView badgeView;

        private ViewHolder() {
        }
    }
}
