/*
 * Binds a cart's GoodsData list to rows and keeps the database, the list and the screen in step
 * when a quantity changes. Each change is written through QRStoreDBUtil first, then to the
 * in-memory item; then the rows are redrawn and the owning screen is told through its handler.
 * Items are never removed here, so an item set to 0 stays on screen until the owner reloads the
 * list through setCartArrayList after message 300.
 */
package com.mivivel.PayByQR.QrStore.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.PayByQR.QrStore.model.GoodsData;
import com.mivivel.PayByQR.QrStore.utility.QRStoreDBUtil;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.utils.DIMOUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The goods rows of a cart. In edit mode each row has minus and plus buttons: a change is saved
 * and posts 301 (total changed) to the handler, or 300 (reload) when the item leaves the cart. A
 * tap on a row opens the item.
 */
public class CartItemAdapter extends BaseAdapter {

    private final Context context;
    private final Handler handler;
    /**
     * Shared with the caller rather than copied, so edits to qtyInCart change the caller's objects
     * too.
     */
    private ArrayList<GoodsData> goodsList;
    private boolean editMode;

    public CartItemAdapter(Context context, ArrayList<GoodsData> goodsList, Handler handler) {
        this.context = context;
        this.goodsList = goodsList;
        this.handler = handler;
    }

    /**
     * Redraws all rows, so every row shows or hides its buttons at once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isInEditMode() {
        return editMode;
    }

    public void setCartArrayList(ArrayList<GoodsData> goodsList) {
        this.goodsList = goodsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view and listener below is set again on each bind to match
        // the current item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dimo_item_store_cart, parent, false);
        }
        // The price shown is per piece: price minus discount, cut to an int, so 9999.9 minus 0
        // shows as 9999.
        final GoodsData goods = goodsList.get(position);
        Picasso.with(context).load(goods.image_url).placeholder(R.drawable.loyalty_list_no_image).error(R.drawable.loyalty_list_no_image)
                .into((ImageView) convertView.findViewById(R.id.item_cart_image));
        ((TextView) convertView.findViewById(R.id.item_cart_name)).setText(goods.goodsName);
        ((TextView) convertView.findViewById(R.id.item_cart_price)).setText(context.getString(R.string.text_detail_currency) + " "
                + DIMOUtils.formatAmount(Integer.toString((int) (goods.price - goods.discountAmount))));
        ((TextView) convertView.findViewById(R.id.item_cart_qty)).setText(Integer.toString(goods.qtyInCart));
        View minus = convertView.findViewById(R.id.item_cart_btn_minus);
        View plus = convertView.findViewById(R.id.item_cart_btn_plus);
        minus.setVisibility(editMode ? View.VISIBLE : View.GONE);
        plus.setVisibility(editMode ? View.VISIBLE : View.GONE);
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the item's current qtyInCart, so repeated taps step from the last saved
                // value; going from 1 to 0 deletes the row.
                changeQuantity(goods, goods.qtyInCart - 1);
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQuantity(goods, goods.qtyInCart + 1);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, StoreDetailActivity.class)
                        .putExtra("com.mivivel.PayByQR.intent.extra.goodsID", goods.goodsID)
                        .putExtra("com.mivivel.PayByQR.intent.extra.merchantid", goods.merchantCode));
            }
        });
        return convertView;
    }

    private void changeQuantity(GoodsData goods, int qty) {
        // The database is written before the list, so a reload after message 300 shows the stored
        // cart.
        QRStoreDBUtil.setQuantity(context, goods.goodsID, goods.merchantCode, qty);
        goods.qtyInCart = qty;
        notifyDataSetChanged();
        // A quantity of 0 or below gives 300, which matches the delete in setQuantity.
        handler.sendEmptyMessage(qty > 0 ? 301 : 300);
    }
}
