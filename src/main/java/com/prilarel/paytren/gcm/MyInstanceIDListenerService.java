/*
 * Runs when the Firebase registration token changes: it stores the new token under PREF_TOKENGCM
 * and sends it to the server through ApiClient.updateToken, together with the saved user id and
 * the last stored longitude and latitude. The server response is only printed.
 */
package com.prilarel.paytren.gcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.PaymentDetail;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
	
	ApiClient locationUploader;

	@Override
	public void onTokenRefresh() {
		prefs = new PrefsManager(this);
		
		String token = FirebaseInstanceId.getInstance().getToken();
		
		Log.d("MyInstanceIDLS", PaymentDetail.decode("")+token);
	
		prefs.setString("PREF_TOKENGCM", token);
		
		uploadToken(token);
	}
	
	PrefsManager prefs;

	/**
	 * Creates its own PrefsManager, so it does not rely on onTokenRefresh having set prefs first.
	 */
	private void uploadToken(String token){
		locationUploader = new ApiClient(this);
		prefs = new PrefsManager(this);
		locationUploader.updateToken(
			prefs.getString2("PREF_USERID"),
			token,
			prefs.getString2("longitude"),
			prefs.getString2("latitude"),
			new ApiClient.ResponseCallback() {

				@Override
				public void onResponse(String response) {
					System.out.println(response);
				}
				
			});
	}
}
