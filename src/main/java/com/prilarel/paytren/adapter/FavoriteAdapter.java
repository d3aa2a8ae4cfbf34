/*
 * Shows favorite items in list_favorite cells of a DynamicGridView, each with a title resolved
 * through JsonKeys and an icon. getView reuses a holder kept in the view's tag and binds it in one
 * of two modes, chosen by the grid's edit mode. In normal mode the remove button is hidden and the
 * title mapping is logged; in edit mode the button is shown and removes the tapped item.
 * getFavorites copies the items out in the adapter's current order.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.DynamicGridView;
import com.prilarel.paytren.UI.ReorderableListAdapter;
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.model.Attribute;
import com.prilarel.paytren.model.FavoriteModel;
import com.prilarel.paytren.model.TransactionRecord;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends ReorderableListAdapter {

	/**
	 * Maps each item's title to a string resource id, and getString throws
	 * Resources.NotFoundException if the returned id does not resolve.
	 */
	JsonKeys titleMapper = new JsonKeys();

	private class FavoriteViewHolder {
		private TextView tvTitle;
		private ImageView icon;
		Button removeButton;

		/**
		 * Looks up the three child views once, when the cell is inflated.
		 */
		private FavoriteViewHolder(View view) {
			tvTitle = (TextView) view.findViewById(R.id.tv_title);
			icon = (ImageView) view.findViewById(R.id.iv_icon);
			removeButton = (Button) view.findViewById(R.id.btn_remove);
		}

		void bindView(FavoriteModel item) {
			// Hidden explicitly because a cell bound in edit mode may be reused here.
			removeButton.setVisibility(View.GONE);
			tvTitle.setText(getContext().getString(
					titleMapper.getTitleResId(item.getTitle())));
			Log.d(Attribute.decode(""),
					TransactionRecord.decode("")
							+ titleMapper.getTitleResId(item
									.getTitle())
							+ Attribute
									.decode("") + item.getTitle()
							+ TransactionRecord.decode("")
							+ getContext().getString(
									titleMapper.getTitleResId(item.getTitle())));
			icon.setImageResource(item.getIcon());
		}

		void bindEditable(FavoriteModel item) {
			removeButton.setVisibility(View.VISIBLE);
			// The item travels in the tag, so the listener removes whatever item the button was
			// last bound to.
			removeButton.setTag(item);
			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					removeItem(view.getTag());
					notifyDataSetChanged();
				}
			});
			tvTitle.setText(getContext().getString(
					titleMapper.getTitleResId(item.getTitle())));
			icon.setImageResource(item.getIcon());
		}
	}

	public FavoriteAdapter(Context context, List<?> items, int layoutResId) {
		super(context, items, layoutResId);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		FavoriteViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(this.getContext()).inflate(
					R.layout.list_favorite, null);
			holder = new FavoriteViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (FavoriteViewHolder) view.getTag();
		}

		// The cast assumes the adapter is attached to a DynamicGridView; any other parent throws
		// ClassCastException.
		if (((DynamicGridView) parent).isEditMode()) {
			holder.bindEditable((FavoriteModel) getItem(position));
		} else
			holder.bindView((FavoriteModel) getItem(position));

		return view;
	}

	/**
	 * Returns a new list filled from getItem over 0 to getCount()-1, so changing the result does
	 * not change the adapter.
	 */
	public ArrayList<FavoriteModel> getFavorites() {
		ArrayList<FavoriteModel> newItems = new ArrayList<FavoriteModel>();
		for (int k = 0; k < getCount(); k++) {
			newItems.add((FavoriteModel) getItem(k));
		}
		return newItems;
	}
}
