/*
 * Shows merchant categories as a tappable filter list, where each row shows the category's
 * mccDescription and a check mark when its isSelected flag is set. The adapter never changes
 * selection itself. A tap only sends the row's current position and the category filter type to
 * the Handler. A new check mark therefore appears only after the owner updates the flags and
 * passes the list back through setCategoryData, which rebinds every row.
 */
package com.mivivel.PayByQR.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.activity.MerchantFragment;
import com.mivivel.PayByQR.model.MerchantCategoryResponse;

import java.util.ArrayList;

public class ChooseFilterCategoryAdapter extends RecyclerView.Adapter<ChooseFilterCategoryAdapter.ViewHolder> {

    /**
     * Caches the row's views once at creation so binding doesn't repeat the findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mContainer;
        public TextView txtLabel;
        public ImageView imgCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView;

            imgCheck = (ImageView) itemView.findViewById(R.id.item_filter_choose_check);
            txtLabel = (TextView) itemView.findViewById(R.id.item_filter_choose_text);
        }

    }
    private Context context;
    private ArrayList<MerchantCategoryResponse> categories;
    private Handler handler;

    public ChooseFilterCategoryAdapter(Context context, ArrayList<MerchantCategoryResponse> categories, Handler handler) {
        this.context = context;
        this.categories = categories;
        this.handler = handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dimo_item_filter_choose, viewGroup, false);
        ViewHolder holder = new ViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        final MerchantCategoryResponse category = categories.get(i);
        holder.txtLabel.setText(category.mccDescription);

        // Both branches set visibility because holders are recycled and would otherwise keep the
        // previous row's check mark.
        if(category.isSelected) {
            holder.imgCheck.setVisibility(View.VISIBLE);
        } else {
            holder.imgCheck.setVisibility(View.GONE);
        }

        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing when no Handler was given.
                if(handler != null){
                    Message msg = handler.obtainMessage(300);
                    // The position is read at tap time rather than captured at bind time, so it
                    // stays correct after inserts or moves. It can be RecyclerView.NO_POSITION
                    // (-1) while the row is being removed.
                    msg.getData().putInt("com.mivivel.PayByQR.intent.extra.filterPosition", holder.getAdapterPosition());
                    msg.getData().putInt("com.mivivel.PayByQR.intent.extra.filterType", MerchantFragment.FILTER_TYPE_CATEGORY);
                    handler.sendMessage(msg);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Keeps the given list reference rather than copying it, then redraws all rows.
     */
    public void setCategoryData(ArrayList<MerchantCategoryResponse> categories){
        this.categories = categories;
        notifyDataSetChanged();
    }

}
