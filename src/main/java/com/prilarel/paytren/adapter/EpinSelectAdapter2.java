/*
 * Lists Invoice items in list_pilih_epin rows, each with a 1-based row number, several text
 * fields, a status toggle and a selection checkbox. Both listeners are attached once per inflated
 * row and find their Invoice through the view's tag, which getView resets on every bind. Clicking
 * the toggle sends the new state through ApiClient. When the callback runs, the invoice's status
 * and processed flag are updated and it is removed from the shared list; depending on its old
 * status it is also removed from selectedEpins, and then the list is redrawn. The checkbox only
 * writes the processed flag, which each bind reads back.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.Airport;
import com.prilarel.paytren.model.Attribute;
import com.prilarel.paytren.model.Dividers;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.NamedCodeItem;

import java.util.Comparator;
import java.util.List;

public class EpinSelectAdapter2 extends ArrayAdapter<Invoice> {
	ApiClient apiClient;
	PrefsManager prefs;

	private Context context;
	private int layoutResId;
	private List<Invoice> epins;
	private List<Invoice> selectedEpins;

	private class EpinViewHolder {
		TextView tvSerial;
		TextView tvPin;
		TextView tvPackage;
		TextView tvStatus;
		TextView tvLicenseType;
		TextView tvNumber;
		TextView tvDate;
		ToggleButton statusToggle;
		CheckBox pinCheckBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EpinViewHolder holder = null;
		// Shown in tvNumber as a 1-based index: position 0 displays 1.
		final int itemPosition = position + 1;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Airport.decode(""));
			convertView = inflater.inflate(R.layout.list_pilih_epin, null);

			holder = new EpinViewHolder();
			holder.tvSerial = (TextView) convertView.findViewById(R.id.tv_serial);
			holder.tvPin = (TextView) convertView.findViewById(R.id.tv_pin);
			holder.tvPackage = (TextView) convertView.findViewById(R.id.tv_paket);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tvLicenseType = (TextView) convertView
					.findViewById(R.id.tv_jenisLisensi);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_nomor);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_tanggal);
			holder.statusToggle = (ToggleButton) convertView
					.findViewById(R.id.tb_status);
			holder.pinCheckBox = (CheckBox) convertView.findViewById(R.id.chek_pin);
			convertView.setTag(holder);

			holder.statusToggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The toggle's tag is reset to the row's current Invoice on every bind, so a
					// recycled row sends the request for the invoice it now shows.
					final ToggleButton toggle = (ToggleButton) v;
					final Invoice invoice = (Invoice) toggle.getTag();
					System.out.println(Attribute.decode("")
							+ invoice.getTitle());
					// The third argument is chosen from the toggle's checked state at click time,
					// and both preference values are read from PrefsManager on each click.
					apiClient
							.setEpinStatus(prefs
									.getString2(""),
									invoice.getTitle(),
									(toggle.isChecked() ? ""
											: ""), prefs
											.getString2(""),
									new ApiClient.ResponseCallback() {
										@Override
										public void onResponse(String json) {
											// The old status is tested before it is overwritten
											// below, so removal from selectedEpins depends on the
											// status the invoice had before the response.
											if (invoice.getStatus().equalsIgnoreCase("")) {
												selectedEpins.remove(invoice);
											} 
											invoice.setStatus(toggle
													.isChecked() ? NamedCodeItem
													.decode("")
													: "");
											invoice.setProcessed(false);
											// epins is the same list passed to the ArrayAdapter
											// constructor, so removing from it and then calling
											// notifyDataSetChanged drops the row from the display.
											epins.remove(invoice);
											notifyDataSetChanged();
										}
									});
				}
			});

			holder.pinCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					Invoice product = (Invoice) checkBox.getTag();
					// Only the model changes here; the next bind restores the checkbox from
					// getProcessed, so the choice survives row recycling.
					product.setProcessed(checkBox.isChecked());
				}
			});
		} else {
			holder = (EpinViewHolder) convertView.getTag();
		}

		Invoice cproduct = epins.get(position);
		holder.tvSerial.setText(cproduct.getTitle());
		holder.tvPin.setText(cproduct.getDescription());
		holder.pinCheckBox.setChecked(cproduct.getProcessed());
		holder.tvPackage.setText(Dividers.decode("")
				+ cproduct.getReference());
		holder.tvLicenseType.setText(Airport.decode("")
				+ cproduct.getTypeLabel());
		holder.tvNumber.setText(Integer.toString(itemPosition));
		holder.tvDate.setText(cproduct.getCode());
		holder.statusToggle.setTag(cproduct);

		// Integer.parseInt throws NumberFormatException for a non-numeric status, and nothing here
		// catches it.
		int status = Integer.parseInt(cproduct.getStatus());
		String labelStatus = "";

		// Re-enabled before the switch because statuses 1 and 3 disable the toggle, and the view
		// may be reused for another status.
		holder.statusToggle.setEnabled(true);
		// Statuses 2 and 4 force the toggle unchecked and checked. A value outside 1 to 4 leaves
		// the label empty and the checked state as the recycled row had it.
		switch (status) {
		case 1:
			labelStatus = Dividers.decode("");
			holder.statusToggle.setEnabled(false);
			break;
		case 2:
			labelStatus = Airport.decode("");
			holder.statusToggle.setChecked(false);
			break;
		case 3:
			labelStatus = Dividers.decode("");
			holder.statusToggle.setEnabled(false);
			break;
		case 4:
			labelStatus = Airport.decode("");
			holder.statusToggle.setChecked(true);
			break;
		}

		// INVISIBLE, unlike GONE, keeps the checkbox's space in the layout when it is hidden.
		if (status == 2) {
			holder.pinCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.pinCheckBox.setVisibility(View.INVISIBLE);
		}

		holder.pinCheckBox.setTag(cproduct);
		holder.tvStatus
				.setText(Dividers.decode("") + labelStatus);
		holder.statusToggle.setText(labelStatus);

		return convertView;
	}

	@Override
	public void sort(Comparator<? super Invoice> comparator) {
		super.sort(comparator);
		notifyDataSetChanged();
	}

	public EpinSelectAdapter2(Context context, List<Invoice> objects,
			int layoutResouceId, List<Invoice> selectedEpins) {
		super(context, layoutResouceId, objects);
		this.context = context;
		this.epins = objects;
		this.layoutResId = layoutResouceId;
		this.selectedEpins = selectedEpins;

		// Each adapter builds its own ApiClient and PrefsManager from the given context for the
		// toggle requests.
		apiClient = new ApiClient(context);
		prefs = new PrefsManager(context);
	}
}
