/*
 * RecyclerView adapter for the loyalty program list. It binds each program into the shared row
 * layout, decodes the logo from its byte numbers on every bind, and on a tap opens
 * PromoDetailActivity with the program's own JSON text. The list belongs to the caller and is
 * read, never changed.
 */
package com.mivivel.PayByQR.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.activity.PromoDetailActivity;
import com.mivivel.PayByQR.model.LoyaltyListResponse;

import java.util.ArrayList;

/** Loyalty program rows: logo, kind (discount or points), name and period; a tap opens the program. */
public class PromoListAdapter extends RecyclerView.Adapter<PromoListAdapter.ViewHolder> {

    /**
     * Uses the same row layout as MerchantListAdapter. Here the "expired" view shows the period,
     * and the distance view is left as the layout sets it.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label, title, period;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_promo_image);
            label = (TextView) itemView.findViewById(R.id.item_promo_label);
            title = (TextView) itemView.findViewById(R.id.item_promo_title);
            period = (TextView) itemView.findViewById(R.id.item_promo_expired);
        }
    }

    private final Activity activity;
    private final ArrayList<LoyaltyListResponse> promos;

    public PromoListAdapter(Activity activity, ArrayList<LoyaltyListResponse> promos) {
        this.activity = activity;
        this.promos = promos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same layout as the merchant rows, so the views looked up in ViewHolder must exist in
        // it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dimo_item_list_merchant, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LoyaltyListResponse promo = promos.get(position);
        holder.title.setText(promo.label);
        // Both ends are shown as days, for example "01 Aug 2017 - 31 Aug 2017", using the device's
        // time zone.
        holder.period.setText(DIMOUtils.getDateFromMillisecond(promo.startDate) + " - " + DIMOUtils.getDateFromMillisecond(promo.endDate));
        // A discount program with discountAmount 15 shows the discount text followed by "15%";
        // every other type shows the points label.
        holder.label.setText("PERMANENT_PERCENTAGE_DISCOUNT".equals(promo.loyaltyProgramType)
                ? activity.getString(R.string.text_discount) + " " + promo.discountAmount + "%" : activity.getString(R.string.text_point_label));
        // The logo is decoded on the main thread each time the row is bound, including after it
        // scrolls back into view.
        Bitmap logo = DIMOUtils.decodeLogo(promo.logo);
        if (logo == null) {
            // No logo, or bytes that are not an image, shows the promo placeholder.
            holder.image.setImageResource(R.drawable.ic_promo_placeholder);
        } else {
            holder.image.setImageBitmap(logo);
        }
        // The listener is replaced on every bind and captures this row's promo, so a recycled row
        // opens the program it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, PromoDetailActivity.class)
                        .putExtra("com.mivivel.PayByQR.intent.extra.fidelitizJSON", promo.rawJSON));
            }
        });
    }

    @Override
    public int getItemCount() {
        return promos.size();
    }
}
