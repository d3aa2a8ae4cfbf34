/*
 * Shows one row per passenger, with an HTML-formatted summary and an action button whose label,
 * icon and content depend on mode. Mode 0 shows a refund button and the passenger's ID number. Any
 * other mode shows an upload button with a camera icon and the passenger's photo path instead. A
 * click passes the row's passenger and the current mode to the RefundListener given at
 * construction. setMode does not notify the list, so a new mode appears only on rows bound
 * afterwards.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.BookingKeys;
import com.prilarel.paytren.model.Passenger;
import com.prilarel.paytren.model.Product;

import java.util.ArrayList;

public class PassengerRefundAdapter extends BaseAdapter {

	/**
	 * Receives clicks on a row's action button. The adapter passes the current mode as the second
	 * argument.
	 */
	public interface RefundListener {
		public void onRefundAction(Passenger passenger, int position);
	}

	Context context;
	ArrayList<Passenger> passengers;
	int mode;
	RefundListener listener;

	public PassengerRefundAdapter(Context context,
			ArrayList<Passenger> passengers, int mode, RefundListener listener) {
		super();
		this.context = context;
		this.passengers = passengers;
		this.mode = mode;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Product.decode(""));
		// Each call inflates a new row and ignores convertView, so row views are never reused. The
		// holder is stored in the tag and read straight back.
		View view = inflator.inflate(R.layout.list_passenger_refund, null);
		PassengerViewHolder holder = new PassengerViewHolder();
		holder.text = (TextView) view.findViewById(R.id.tv_penumpang);
		holder.actionButton = (Button) view.findViewById(R.id.btn_action);
		view.setTag(holder);

		holder = (PassengerViewHolder) view.getTag();

		if (mode == 0) {
			holder.actionButton.setText(context.getString(R.string.refund));
			holder.actionButton.setCompoundDrawables(null, null, null, null);

			// The row number is position + 1, so the first passenger is shown as 1. Html.fromHtml
			// parses the whole concatenated string, including the decoded pieces and the passenger
			// fields.
			holder.text
					.setText(Html
							.fromHtml((BookingKeys.decode("")
									+ context.getString(R.string.penumpang_text)
									+ Product.decode("") + String
										.valueOf((position + 1))
									+ BookingKeys.decode(""))
									+ context.getString(R.string.nama)
									+ Product.decode("")
									+ passengers.get(position).getName()
									+ passengers.get(position).getBirthDate()
									+ passengers.get(position).getNationality()
									+ BookingKeys.decode("")
									+ passengers.get(position).getIdNumber()
									+ Product.decode("")
									+ context.getString(R.string.hp)
									+ passengers.get(position).getPhone()));
		} else {
			holder.actionButton.setText(context.getString(R.string.upload_id));
			// Places the camera drawable on the right side only. Mode 0 passes null for all four
			// sides.
			holder.actionButton.setCompoundDrawables(null, null, context
					.getResources().getDrawable(R.drawable.ic_action_camera),
					null);
			// Uses the same layout as mode 0, but the photo path takes the place of the ID number.
			holder.text
					.setText(Html
							.fromHtml((BookingKeys.decode("")
									+ context.getString(R.string.penumpang_text)
									+ Product.decode("") + String
										.valueOf((position + 1))
									+ BookingKeys.decode(""))
									+ context.getString(R.string.nama)
									+ Product.decode("")
									+ passengers.get(position).getName()
									+ passengers.get(position).getBirthDate()
									+ passengers.get(position).getNationality()
									+ BookingKeys.decode("")
									+ passengers.get(position).getPhotoPath()
									+ Product.decode("")
									+ context.getString(R.string.hp)
									+ passengers.get(position).getPhone()));
		}

		// The final position is captured when the row is bound, but mode is read from the field at
		// click time, so a setMode call before the click changes the value reported.
		holder.actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				listener.onRefundAction(passengers.get(position), mode);

			}
		});

		return view;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public Object getItem(int position) {
		return passengers.get(position);
	}

	@Override
	public int getCount() {
		return passengers.size();
	}

	/**
	 * Item IDs are simply positions, so they do not stay stable when the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	private class PassengerViewHolder {
		TextView text;
		Button actionButton;

	}

}
