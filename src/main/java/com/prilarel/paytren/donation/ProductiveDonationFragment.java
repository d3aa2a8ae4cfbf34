/*
 * Shows the signed-in user a vertical RecyclerView of entries fetched from the API, or a login
 * prompt when the session flag is false. The adapter holds the same items list that the fetch
 * callback clears and refills, and notifyDataSetChanged then redraws it. The adapter also keeps
 * ExoPlayer instances; onDestroyView stops the selected holder's player and releases every player
 * the adapter holds, so they do not outlive the view.
 */
package com.prilarel.paytren.donation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.SedekahProduktifAdapter;
import com.prilarel.paytren.model.ActivityTags;
import com.prilarel.paytren.model.XorDecoderAl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductiveDonationFragment extends Fragment{
	
	View rootView;
	SedekahProduktifAdapter adapter;
	
	ApiClient apiClient;
	PrefsManager sessionManager;
	Context context;
    RecyclerView recyclerView;
    ArrayList<ActivityTags> items = new ArrayList<ActivityTags>();
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter is null when onCreateView took the login-prompt path, so there are no
		// players to release.
		if(adapter!=null){
			if(adapter.getSelectedHolder()!=null){
				 // Playback is turned off before release on the selected holder.
				 adapter.getSelectedHolder().player.setPlayWhenReady(false);
				   adapter.getSelectedHolder().player.release();
			}
			for (SimpleExoPlayer player : adapter.players) player.release();
		}
	}
	
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	    
	    context = getActivity();
	    apiClient = new ApiClient(context);
	    sessionManager = new PrefsManager(context);
	    if(!sessionManager.getBoolean2(""))
		{
			return ViewFactory.createLoginPrompt(context, inflater, container);
		}else{
	   rootView = inflater.inflate(R.layout.fragment_sedekah_produktif, container, false);
	   recyclerView = (RecyclerView)rootView.findViewById(R.id.recycleView);
	   // The adapter gets the same list object that is filled later, so a notify is enough to show
	   // new data without replacing the adapter.
	   adapter = new SedekahProduktifAdapter(context, items);
	   RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
	   recyclerView.setLayoutManager(mLayoutManager);
	   recyclerView.setItemAnimator(new DefaultItemAnimator());
	   recyclerView.setAdapter(adapter);
	   apiClient.fetchProductiveDonations(new ApiClient.ResponseCallback() {
			
			@Override
			public void onResponse(String result) {
				items.clear();
				try {
					JSONObject parentResult = new JSONObject(result);
					JSONArray donationsResult = parentResult.getJSONArray(FlightBookingDetails.xorDecode(""));
					for(int i = 0;i<donationsResult.length();i++){
						JSONObject item = donationsResult.getJSONObject(i);
						// Each entry is built from fifteen string fields of the JSON item; any
						// missing key throws JSONException, which ends the loop and skips the
						// notify.
						items.add(new ActivityTags(item.getString(XorDecoderAl.decode("")), item.getString(FlightBookingDetails.xorDecode("")), 
								item.getString(XorDecoderAl.decode("")), item.getString(FlightBookingDetails.xorDecode("")), 
								item.getString(XorDecoderAl.decode("")), item.getString(FlightBookingDetails.xorDecode("")), item.getString(XorDecoderAl.decode("")),
								item.getString(FlightBookingDetails.xorDecode("")), item.getString(XorDecoderAl.decode("")), item.getString(FlightBookingDetails.xorDecode("")),
								item.getString(XorDecoderAl.decode("")), item.getString(FlightBookingDetails.xorDecode("")), item.getString(XorDecoderAl.decode("")),
								item.getString(FlightBookingDetails.xorDecode("")), item.getString(XorDecoderAl.decode(""))));
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	   
	   return rootView;
		}
   }
	
	

}
