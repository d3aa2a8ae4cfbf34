/*
 * Binds TransactionRecord entries into rows of list_histori_va, reusing a holder kept in each
 * row's tag. The operator value fills the date field, and the date and time with decoded
 * separators fill the number field. The location fills the amount field, and the terminal ID
 * selects one of four status strings.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.GifDecoder;
import com.prilarel.paytren.model.TransactionRecord;
import com.prilarel.paytren.model.XorDecoderAl;

import java.util.List;

public class VirtualAccountHistoryAdapter extends
		ArrayAdapter<TransactionRecord> {

	public VirtualAccountHistoryAdapter(Context context, int resource,
			List<TransactionRecord> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view==null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(GifDecoder.decodeString(""));
			view = inflater.inflate(R.layout.list_histori_va, null);
			VirtualAccountViewHolder holder = new VirtualAccountViewHolder();
			holder.dateText = (TextView) view.findViewById(R.id.tv_tanggal);
			holder.vaNumberText = (TextView) view.findViewById(R.id.tv_va);
			holder.amountText = (TextView) view.findViewById(R.id.tv_nominal);
			holder.statusText = (TextView) view.findViewById(R.id.tv_status);
			
			view.setTag(holder);
		}
		
		VirtualAccountViewHolder holder = (VirtualAccountViewHolder) view.getTag();
		// Uses ArrayAdapter.getItem, so items come from the list passed to the constructor.
		final TransactionRecord item = getItem(position);
		holder.dateText.setText(item.getOperator());
		// Date and time are joined with two decoded strings, one between them and one after the
		// time.
		holder.vaNumberText.setText(item.getDate()+XorDecoderAl.decode("")+item.getTime()+GifDecoder.decodeString(""));
		holder.amountText.setText(item.getLocation());
		// The branches are tested in order and the first match wins. If none matches, the status
		// text is left as it was, which on a recycled row is the previous item's status.
		if(item.getTerminalId().equalsIgnoreCase("")) {
			holder.statusText.setText(R.string.sukses);
		} else if(item.getTerminalId().equalsIgnoreCase("")) {
			holder.statusText.setText(R.string.pending);
		} else if(item.getTerminalId().equalsIgnoreCase("")) {
			holder.statusText.setText(R.string.batal);
		} else if(item.getTerminalId().equalsIgnoreCase("")){
			holder.statusText.setText(R.string.expired);
		}
		return view;
	}

	private class VirtualAccountViewHolder {
		TextView dateText;
		TextView vaNumberText;
		TextView amountText;
		TextView statusText;
	}
}
