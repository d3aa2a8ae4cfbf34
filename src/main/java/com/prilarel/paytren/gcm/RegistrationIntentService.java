/*
 * IntentService that, for each start request, begins connecting a location client, reads the
 * current Firebase token, uploads it when PREF_LOGIN is set, and subscribes the token to each
 * fixed topic through GcmPubSub. Location arrives asynchronously in onConnected, which writes
 * longitude and latitude into preferences for later uploads, so the upload here uses whatever
 * coordinates were stored earlier. onDestroy disconnects the client if it is still connected or
 * connecting.
 */
package com.prilarel.paytren.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.Product2;
import com.prilarel.paytren.model.PlainTextCodec;

import java.io.IOException;

public class RegistrationIntentService extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	
	PrefsManager prefs;
	
	/**
	 * Four topic names; each is subscribed with the same decoded prefix prepended.
	 */
	private static final String[] topics = { Product2.decode(""), PlainTextCodec.decode(""), Product2.decode(""), PlainTextCodec.decode("") };
	
	ApiClient locationUploader;
	
	/**
	 * Only logs before delegating; IntentService's onStart queues the intent for onHandleIntent on
	 * its worker thread.
	 */
	public @Override void onStart(Intent intent, int startId) {
		Log.d("RegIntentService", PlainTextCodec.decode(""));
		super.onStart(intent, startId);
	}
	
	/**
	 * An {@link IntentService} subclass for handling asynchronous task requests in
	 * a service on a separate handler thread.
	 */

	  public RegistrationIntentService() {
	    super("RegIntentService");
	  }
	  
	  
	  protected GoogleApiClient apiClient;
	  protected Location lastLocation;
	  
	  /**
	   * Each call replaces the previous client; connect() returns at once, and the result is
	   * delivered through the callbacks below.
	   */
	  protected synchronized void connectApiClient() {
	      apiClient = new GoogleApiClient.Builder(this)
	      .addConnectionCallbacks(this)
	      .addOnConnectionFailedListener(this)
	      .addApi(LocationServices.API)
	      .build();
	      apiClient.connect();
	  }
	  
	  
	  /**
	   * Same upload as the instance ID service: user id, token and stored coordinates, with the
	   * response only printed.
	   */
	  private void sendToken(String token){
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

	
	@Override
	protected void onHandleIntent(Intent intent) {	
		Log.d(Product2.decode(""), PlainTextCodec.decode(""));
		connectApiClient();
		
		// The return value is discarded; the method reads preferences through the PrefsManager
		// below.
		PreferenceManager.getDefaultSharedPreferences(this);
		prefs = new PrefsManager(this);
		String token = null;
	    try {
	        InstanceID.getInstance(this);
	        
	        token = FirebaseInstanceId.getInstance().getToken();
	        
	        Log.d("RegIntentService", Product2.decode("")
	        		+ token);
	      
	      // The token goes to the server only for a logged-in user, but topic subscription runs
	      // regardless.
	      if(prefs.getBoolean2("PREF_LOGIN")){
	    	  sendToken(token);
	      }
	      
	      // Subscribe to topic channels
	      subscribeTopics(token);
	      
	    } catch (Exception e) {
	      // Any failure, including an IOException from subscribing, is logged and swallowed, so
	      // the service finishes without retrying.
	      Log.d("RegIntentService", PlainTextCodec.decode(""), e);
	    }

	}

	
	 /**
	  * Subscribes one topic at a time; an IOException on any topic stops the loop and skips the
	  * rest.
	  */
	 private void subscribeTopics(String token) throws IOException {
		    GcmPubSub pubSub = GcmPubSub.getInstance(this);
		    for (String topic : topics) {
		      pubSub.subscribe(token, Product2.decode("")+ topic, null);
		    }
	}
	 
	 
	@Override
	public void onConnected(Bundle bundle) {
		// Without location permission there is nothing to read
		if (android.support.v4.app.ActivityCompat.checkSelfPermission(this,
                Product2.decode("")) != PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat.checkSelfPermission(this,
                PlainTextCodec.decode("")) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The fused provider's last known fix, which is null when no location has been recorded
        // yet.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        if (lastLocation != null) {
            //Set Location
        	prefs = new PrefsManager(this);
        	// Stored as formatted strings, the form that updateToken later reads back through
        	// getString2.
        	prefs.setString("longitude", String.format(Product2.decode(""), lastLocation.getLongitude()));
			prefs.setString("latitude", String.format(PlainTextCodec.decode(""), lastLocation.getLatitude()));
            
            Log.w("RegIntentService", String.format(Product2.decode(""), lastLocation.getLongitude()));
            Log.w("RegIntentService", String.format(PlainTextCodec.decode(""), lastLocation.getLatitude()));
        } else {
        	Log.w("RegIntentService", String.format(Product2.decode("")));
        }
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		 // Because IntentService stops itself once onHandleIntent returns, this can run before
		 // onConnected ever fires; the check disconnects only while a connection exists or is in
		 // progress.
		 if (apiClient.isConnected() || apiClient.isConnecting())
	            apiClient.disconnect();
		
	}
	 
}
