/*
 * Lists FlightItem rows showing airline, flight code, times, price, duration and stops, and
 * supports re-sorting and filtering by airline code. The constructor sets up the global
 * ImageLoader. getView reuses a holder kept in each row's tag. getFilter creates one FlightFilter
 * on first use. On its first run, performFiltering copies the current list into allFlights and
 * then matches against that copy. publishResults replaces flights with the result and refills the
 * adapter from it, so flights follows the shown subset while allFlights keeps the unfiltered base.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.XorDecoder94;
import com.prilarel.paytren.model.ButtonLabels;
import com.prilarel.paytren.model.LocationRecord;
import com.prilarel.paytren.model.FlightItem;
import com.prilarel.paytren.model.Product;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class FlightAdapter extends ArrayAdapter<FlightItem> {

	/**
	 * This is the list last published by the filter. At first it is the same list passed to the
	 * constructor, which ArrayAdapter also uses as its backing storage.
	 */
	ArrayList<FlightItem> flights;
	/**
	 * Holds the unfiltered copy taken on the first filter run, and stays null until then.
	 */
	ArrayList<FlightItem> allFlights;
	/**
	 * Chooses between the estimated-price and the per-person price format string in getView.
	 */
	boolean showEstimate;
	// Search
	private Filter filter;
	int layoutResId;
	Locale locale;
	DisplayImageOptions imageOptions;

	public FlightAdapter(Context context, int resource,
			ArrayList<FlightItem> items, boolean showEstimatePrice) {
		super(context, resource, items);

		this.layoutResId = resource;
		this.flights = items;
		this.showEstimate = showEstimatePrice;

		// Configures the process-wide ImageLoader singleton before any row asks it to display a
		// logo.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build();
		Resources r = this.getContext().getResources();
		Configuration config = r.getConfiguration();
		locale = config.locale;
	}

	/**
	 * ArrayAdapter.sort reorders the backing list, and the explicit notifyDataSetChanged makes the
	 * list redraw in the new order.
	 */
	@Override
	public void sort(Comparator<? super FlightItem> comparator) {
		super.sort(comparator);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(ButtonLabels.decode(""));
			view = inflater.inflate(layoutResId, null);

			FlightViewHolder holder = new FlightViewHolder();
			holder.airline = (TextView) view
					.findViewById(R.id.tv_nama_maskapai);
			holder.logoGroup = (TextView) view.findViewById(R.id.tv_liongroup);
			holder.flightCode = (TextView) view
					.findViewById(R.id.tv_kodePenerbangan);
			holder.departTime = (TextView) view.findViewById(R.id.tv_depart);
			holder.arriveTime = (TextView) view.findViewById(R.id.tv_arrive);
			holder.duration = (TextView) view.findViewById(R.id.tv_duration);
			holder.price = (TextView) view.findViewById(R.id.tv_harga_tiket);
			holder.logo = (ImageView) view.findViewById(R.id.iv_logoMaskapai);
			holder.classType = (TextView) view.findViewById(R.id.tv_class);
			view.setTag(holder);
		}

		FlightViewHolder holder = (FlightViewHolder) view.getTag();

		final FlightItem it = getItem(position);

		DecimalFormat formatter = (DecimalFormat) NumberFormat
				.getNumberInstance(Locale.GERMAN);

		// An item whose airline code matches one fixed value gets a fixed label and the extra
		// group view instead of its own airline name. The else branch hides that view again, which
		// a recycled row needs.
		if (it.getAirlineCode().equalsIgnoreCase(XorDecoder94.decode(""))) {
			holder.airline.setText(ButtonLabels.decode(""));
			holder.logoGroup.setVisibility(View.VISIBLE);
		} else {
			holder.airline.setText(it.getAirlineName());
			holder.logoGroup.setVisibility(View.GONE);
		}
		holder.flightCode.setText(it.getFlightCode());
		ImageLoader.getInstance().displayImage(it.getLogoUrl(),
				holder.logo, this.imageOptions);
		// One text field holds the departure time, STD, arrival time and STA joined by decoded
		// separators.
		holder.departTime.setText(it.getDepartTime() + XorDecoder94.decode("")
				+ it.getStd() + ButtonLabels.decode("")
				+ it.getArrivalTime() + XorDecoder94.decode("")
				+ it.getSta() + ButtonLabels.decode(""));
		// The price is cast to int before formatting, which drops any fraction, so 750000.9 is
		// formatted as 750000.
		if (this.showEstimate)
			holder.price.setText(String.format(
					getContext().getString(R.string.est_price),
					AppUtils.formatPrice((int) it.getPrice())));
		else
			holder.price.setText(String.format(
					getContext().getString(R.string.harga_perorng),
					AppUtils.formatPrice((int) it.getPrice())));

		String transit = "";
		// An empty stops value means a direct flight. Any other value is inserted into the transit
		// format string.
		if (it.getStops().equalsIgnoreCase("")) {
			transit = getContext().getString(R.string.direct);
		} else {
			transit = String.format(
					getContext().getString(R.string.transit),
					it.getStops());
		}
		holder.duration.setText(it.getDuration() + XorDecoder94.decode("")
				+ transit + ButtonLabels.decode(""));
		holder.classType.setText(it.getSubClass());

		return view;
	}

	private class FlightViewHolder {
		TextView airline;
		TextView logoGroup;
		TextView flightCode;
		ImageView logo;
		TextView departTime;
		TextView arriveTime;
		TextView duration;
		TextView price;
		TextView classType;
	}

	@Override
	public Filter getFilter() {
		// Created lazily once, so every caller gets the same FlightFilter.
		if (filter == null)
			filter = new FlightFilter();
		return filter;
	}

	private class FlightFilter extends Filter {

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread. The result list replaces flights, and then the adapter's own
			// list is cleared and refilled item by item from it.
			flights = (ArrayList<FlightItem>) results.values;
			notifyDataSetChanged();
			clear();
			int l = flights.size();
			for (int i = 0; i < l; i++)
				add(flights.get(i));
			// Follows the refill and tells attached views that the data set is invalid and must be
			// rebuilt.
			notifyDataSetInvalidated();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			System.out.println(LocationRecord.decode("") + constraint);
			constraint = constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();
			// Locks on the filter so that taking the snapshot and later reads of allFlights do not
			// interleave across runs. A copy is taken because clear() in publishResults empties
			// the backing list that flights first refers to.
			synchronized (this) {
				// The first filtering keeps the flights the list holds then, which later filters start from.
				if (allFlights == null)
					allFlights = new ArrayList<FlightItem>(flights);
			}
			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<FlightItem> filteredItems = new ArrayList<FlightItem>();
				ArrayList<FlightItem> originalItems = new ArrayList<FlightItem>();
				synchronized (this) {
					originalItems.addAll(allFlights);
				}
				for (int i = 0, l = originalItems.size(); i < l; i++) {
					System.out.println(Product.decode(""));
					FlightItem it = originalItems.get(i);
					// The test is a substring match, so the constraint "ab" keeps the codes "AB"
					// and "CAB".
					if (it.getAirlineCode().toLowerCase().contains(constraint))
						filteredItems.add(it);
				}
				result.count = filteredItems.size();
				result.values = filteredItems;
			} else {
				// An empty constraint returns the snapshot itself rather than a copy, so
				// publishResults then makes flights refer to allFlights.
				synchronized (this) {
					result.values = allFlights;
					result.count = allFlights.size();
				}
			}
			return result;
		}

	}
}
