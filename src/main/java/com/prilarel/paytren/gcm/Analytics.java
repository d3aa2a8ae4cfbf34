/*
 * Application subclass with multidex support that creates one Google Analytics tracker on first
 * use, configured from the global_tracker XML resource, and caches it for the rest of the process.
 */
package com.prilarel.paytren.gcm;

import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.prilarel.paytren.R;

import java.util.HashMap;

public class Analytics extends MultiDexApplication {

	private Tracker tracker;
	
	HashMap<Object, Tracker> trackers = new HashMap<Object, Tracker>();
	
	public static int sharedCounter = 0;
	
	/**
	 * Synchronized so that concurrent first calls create only one tracker; every later call
	 * returns the cached instance.
	 */
	public synchronized Tracker getTracker() {
		if(tracker == null){ 
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}
	
}
