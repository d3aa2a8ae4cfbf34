/*
 * Fills rows of list_histori_quis with a record's code, label and title, reusing a holder kept in
 * each row's tag. Each row's payment button sends that record's value to the DetailListener. Items
 * are read by position from the list passed to the constructor, which is the same list
 * ArrayAdapter holds.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.donation.DetailListener;
import com.prilarel.paytren.model.Attribute;
import com.prilarel.paytren.model.CommissionLabels;
import com.prilarel.paytren.model.TitledCodeRecord;

import java.util.List;

public class QuizHistoryAdapter extends ArrayAdapter<TitledCodeRecord> {

	Context context;
	List<TitledCodeRecord> items;
	DetailListener listener;
	public QuizHistoryAdapter(Context context, int resource,
			List<TitledCodeRecord> objects, DetailListener listener) {
		super(context, resource, objects);
		this.context = context;
		this.items = objects;
		this.listener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// Child views are looked up only when a row is inflated; recycled rows reuse the holder
		// from their tag.
		if(view==null) {
			LayoutInflater inflator = (LayoutInflater) this.context.getSystemService(CommissionLabels.decode(""));
			view = inflator.inflate(R.layout.list_histori_quis, null);
			QuizViewHolder holder = new QuizViewHolder();
			holder.name = (TextView) view.findViewById(R.id.tv_nama);
			holder.packageText = (TextView) view.findViewById(R.id.tv_paket);
			holder.description = (TextView) view.findViewById(R.id.tv_keterangan);
			holder.paymentButton = (Button) view.findViewById(R.id.btn_pembayaran);
			holder.detailButton = (Button) view.findViewById(R.id.btn_detail);
			view.setTag(holder);
		}
		
		QuizViewHolder holder = (QuizViewHolder)view.getTag();
		final TitledCodeRecord item = items.get(position);
		holder.name.setText(item.getCode());
		holder.packageText.setText(Attribute.decode("")+item.getLabel());
		// The title is appended straight after the resource string, and no separator is added
		// here.
		holder.description.setText(context.getString(R.string.sisa_cicilan_)+item.getTitle());
		// A new click listener is attached on every bind and replaces the one from the row's
		// previous item, so a click always reports the item currently shown.
		holder.paymentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onDetailClick(item.getValue());
			}
		});
		return view;
	}

	private class QuizViewHolder {
		TextView name;
		TextView packageText;
		TextView description;
		Button paymentButton;
		Button detailButton;
	}

}
