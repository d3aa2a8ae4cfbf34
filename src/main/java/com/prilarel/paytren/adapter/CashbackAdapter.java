/*
 * Renders each CashbackItem as one list row showing its date, product, nominal amount and
 * generation, with the product, nominal and generation values each behind a decoded label.
 * ArrayAdapter supplies the items and the count, and getView only builds and fills rows, reusing
 * recycled views through a holder kept in the view tag.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.BookingExtras;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.Product2;

import java.util.List;

public class CashbackAdapter extends ArrayAdapter<CashbackItem>{
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its four text views are looked up once. A recycled row reuses
        // the holder stored in its tag, so every row's tag must hold a ViewHolder.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Product2.decode(""));
            convertView = inflater.inflate(R.layout.list_cashback, null);
            holder = new ViewHolder();
            holder.tanggalView = (TextView) convertView.findViewById(R.id.tv_tanggal);
            holder.generasiView = (TextView) convertView.findViewById(R.id.tv_generasi);
            holder.nominalView = (TextView) convertView.findViewById(R.id.tv_nominal);
            holder.produkView = (TextView) convertView.findViewById(R.id.tv_produk);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // The position indexes the list passed to the constructor, which ArrayAdapter holds.
        CashbackItem item = getItem(position);
        holder.tanggalView.setText(item.getDate());
        holder.produkView.setText(BookingExtras.decode("") + item.getProduct());
        holder.nominalView.setText(Product2.decode("")+item.getNominal());
        holder.generasiView.setText(BookingExtras.decode("") + item.getGeneration());
        return convertView;
    }

    /**
     * layoutId only reaches ArrayAdapter; getView inflates list_cashback itself.
     */
    public CashbackAdapter(final Context context, final int layoutId,final List<CashbackItem> history) {
        super(context, layoutId, history);
    }

    private class ViewHolder {
        TextView tanggalView, produkView, nominalView, generasiView;
    }
}
