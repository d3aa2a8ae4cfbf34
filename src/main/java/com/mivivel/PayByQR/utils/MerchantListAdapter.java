/*
 * RecyclerView adapter for the merchant list. It binds each merchant into the row layout it shares
 * with PromoListAdapter. It holds the caller's list itself, so insertItem adds to that same list,
 * and the view is told about only the new rows.
 */
package com.mivivel.PayByQR.utils;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.model.MerchantListResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/** Merchant rows: logo, store name, address and, when known, the distance. */
public class MerchantListAdapter extends RecyclerView.Adapter<MerchantListAdapter.ViewHolder> {

    /**
     * Uses the promo row layout. The "expired" view shows the address, and the promo label view is
     * hidden once per created row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, address, distance;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_promo_image);
            title = (TextView) itemView.findViewById(R.id.item_promo_title);
            address = (TextView) itemView.findViewById(R.id.item_promo_expired);
            distance = (TextView) itemView.findViewById(R.id.item_promo_distance);
            // Hidden once when the holder is built; recycled rows keep it hidden.
            itemView.findViewById(R.id.item_promo_label).setVisibility(View.GONE);
        }
    }

    private final Activity activity;
    private final ArrayList<MerchantListResponse> merchants;

    public MerchantListAdapter(Activity activity, ArrayList<MerchantListResponse> merchants) {
        this.activity = activity;
        this.merchants = merchants;
    }

    /** Adds the next page of merchants at the end. */
    public void insertItem(ArrayList<MerchantListResponse> items) {
        // Taken before addAll, so it is the new rows' first position. With 20 rows and 10 new
        // ones, positions 20 to 29 are announced.
        int start = merchants.size();
        // The caller's list grows too, since the adapter keeps that same object.
        merchants.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dimo_item_list_merchant, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MerchantListResponse merchant = merchants.get(position);
        holder.title.setText(merchant.storeName);
        holder.address.setText(merchant.address);
        if (merchant.logo == null) {
            // No logo address gives the merchant placeholder. A logo that fails to load shows
            // no_image, and loyalty_list_no_image is shown while it loads.
            holder.image.setImageResource(R.drawable.ic_merchant_placeholder);
        } else {
            Picasso.with(activity).load(merchant.logo).placeholder(R.drawable.loyalty_list_no_image).error(R.drawable.no_image).into(holder.image);
        }
        // The cast truncates, so 850.9 shows as "850 m". At 1000 or more it switches to km with
        // one decimal: 1240 gives "1.2 km".
        int metres = (int) merchant.distance;
        // ENGLISH keeps the decimal point a '.' on every device.
        holder.distance.setText(metres < 1000 ? metres + " m" : String.format(Locale.ENGLISH, "%.1f km", metres / 1000f));
        // Zero or a negative distance hides the view, so an unknown distance shows nothing.
        holder.distance.setVisibility(merchant.distance > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return merchants.size();
    }
}
