/*
 * Renders driver records held as JSONObjects into list_drivers rows, reusing each inflated row
 * through a holder kept in its tag. getView reads the record's fields by decoded keys. It wires
 * call and message buttons that start an Intent built from the record, and then branches on one
 * field. When that field is non-empty, the row shows a status label, whose text and color come
 * from a cascade of string matches, and a formatted commission, and it hides both buttons. When
 * the field is empty, the row shows the buttons instead; any JSONException ends binding for that
 * row and is only printed.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.gcm.StringXorDecoder;
import com.prilarel.paytren.model.BalanceKeys;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.StatusRecord;
import com.prilarel.paytren.model.TextUnscrambler;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Caches the row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	private class DriverViewHolder {
		TextView tvName;
		TextView tvPhone;
		TextView tvDate;
		TextView tvDriverType;
		TextView tvStatus;
		TextView tvCommission;
		ImageButton btnCall;
		ImageButton btnMessage;
	}

	public DriverAdapter(Context context, int resource, List<JSONObject> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DriverViewHolder viewHolder = null;

		// A null convertView means no row is free for reuse, so one is inflated and its views are
		// looked up; otherwise the recycled row's holder is used as it is.
		if (convertView == null) {
			// The returned service is cast to LayoutInflater, so the decoded key must name the
			// inflater service or the cast fails.
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(BankItem.decode(""));
			convertView = inflater.inflate(R.layout.list_drivers, null);
			viewHolder = new DriverViewHolder();

			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_nama);
			viewHolder.tvPhone = (TextView) convertView
					.findViewById(R.id.tv_nohp);
			viewHolder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_tanggal);
			viewHolder.tvDriverType = (TextView) convertView
					.findViewById(R.id.tv_jenisDriver);
			viewHolder.btnCall = (ImageButton) convertView
					.findViewById(R.id.ib_call);
			viewHolder.btnMessage = (ImageButton) convertView
					.findViewById(R.id.ib_message);
			viewHolder.tvStatus = (TextView) convertView
					.findViewById(R.id.tv_status);
			viewHolder.tvCommission = (TextView) convertView
					.findViewById(R.id.tv_komisi);

			convertView.setTag(viewHolder);
		}

		// Read back from the tag on both paths, so the holder always belongs to the view being
		// returned.
		viewHolder = (DriverViewHolder) convertView.getTag();

		// The listeners below capture this record as final, so each click acts on the record bound
		// most recently, not on one from an earlier use of the recycled row.
		final JSONObject item = getItem(position);
		DecimalFormat formatter = (DecimalFormat) DecimalFormat
				.getNumberInstance(Locale.GERMAN);

		// Each getString throws JSONException when its key is absent, and the catch at the end
		// then skips every later step, so a row can keep values from the record it showed before.
		try {
			// Joins two record fields with a decoded separator to form the name text.
			viewHolder.tvName
					.setText(item.getString(BalanceKeys.decode(""))
							+ BankItem.decode("")
							+ item.getString(BalanceKeys.decode("")));
			viewHolder.tvDriverType
					.setText(item.getString(BankItem.decode("")));
			viewHolder.tvDate.setText(item
					.getString(BalanceKeys.decode("")));
			viewHolder.tvPhone.setText(item
					.getString(BankItem.decode("")));

			// Listeners are replaced on every bind rather than only at inflation, because each one
			// closes over this row's record.
			viewHolder.btnCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The Intent action and the URI prefix come from decoded constants, and the
					// record's field is appended to form the data URI. If that field is missing,
					// the exception is printed and the Intent still starts, without data.
					Intent in = new Intent(
							StatusRecord.decode(""));
					try {
						in.setData(Uri.parse(StringXorDecoder
								.decode("")
								+ item.getString(StatusRecord
										.decode(""))));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					getContext().startActivity(in);

				}
			});

			// Same pattern as the call button, with its own action, prefix and record field.
			viewHolder.btnMessage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent in = new Intent(
							TextUnscrambler
									.decode(""));
					try {
						in.setData(Uri.parse(CashbackItem
								.decode("")
								+ item.getString(TextUnscrambler
										.decode(""))));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					getContext().startActivity(in);

				}
			});

			// A non-empty value here selects the status layout; an empty one selects the contact
			// layout in the else branch.
			if (!item.getString(
					BalanceKeys.decode("")).equalsIgnoreCase("")) {
				viewHolder.tvStatus.setVisibility(View.VISIBLE);
				// The first comparison that matches sets the label and background color, and later
				// branches are not tested. When no branch matches, the text and color are not
				// touched here.
				if (item.getString(
						BankItem.decode(""))
						.equalsIgnoreCase(
								BalanceKeys.decode(""))) {
					viewHolder.tvStatus.setText(BankItem.decode(""));
					viewHolder.tvStatus.setBackgroundColor(getContext()
							.getResources().getColor(R.color.md_cyan_500));

				} else if (item
						.getString(
								BalanceKeys.decode(""))
						.equalsIgnoreCase(
								BankItem.decode(""))) {
					viewHolder.tvStatus.setText(BalanceKeys.decode(""));
					viewHolder.tvStatus.setBackgroundColor(getContext()
							.getResources().getColor(R.color.md_blue_500));

				} else if (item.getString(
						BankItem.decode("")).equalsIgnoreCase(
						BalanceKeys.decode(""))) {
					viewHolder.tvStatus.setText(BankItem.decode(""));
					viewHolder.tvStatus.setBackgroundColor(getContext()
							.getResources().getColor(R.color.md_amber_500));

				} else if (item.getString(
						BalanceKeys.decode("")).equalsIgnoreCase(
						BankItem.decode(""))) {
					viewHolder.tvStatus.setBackgroundColor(getContext()
							.getResources().getColor(R.color.md_brown_500));
					viewHolder.tvStatus.setText(BalanceKeys.decode(""));

				} else if (item.getString(
						BankItem.decode(""))
						.equalsIgnoreCase(
								BalanceKeys.decode(""))
						|| item.getString(
								BankItem.decode(""))
								.equalsIgnoreCase(
										BalanceKeys.decode(""))) {
					viewHolder.tvStatus.setText(BankItem.decode(""));
					viewHolder.tvStatus.setBackgroundColor(getContext()
							.getResources().getColor(R.color.md_green_600));
				} else if (item.getString(
						BalanceKeys.decode("")).equalsIgnoreCase(
						BankItem.decode(""))
						|| item.getString(
								BalanceKeys.decode("")).equalsIgnoreCase(
								BankItem.decode(""))
						|| item.getString(
								BalanceKeys.decode("")).equalsIgnoreCase(
								BankItem.decode(""))) {
					viewHolder.tvStatus
							.setText(BalanceKeys.decode(""));
					viewHolder.tvStatus.setBackgroundColor(getContext()
							.getResources().getColor(
									R.color.md_deep_orange_500));

				} else if (item.getString(
						BankItem.decode("")).equalsIgnoreCase(
						BalanceKeys.decode(""))
						|| item.getString(
								BankItem.decode("")).equalsIgnoreCase(
								BalanceKeys.decode(""))
						|| item.getString(
								BankItem.decode("")).equalsIgnoreCase(
								BalanceKeys.decode(""))) {
					viewHolder.tvStatus.setText(BankItem.decode(""));
					viewHolder.tvStatus.setBackgroundColor(getContext()
							.getResources().getColor(R.color.md_red_500));

				} else if (item.getString(
						BalanceKeys.decode("")).equalsIgnoreCase(
						BankItem.decode(""))
						|| item.getString(
								BalanceKeys.decode("")).equalsIgnoreCase(
								BankItem.decode(""))
						|| item.getString(
								BalanceKeys.decode("")).equalsIgnoreCase(
								BankItem.decode(""))
						|| item.getString(
								BalanceKeys.decode("")).equalsIgnoreCase(
								BankItem.decode(""))) {
					viewHolder.tvStatus
							.setText(BalanceKeys.decode(""));
					viewHolder.tvStatus.setBackgroundColor(getContext()
							.getResources()
							.getColor(R.color.md_yellow_500));

				} else if (item.getString(
						BankItem.decode("")).equalsIgnoreCase(
						BalanceKeys.decode("")))
					viewHolder.tvStatus.setText(BankItem.decode(""));

				// getInt throws JSONException when the value is missing or not numeric, which
				// aborts the rest of the bind, including the button hiding below.
				viewHolder.tvCommission.setVisibility(View.VISIBLE);
				viewHolder.tvCommission.setText(AppUtils.formatNumber(item
						.getInt(BalanceKeys.decode(""))));

				// Rows in the status layout offer no contact actions.
				viewHolder.btnMessage.setVisibility(View.GONE);
				viewHolder.btnCall.setVisibility(View.GONE);

			} else {
				// Clearing the text keeps a recycled row from carrying an old label into the
				// contact layout.
				viewHolder.tvStatus.setVisibility(View.GONE);
				viewHolder.tvStatus.setText("");
				viewHolder.tvCommission.setVisibility(View.GONE);

				viewHolder.btnMessage.setVisibility(View.VISIBLE);
				viewHolder.btnCall.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The view is returned even after a JSONException, holding whatever fields were set before
		// it.
		return convertView;
	}
}
