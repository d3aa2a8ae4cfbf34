/*
 * Shows news entries held as Product2 items in list_news rows for a PinnedSectionListView, mixing
 * month header rows with entry rows. sort reorders the items and then inserts a header item
 * wherever the section number changes. getView draws items of view type 1 as headers with a
 * reformatted date. It draws all other items as entries with a date, a title, HTML content and an
 * optional image loaded through Universal Image Loader. The items field is the same list given to
 * the ArrayAdapter constructor, so insertions made through insert() appear in it.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.PinnedSectionListView;
import com.prilarel.paytren.model.ActionKeys;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.Product2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NewsAdapter extends ArrayAdapter<Product2> implements
		PinnedSectionListView.PinnedSectionListAdapter {
	private Context context;
	private List<Product2> items;
	/**
	 * Header rows parse the item's date with the first pattern and display it with the second;
	 * both patterns come from decoded constants.
	 */
	DateFormat inputDateFormat = new SimpleDateFormat(ActionKeys.decode(""));
	DateFormat outputDateFormat = new SimpleDateFormat(BankItem.decode(""));

	/**
	 * Built once in the constructor, so that images are scaled to fit the view exactly and cached
	 * in memory and on disk.
	 */
	DisplayImageOptions displayOptions;

	@Override
	public void sort(Comparator<? super Product2> comparator) {
		super.sort(comparator);
		// insert a section header item wherever the section changes
		int prevSection = 0;
		// items.size() is read on every pass, and it grows with each insert because items is the
		// backing list.
		for (int i = 0; i < items.size(); i++) {
			Product2 macroItem = items.get(i);
			if (macroItem.getSection() != prevSection) {
				prevSection = macroItem.getSection();
				// Inserting at i pushes the current item to i+1, and on the next pass its section
				// equals prevSection, so it gets no second header. Example: sections 1,1,2 become
				// H1,1,1,H2,2, with headers at indices 0 and 3, each copying the date of the item
				// it precedes.
				insert(new Product2("", macroItem.getDate(),
						"", "", "", "", 1, prevSection), i);
			}
		}
		notifyDataSetChanged();
	}

	private class NewsViewHolder {
		TextView tvDate;
		TextView tvTitle;
		TextView tvContent;
		ImageView image;
		RelativeLayout sectionLayout;
		LinearLayout eventLayout;
		TextView tvMonth;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read from the backing list, so positions count the inserted header rows as well.
		Product2 item = items.get(position);

		NewsViewHolder viewHolder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(ActionKeys.decode(""));
			convertView = inflater.inflate(R.layout.list_news, null);

			viewHolder = new NewsViewHolder();
			viewHolder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_tanggalBerita);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_judulBerita);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_isiBerita);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.iv_gambarBerita);
			viewHolder.sectionLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_section);
			viewHolder.eventLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_event);
			viewHolder.tvMonth = (TextView) convertView
					.findViewById(R.id.tv_bulan);

			convertView.setTag(viewHolder);
		}

		viewHolder = (NewsViewHolder) convertView.getTag();

		if (item.getViewType() == 1) {
			String dateString = "";
			// A date that fails to parse leaves the month text empty, and the exception is only
			// printed.
			try {
				Date date = inputDateFormat.parse(item.getDate());
				dateString = outputDateFormat.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			viewHolder.eventLayout.setVisibility(View.GONE);
			viewHolder.sectionLayout.setVisibility(View.VISIBLE);
			viewHolder.tvMonth.setText(dateString);
		} else {
			viewHolder.eventLayout.setVisibility(View.VISIBLE);
			viewHolder.sectionLayout.setVisibility(View.GONE);

			viewHolder.tvDate.setText(item.getDate());
			viewHolder.tvTitle.setText(item.getTitle());

			viewHolder.tvContent.setText(Html.fromHtml(item.getContent()));
			// An empty URL hides the image view instead of loading anything; otherwise the loader
			// fills the view asynchronously using displayOptions.
			if (!item.getImageUrl().equalsIgnoreCase("")) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(item.getImageUrl(),
						viewHolder.image, displayOptions);
				viewHolder.image.setVisibility(View.VISIBLE);
			} else {
				viewHolder.image.setVisibility(View.GONE);
			}
		}
		viewHolder.sectionLayout.setVisibility(item.getViewType() == 1 ? View.VISIBLE : View.GONE);

		return convertView;
	}

	public NewsAdapter(Context context, int resource, List<Product2> objects) {
		super(context, resource, objects);
		this.context = context;
		this.items = objects;
		displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.cacheInMemory(true).cacheOnDisk(true).build();

	}

	/**
	 * ListView requires this value to lie in 0 to getViewTypeCount()-1, so item view types must be
	 * 0 or 1.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).getViewType();
	}

	@Override
	public boolean isItemViewTypePinned(int position) {
		return position == 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
