/*
 * Backs a list with one row per CartData entry, showing the merchant's image, name and the total
 * item quantity in that merchant's cart. Rows are reused through convertView, and each call to
 * getView refills the row's views from the entry at the given position.
 */
package com.mivivel.PayByQR.QrStore.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivivel.PayByQR.QrStore.model.CartData;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.view.DIMOTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MerchantAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CartData> cartList ;
	private Context context;
	
	public MerchantAdapter(Context ctx, ArrayList<CartData> carts) {
		// The list is kept by reference, so the adapter shows whatever the caller's list holds the
		// next time rows are drawn.
		cartList = carts;
		context = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return cartList.size();
	}

	@Override
	public Object getItem(int position) {
		return cartList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView merImg;
		DIMOTextView merName,merQty;

		// A row is inflated only when no recycled view is supplied; a reused row just gets its
		// image and text overwritten below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dimo_item_store_merchant, null);
		}

		merImg = (ImageView) convertView.findViewById(R.id.item_cart_merchant);
		merName = (DIMOTextView) convertView.findViewById(R.id.item_merchant_name);
		merQty = (DIMOTextView) convertView.findViewById(R.id.item_merchant_qty);

		CartData Mc = cartList.get(position);
		
		// The row shows the sum of qtyInCart over all items, e.g. items with quantities 2 and 3
		// display 5, and an empty carts list displays 0.
		int totalQty=0;
		//count qty in cart 
		for(int i=0 ; i<Mc.carts.size(); i++){
			totalQty += Mc.carts.get(i).qtyInCart;
		}

		// The same drawable is used while the image loads and when loading fails.
		Picasso.with(context).load(Mc.merchantImage).placeholder(R.drawable.loyalty_list_no_image).error(R.drawable.loyalty_list_no_image).into(merImg);
		merName.setText(Mc.merchantName);
		// The total is passed as a string argument into the formatted string resource.
		merQty.setText(context.getString(R.string.tx_store_item_per_merchant,String.valueOf(totalQty)));
		
		return convertView;
	}

}
