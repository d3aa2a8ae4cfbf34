/*
 * Fills rows of a ferry schedule list from JSON objects, reusing row views through a holder kept
 * in each view's tag. Two settings fixed at construction steer every row: category chooses which
 * pair of keys gives the departure and arrival port codes, and showDiscount allows a discounted
 * price to replace the normal one. Each row also gets the operator logo and name, departure,
 * arrival and duration text, a tax status and a flag that is shown or hidden by one field.
 */
package com.prilarel.paytren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.Product;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FerryScheduleAdapter extends ArrayAdapter<JSONObject>{
	boolean showDiscount = false;
	String category = "";
	/**
	 * category must not be null, since getView calls equalsIgnoreCase on it for every row.
	 */
	public FerryScheduleAdapter(Context context, int resid, List<JSONObject> items, String category, boolean showDiscount){
		super(context,resid,items);
		this.showDiscount = showDiscount;
		this.category = category;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View v, ViewGroup parent){
		FerryScheduleHolder holder;
		if(v==null){
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Product.decode(""));
			v = vi.inflate(R.layout.list_ferry_schedule, null);
			
			holder = new FerryScheduleHolder();
			holder.nameText = (TextView) v.findViewById(R.id.tv_name);
			holder.logoImage = (ImageView) v.findViewById(R.id.iv_logo);
			holder.priceText = (TextView) v.findViewById(R.id.tv_price);
			holder.taxStatusText = (TextView) v.findViewById(R.id.tv_taxstatus);
			holder.durationText = (TextView) v.findViewById(R.id.tv_duration);
			holder.arrivalTimeText = (TextView) v.findViewById(R.id.tv_arrivaltime);
			holder.departTimeText = (TextView) v.findViewById(R.id.tv_departtime);
			holder.portToCodeText = (TextView) v.findViewById(R.id.tv_port_to_code);
			holder.portFromCodeText = (TextView) v.findViewById(R.id.tv_port_from_code);
			holder.fullText = (TextView) v.findViewById(R.id.tv_full);
			
			v.setTag(holder);
		}else{
			holder = (FerryScheduleHolder)v.getTag();
		}
		
		final JSONObject city = getItem(position);
		
		try {
			ImageLoader.getInstance().displayImage(city.getJSONObject(ItemRecord.decode("")).getString(Product.decode("")), holder.logoImage);
			holder.nameText.setText(city.getJSONObject(ItemRecord.decode("")).getJSONObject(Product.decode("")).getString(""));

			// Both branches read from the same nested object; only the keys used for the from and
			// to codes differ with the category.
			if(category.equalsIgnoreCase(ItemRecord.decode(""))){
				holder.portFromCodeText.setText(city.getJSONObject(Product.decode("")).getString(ItemRecord.decode("")));
				holder.portToCodeText.setText(city.getJSONObject(Product.decode("")).getString(ItemRecord.decode("")));
			}else{
				holder.portFromCodeText.setText(city.getJSONObject(Product.decode("")).getString(ItemRecord.decode("")));
				holder.portToCodeText.setText(city.getJSONObject(Product.decode("")).getString(ItemRecord.decode("")));
			}
			
			holder.departTimeText.setText(city.getString(Product.decode("")));
			holder.arrivalTimeText.setText(city.getString(ItemRecord.decode("")));
			holder.durationText.setText(city.getString(Product.decode("")));
			
			// The && short-circuits, so when showDiscount is false the discount field is never
			// read and its absence cannot throw. With showDiscount true and that field at 0, the
			// normal price is shown as well.
			if(showDiscount&&city.getInt(ItemRecord.decode(""))!=0){
				holder.priceText.setText(AppUtils.formatPrice(city.getInt(Product.decode(""))));
			}else{
				holder.priceText.setText(AppUtils.formatPrice(city.getInt(ItemRecord.decode(""))));
			}
			holder.taxStatusText.setText(city.getString(Product.decode("")));
			
			// Visibility is set in both branches so a recycled row does not keep the previous
			// item's state.
			if(city.getString(ItemRecord.decode("")).equalsIgnoreCase("")){
	        	holder.fullText.setVisibility(View.GONE);
	        }else{
	        	holder.fullText.setVisibility(View.VISIBLE);
	        }
		} catch (JSONException e) {
			// A JSONException stops the row midway, leaving the remaining views with the previous
			// item's values.
			e.printStackTrace();
		}
		
		return v;
	}
	
	private class FerryScheduleHolder{
		TextView nameText, portToCodeText, portFromCodeText, durationText, arrivalTimeText, departTimeText, priceText, taxStatusText, fullText;
		ImageView logoImage;
	}
}
