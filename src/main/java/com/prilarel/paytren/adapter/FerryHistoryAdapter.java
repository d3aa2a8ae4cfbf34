/*
 * Fills each row of a ferry order history list from one JSON order object, reusing row views
 * through a holder kept in each view's tag. getView inflates the layout only when no recycled view
 * is passed in, then sets the operator logo and name, the port pair, the order fields, a date and
 * time split from one string, a coloured status label and an optional claim section. Any
 * JSONException stops the filling partway and is only printed, so such a row can show a mix of new
 * values and values left from the item the view showed before.
 */
package com.prilarel.paytren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.KeyValue;
import com.prilarel.paytren.model.LicenseInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FerryHistoryAdapter extends ArrayAdapter<JSONObject>{
	public FerryHistoryAdapter(Context context, int resid, List<JSONObject> items){
		super(context,resid,items);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View v, ViewGroup parent){
		FerryHistoryHolder holder;
		// A null view means a new row, so its child views are looked up once and cached; otherwise
		// the holder stored on an earlier call is reused, which relies on every recycled view
		// having come from this adapter.
		if(v==null){
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(LicenseInfo.decode(""));
			// The layout is inflated with no parent, so layout params on the XML root are dropped;
			// the lint warning is silenced on the method for this reason.
			v = vi.inflate(R.layout.list_history_ferry, null);
			
			holder = new FerryHistoryHolder();
			holder.nameText = (TextView) v.findViewById(R.id.tv_name);
			holder.logoImage = (ImageView) v.findViewById(R.id.iv_logo);
			holder.portText = (TextView) v.findViewById(R.id.tv_port);
			holder.orderIdText = (TextView) v.findViewById(R.id.tv_orderid);
			holder.dateText = (TextView) v.findViewById(R.id.tv_tanggal);
			holder.timeText = (TextView) v.findViewById(R.id.tv_time);
			holder.statusText = (TextView) v.findViewById(R.id.tv_status);
			holder.orderTypeText = (TextView) v.findViewById(R.id.tv_ordertype);
			holder.claimText = (TextView) v.findViewById(R.id.tv_claim);
			holder.claimLayout = (LinearLayout) v.findViewById(R.id.ll_claim);
			
			v.setTag(holder);
		}else{
			holder = (FerryHistoryHolder)v.getTag();
		}
				
		// Despite its name, this is the order record for the row at this position.
		final JSONObject city = getItem(position);
		
		try {
			// The logo URL sits two objects deep; ImageLoader loads it into the recycled ImageView
			// without blocking this call.
			ImageLoader.getInstance().displayImage(city.getJSONObject(KeyValue.decode("")).getJSONObject(LicenseInfo.decode("")).getString(KeyValue.decode("")), holder.logoImage);
			holder.nameText.setText(city.getJSONObject(LicenseInfo.decode("")).getJSONObject(KeyValue.decode("")).getJSONObject(LicenseInfo.decode("")).getString(""));

			holder.portText.setText(city.getString(KeyValue.decode("")) + LicenseInfo.decode("") + city.getString(KeyValue.decode("")));
			holder.orderTypeText.setText(city.getString(LicenseInfo.decode("")));
			holder.orderIdText.setText(city.getString(KeyValue.decode("")));
			// Date and time come from the same field split on the same separator, index 0 for the
			// date and index 1 for the time; a value without the separator makes index 1 throw
			// ArrayIndexOutOfBoundsException, which the JSONException handler does not catch.
			holder.dateText.setText(city.getString(LicenseInfo.decode("")).split(KeyValue.decode(""))[0]);
			holder.timeText.setText(city.getString(LicenseInfo.decode("")).split(KeyValue.decode(""))[1]);

	        // Only codes 0 to 4 set a label and colour; any other code leaves the text and colour
	        // from the row this view last showed.
	        int status = city.getInt(LicenseInfo.decode(""));
	        if(status==0){
	        	holder.statusText.setText(KeyValue.decode(""));
	        	holder.statusText.setTextColor(Color.MAGENTA);
	        }else if(status == 1){
	        	holder.statusText.setText(LicenseInfo.decode(""));
	        	holder.statusText.setTextColor(Color.CYAN);
	        }else if(status == 2){
	        	holder.statusText.setText(KeyValue.decode(""));
	        	holder.statusText.setTextColor(Color.BLUE);
	        }else if(status == 3){
	        	holder.statusText.setText(LicenseInfo.decode(""));
	        	holder.statusText.setTextColor(Color.GREEN);
	        }else if(status == 4){
	        	holder.statusText.setText(KeyValue.decode(""));
	        	holder.statusText.setTextColor(Color.RED);
	        }

	        // The claim section is shown only when this field matches, ignoring case; otherwise it
	        // is hidden so a recycled row does not keep it.
	        if(city.getString(LicenseInfo.decode("")).equalsIgnoreCase(KeyValue.decode(""))){
	        	holder.claimLayout.setVisibility(View.VISIBLE);
	        	// Only the first element of the array is read; an empty array makes
	        	// getJSONObject(0) throw JSONException, which skips the claim text.
	        	if(city.getJSONArray(LicenseInfo.decode("")).getJSONObject(0).getString(KeyValue.decode("")).equalsIgnoreCase("")){
	        		holder.claimText.setText(LicenseInfo.decode(""));
	        		holder.claimText.setTextColor(Color.RED);
	        	}else{
	        		holder.claimText.setText(KeyValue.decode(""));
	        		holder.claimText.setTextColor(Color.GREEN);
	        	}
	        }else{
	        	holder.claimLayout.setVisibility(View.GONE);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return v;
	}
	
	/**
	 * Holds the child views of one inflated row so they are not searched for again on reuse.
	 */
	private class FerryHistoryHolder{
		TextView nameText, portText, orderIdText, dateText, timeText, statusText, orderTypeText, claimText;
		ImageView logoImage;
		LinearLayout claimLayout;
	}
}
