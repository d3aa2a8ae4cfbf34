/*
 * Binds AcademyModel items into rows inflated from list_academy, keeping a holder of child-view
 * references in each row's tag so that a recycled row skips the lookups. Each getView call fills
 * the title, name, participant count and price from the item. It shows or hides the check icon,
 * the count and the closed image according to the item's registration and status text. The price
 * is formatted with German digit grouping, and the photo URL goes to the shared ImageLoader with
 * this adapter's display options.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.AcademyModel;
import com.prilarel.paytren.model.BankCodeRecord;
import com.prilarel.paytren.model.RecentNumber;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class AcademyAdapter extends ArrayAdapter<AcademyModel> {

	/**
	 * Every row shares these options: images are stretched to fill the target view exactly and are
	 * cached both in memory and on disk, so a photo seen once is not fetched again.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheInMemory(true).cacheOnDisk(true).build();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		AcademyViewHolder holder = null;
		// A new formatter is built on each call. The German locale groups thousands with dots, so
		// a cost of 1500000 is shown as 1.500.000.
		DecimalFormat formatter = (DecimalFormat) NumberFormat
				.getNumberInstance(Locale.GERMAN);
		AcademyModel items = getItem(position);
		// Only a freshly inflated view has its children looked up; a recycled convertView already
		// carries its holder in the tag, which is read back below.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(RecentNumber.decode(""));
			v = vi.inflate(R.layout.list_academy, null);

			holder = new AcademyViewHolder();
			holder.cover = (ImageView) v.findViewById(R.id.acc_cover);
			holder.closedImage = (ImageView) v.findViewById(R.id.closed);
			holder.title = (TextView) v.findViewById(R.id.acc_judul);
			holder.price = (TextView) v.findViewById(R.id.acc_harga);
			holder.speaker = (TextView) v.findViewById(R.id.acc_pembicara);
			holder.count = (TextView) v.findViewById(R.id.jum);
			holder.strikePrice = (TextView) v.findViewById(R.id.streg);
			holder.checkIcon = (ImageView) v.findViewById(R.id.ck);

			v.setTag(holder);
		}

		holder = (AcademyViewHolder) v.getTag();

		// The check icon is visible only when the registration text is empty. Both branches set
		// visibility, because a recycled row may still hold the other state.
		if (!items.getRegistration().toString().equalsIgnoreCase("")) {
			holder.checkIcon.setVisibility(View.GONE);
		} else {
			holder.checkIcon.setVisibility(View.VISIBLE);
		}

		// The count and the closed image follow the same status test in opposite directions: an
		// empty status hides the count and shows the closed image, and a non-empty status does the
		// reverse.
		if (items.getStatus().toString().equalsIgnoreCase("")) {
			holder.count.setVisibility(View.GONE);
		} else {
			holder.count.setVisibility(View.VISIBLE);
		}

		if (items.getStatus().toString().equalsIgnoreCase("")) {
			holder.closedImage.setVisibility(View.VISIBLE);
		} else {
			holder.closedImage.setVisibility(View.GONE);
		}

		holder.count.setText(BankCodeRecord.decode("")
				+ items.getParticipants() + "");
		holder.title.setText(items.getTitle());
		holder.speaker.setText(items.getName());
		// Integer.parseInt needs the cost to be a plain integer string. A value such as "1500.5",
		// or a null, throws NumberFormatException out of getView.
		holder.price.setText(RecentNumber.decode("")
				+ formatter.format(Integer.parseInt(items.getCost()))
				+ BankCodeRecord.decode(""));

		ImageLoader.getInstance().displayImage(items.getPhoto(), holder.cover,
				displayOptions);

		return v;
	}

	/**
	 * Holds one row's child views, so findViewById runs only once per inflated view.
	 */
	private class AcademyViewHolder {
		ImageView cover;
		ImageView closedImage;
		ImageView checkIcon;
		TextView title;
		TextView price;
		TextView speaker;
		TextView count;
		TextView strikePrice;
	}

	public AcademyAdapter(Context context, int textViewResourceId,
			List<AcademyModel> objects) {
		super(context, textViewResourceId, objects);
	}

}
