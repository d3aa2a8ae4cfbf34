/*
 * Lists attached files, each a KeyValue whose value is a file path or URI and whose key is shown
 * as the size text. Rows are inflated once and their views looked up on every getView call. The
 * file type, found by substrings of the value, picks the icon, and only one type makes the row
 * report clicks to the listener. In mode 1 the list is read-only: the remove icon is hidden, the
 * name is cut after the last path character and tapping the row opens the value through an Intent;
 * in any other mode the remove icon reports the row position.
 */
package com.prilarel.paytren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.Utility.AltXorStringDecoder;
import com.prilarel.paytren.model.KeyValue;
import com.prilarel.paytren.model.LicenseInfo;

import java.util.List;

public class FileListAdapter extends BaseAdapter{
	private Context context;
	private List<KeyValue> files;
	private FileListListener listener;
	/**
	 * Only the value 1 changes behaviour; every other value gives the editable list.
	 */
	private int mode = 0;
	
	public FileListAdapter(Context context, List<KeyValue> files, FileListListener listener, int mode){
		this.context = context;
		this.files = files;
		this.listener = listener;
		this.mode = mode;
	}
	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change when a file is removed from the list.
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final KeyValue entry = files.get(position);
		
		if(v==null){
			LayoutInflater vi = (LayoutInflater)context.getSystemService(FlightBookingDetails.xorDecode(""));
			v = vi.inflate(R.layout.list_file, null);
		}
		
		TextView nameText = (TextView) v.findViewById(R.id.tv_namafileupload);
		LinearLayout fileLayout = (LinearLayout) v.findViewById(R.id.rl_listfile);
		TextView sizeText = (TextView) v.findViewById(R.id.tv_sizefile);
		ImageView iconImage = (ImageView) v.findViewById(R.id.ic_icon);
		ImageView removeImage = (ImageView) v.findViewById(R.id.iv_remove);
		// The shown name is the last segment after splitting the value on the separator; in mode 1
		// it is replaced below.
		nameText.setText(entry.getValue().split(LicenseInfo.decode(""))[entry.getValue().split(LicenseInfo.decode("")).length-1]);
		
		sizeText.setText(entry.getKey());
		
		// getIdentifier resolves a drawable by name and returns 0 when nothing matches; this is
		// the icon used when no type check below matches.
		int icon = context.getResources().getIdentifier(FlightBookingDetails.xorDecode(""), null, null);
		
		// The checks run in order and the first match wins, so a value holding substrings of both
		// kinds gets the first icon and no click listener.
		if(entry.getValue().contains(LicenseInfo.decode(""))){
			icon = context.getResources().getIdentifier(FlightBookingDetails.xorDecode(""), null, null);
		}else if(entry.getValue().contains(LicenseInfo.decode(""))||entry.getValue().contains(FlightBookingDetails.xorDecode(""))||entry.getValue().contains(LicenseInfo.decode(""))){
			icon = context.getResources().getIdentifier(FlightBookingDetails.xorDecode(""), null, null);
			fileLayout.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					listener.onFileClick(position, entry.getValue());
				}
	        });
		}
		
		iconImage.setImageResource(icon);
		
		if(mode==1){
			// lastIndexOf returns -1 when the character is absent, so +1 gives 0 and the whole
			// value is shown.
			nameText.setText(entry.getValue().substring(entry.getValue().lastIndexOf(47)+1, entry.getValue().length()));
			
			removeImage.setVisibility(View.GONE);
			
			// startActivity from a Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK,
			// which this Intent does not set.
			v.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Uri uri = Uri.parse(entry.getValue());
					Intent intent = new Intent();
					intent.setAction(AltXorStringDecoder.decode(""));
					intent.setData(uri);
					context.startActivity(intent);
				}
	        });
		}
		
		// This listener is attached in every mode, though the icon is hidden in mode 1.
		removeImage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				listener.onFileRemove(position);
			}
        });
		
		return v;
	}
	
	/**
	 * Callbacks receive the adapter position; onFileRemove leaves it to the implementer to change
	 * the list and refresh the adapter.
	 */
	public interface FileListListener{
		public void onFileClick(int position, String uri);
		public void onFileRemove(int position);
	}

}
