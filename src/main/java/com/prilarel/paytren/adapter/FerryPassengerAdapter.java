/*
 * Renders the passenger slots of a ferry booking, one JSON object per row, reusing row views
 * through a holder kept in each view's tag. A row is either an unfilled slot showing a formatted
 * prompt or a filled slot showing a name line, chosen by whether one field is empty. Both branches
 * set the visibility of all three toggled views, so a recycled row never keeps the other state's
 * layout.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.Attribute;
import com.prilarel.paytren.model.TitledCodeRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FerryPassengerAdapter extends ArrayAdapter<JSONObject>{
	public FerryPassengerAdapter(Context context, int resid, List<JSONObject> items){
		super(context,resid,items);
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup parent){
		FerryPassengerHolder holder;

		if(v==null){
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Attribute.decode(""));
			v = vi.inflate(R.layout.list_fill_ferry_passenger, null);
			
			holder = new FerryPassengerHolder();
			holder.fillText = (TextView) v.findViewById(R.id.tv_fill);
			holder.fillLayout = (RelativeLayout) v.findViewById(R.id.rl_fill);
			holder.nameText = (TextView) v.findViewById(R.id.tv_name);
			holder.passengerLayout = (RelativeLayout)v.findViewById(R.id.rl_passenger);
			
			v.setTag(holder);
		}else{
			holder = (FerryPassengerHolder)v.getTag();
		}
		
		final JSONObject city = getItem(position);
		try {
			// An empty value in this field marks the slot as not yet filled in.
			if(city.getString(TitledCodeRecord.decode("")).isEmpty()){
				holder.passengerLayout.setVisibility(View.GONE);
				holder.fillText.setVisibility(View.VISIBLE);
				holder.fillLayout.setVisibility(View.VISIBLE);
				// The fill_in_x_passenger string resource is used as a format pattern, and one
				// field of the item is inserted into it.
				holder.fillText.setText(String.format(getContext().getString(R.string.fill_in_x_passenger), city.getString(Attribute.decode(""))));
			}else{
				holder.passengerLayout.setVisibility(View.VISIBLE);
				holder.fillText.setVisibility(View.GONE);
				holder.fillLayout.setVisibility(View.GONE);
				// The name line joins three fields of the item, each followed by a separator
				// string.
				holder.nameText.setText(city.getString(TitledCodeRecord.decode("")) + Attribute.decode("") + city.getString(TitledCodeRecord.decode("")) + Attribute.decode("") + city.getString(TitledCodeRecord.decode("")) + Attribute.decode(""));
			}
		} catch (JSONException e) {
			// A missing key stops the row midway, leaving the visibility set earlier in this
			// branch in place.
			e.printStackTrace();
		}
		
		return v;
	}
	
	private class FerryPassengerHolder{
		TextView fillText, nameText;
		RelativeLayout fillLayout, passengerLayout;
	}
}
