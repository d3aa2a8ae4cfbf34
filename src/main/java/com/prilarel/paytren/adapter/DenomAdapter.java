/*
 * Lists Product denominations with an icon chosen by product type, the denomination, and a price
 * that a stored preference can hide. sortByValue passes the numeric comparator to
 * ArrayAdapter.sort, which reorders the backing list and notifies attached views. The PrefsManager
 * built in the constructor is read again on every bind.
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
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.Product;
import com.prilarel.paytren.model.RuteModel;
import com.prilarel.paytren.model.Session;

import java.util.Comparator;
import java.util.List;

public class DenomAdapter extends ArrayAdapter<Product> {
    PrefsManager preferences;

    /**
     * Orders by denom parsed as an int, ascending: 5000 against 10000 returns -5000, so 5000 comes
     * first. A denom that is not a plain integer makes parseInt throw NumberFormatException during
     * the sort.
     */
    Comparator comparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            Product prod1 = (Product) o1;
            Product prod2 = (Product) o2;
            int n1 = Integer.parseInt(prod1.getDenom());
            int n2 = Integer.parseInt(prod2.getDenom());
            return n1-n2;
        }
    };

    public DenomAdapter(Context context, int textViewResourceId, List<Product> items) {
        super(context, textViewResourceId, items);
        preferences = new PrefsManager(context);
    }

    private class ViewHolder {
        ImageView iconView;
        TextView denomView;
        TextView priceView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        final Product item = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
                    (RuteModel.decode(""));
            convertView = inflater.inflate(R.layout.list_denom, null);

            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView)convertView.findViewById(R.id.iv_icon);
            viewHolder.denomView = (TextView)convertView.findViewById(R.id.tv_denom);
            viewHolder.priceView = (TextView)convertView.findViewById(R.id.tv_harga);


            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder)convertView.getTag();


        // Type "1" picks between two icons by whether the name contains a decoded substring. "2",
        // "3" and the empty string each have one icon, and any other type leaves the view's
        // current image in place.
        if (item.getType().equalsIgnoreCase("1")) {
            if (item.getName().contains(Session.decode(""))) {
                viewHolder.iconView.setImageResource(R.drawable.selector_tv);
            } else {
                viewHolder.iconView.setImageResource(R.drawable.selector_pulsa);
            }
        } else if (item.getType().equalsIgnoreCase("2")) {
            viewHolder.iconView.setImageResource(R.drawable.selector_game);
        } else if (item.getType().equalsIgnoreCase("3")) {
            viewHolder.iconView.setImageResource(R.drawable.selector_pln);
        } else if (item.getType().equalsIgnoreCase("")) {
            viewHolder.iconView.setImageResource(R.drawable.ic_prilarel_bot);
        }

        // A denom of "0" shows the lainnya string resource instead of a number.
        if (item.getDenom().equalsIgnoreCase("0")) {
            viewHolder.denomView.setText(getContext().getString(R.string.lainnya));
        } else {
            viewHolder.denomView.setText(item.getDenom());
        }

        viewHolder.priceView.setText(item.getPrice());

        // Visibility is set on both branches, so a recycled row never keeps the previous row's
        // choice.
        if (preferences.getString2("PREF_IDSOURCE").contentEquals(RuteModel.decode(""))) {
            viewHolder.priceView.setVisibility(View.GONE);
        } else {
            viewHolder.priceView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Uses the comparator above, including its ascending order and its failure on non-numeric
     * denoms.
     */
    public void sortByValue() {
        sort(comparator);
    }
}
