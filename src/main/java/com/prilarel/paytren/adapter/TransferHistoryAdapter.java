/*
 * Shows LocationRecord entries as rows of list_histori_transferdeposit, with the name in the date
 * field and the city after a label in the description field. The status line combines a
 * transaction number with the country value. The number is taken from region when region is
 * non-empty, and from zone otherwise. A preference read through PrefsManager decides whether these
 * values are shown as they are or parsed as floats, rounded and formatted as prices.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.LocationRecord;
import com.prilarel.paytren.model.MovieItem;
import com.prilarel.paytren.model.ProductQuantity;

import java.util.List;

public class TransferHistoryAdapter extends ArrayAdapter<LocationRecord> {

	private Context context;
	private List<LocationRecord> items;
	/**
	 * Created once per adapter from its context and queried each time a row is bound.
	 */
	PrefsManager helper;

	public TransferHistoryAdapter(Context context, int textViewResourceId,
			List<LocationRecord> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		helper = new PrefsManager(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(ProductQuantity.decode(""));
			view = inflater.inflate(R.layout.list_histori_transferdeposit, null);
			TransferViewHolder holder = new TransferViewHolder();
			holder.dateText = (TextView) view.findViewById(R.id.tv_tanggal);
			holder.descriptionText = (TextView) view
					.findViewById(R.id.tv_keterangan);
			holder.amountText = (TextView) view.findViewById(R.id.tv_nominal);
			holder.statusText = (TextView) view.findViewById(R.id.tv_status);
			view.setTag(holder);
		}

		TransferViewHolder holder = (TransferViewHolder) view.getTag();
		final LocationRecord item = items.get(position);
		holder.dateText.setText(item.getName());
		holder.descriptionText.setText(context
				.getString(R.string.keterangan_) + item.getCity());
		String tranNumber;
		// An empty region falls back to zone, so tranNumber is never the empty region itself.
		if (item.getRegion().equalsIgnoreCase("")) {
			tranNumber = item.getZone();
		} else {
			tranNumber = item.getRegion();
		}

		if (helper.getString2("").equalsIgnoreCase(MovieItem.decode(""))) {
			// The prefix depends on whether region is empty, which is the same test that chose
			// tranNumber above.
			holder.statusText.setText((item.getRegion().equalsIgnoreCase("") ? ProductQuantity.decode("")
					: MovieItem.decode(""))
					+ tranNumber
					+ ProductQuantity.decode("") + item.getCountry());
		} else {
			// Both tranNumber and country must parse as floats here. Math.round rounds half up, so
			// "1250.5" becomes 1251 before formatting, and a non-numeric value throws
			// NumberFormatException.
			holder.statusText.setText((item.getRegion().equalsIgnoreCase("") ? MovieItem.decode("")
					: ProductQuantity.decode(""))
					+ AppUtils.formatPrice(Math.round(Float.parseFloat(tranNumber)))+ MovieItem.decode("")
					+ AppUtils.formatPrice(Math.round(Float.parseFloat(item.getCountry()))));
		}

		return view;
	}

	private class TransferViewHolder {
		TextView dateText;
		TextView descriptionText;
		TextView amountText;
		TextView statusText;
	}
}
