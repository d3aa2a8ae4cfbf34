/*
 * Renders raw JSONObject tickets into rows of the given layout, caching four views in a
 * TicketHolder. Each bind reads nested objects of the ticket for the logo URL, ship name, the two
 * ports and the price; AppUtils.formatPrice turns the price into text. The logo loads through the
 * shared ImageLoader.
 */
package com.prilarel.paytren.adapter;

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
import com.prilarel.paytren.model.FareFields;
import com.prilarel.paytren.model.FareStrings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's open ferry tickets (FerryEticketActivity): ship logo and name, ports and adult price, read as FerryAmountTicketActivity reads the same ticket. */
public class TicketAdapter extends ArrayAdapter<JSONObject> {
	int layoutId;

	public TicketAdapter(Context context, List<JSONObject> tickets, int layoutId) {
		super(context, layoutId, tickets);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A new row builds and tags its holder; a recycled row just reads it back.
		TicketHolder holder;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(layoutId, null);
			holder = new TicketHolder();
			holder.logoImage = (ImageView) v.findViewById(R.id.iv_logo);
			holder.nameText = (TextView) v.findViewById(R.id.tv_name);
			holder.portText = (TextView) v.findViewById(R.id.tv_port);
			holder.priceText = (TextView) v.findViewById(R.id.tv_price);
			v.setTag(holder);
		} else {
			holder = (TicketHolder) v.getTag();
		}

		JSONObject ticket = getItem(position);
		try {
			// The logo URL comes from a nested object of the ticket, and the image is loaded into
			// the view asynchronously.
			ImageLoader.getInstance().displayImage(ticket.getJSONObject(FareFields.decode("")).getString(FareStrings.decode("")), holder.logoImage);
			holder.nameText.setText(ticket.getJSONObject(FareFields.decode("")).getJSONObject(FareStrings.decode("")).getString(""));
			holder.portText.setText(ticket.getJSONObject(FareStrings.decode("")).getString(FareFields.decode("")) + FareStrings.decode("") + ticket.getJSONObject(FareFields.decode("")).getString(FareStrings.decode("")));
			// The price is read as an int, so a non-numeric value throws JSONException.
			holder.priceText.setText(AppUtils.formatPrice(ticket.getInt(FareFields.decode(""))));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

	private class TicketHolder {
		ImageView logoImage;
		TextView nameText, portText, priceText;
	}
}
