/*
 * Stand-in for Google Play services analytics (com.google.android.gms.analytics), which no registry
 * serves: only the members the app calls. It records nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId names the tracker's settings (res/xml); the stand-in reads none of them. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
