/*
 * Binds NamedCodeItem records into rows of list_histori_sedekah with three text fields, reusing a
 * holder kept in each row's tag. The item's name goes into the date field. Its type, after a
 * decoded prefix, goes into the amount field, and its code goes into the name field.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.NamedCodeItem;
import com.prilarel.paytren.model.XorDecoderAl;

import java.util.List;

public class SedekahHistoryAdapter extends ArrayAdapter<NamedCodeItem> {

	private Context context;
	private List<NamedCodeItem> items;

	public SedekahHistoryAdapter(Context context, int textViewResourceId,
			List<NamedCodeItem> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The holder is created only for a new view. Items are read by position from the list
		// passed to the constructor rather than through getItem.
		if(view==null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(XorDecoderAl.decode(""));
			view = inflater.inflate(R.layout.list_histori_sedekah, null);
			SedekahViewHolder holder = new SedekahViewHolder();
			holder.dateText = (TextView) view.findViewById(R.id.tv_tanggal);
			holder.amountText = (TextView) view.findViewById(R.id.tv_nominal);
			holder.nameText = (TextView) view.findViewById(R.id.tv_nama);
			view.setTag(holder);
		}
		
		SedekahViewHolder holder = (SedekahViewHolder)view.getTag();
		final NamedCodeItem item = items.get(position);
		holder.dateText.setText(item.getName());
		holder.amountText.setText(BankItem.decode("")+item.getType());
		holder.nameText.setText(item.getCode());
		
		return view;
	}

	private class SedekahViewHolder {
		
		TextView dateText;
		TextView amountText;
		TextView nameText;
	}
}
