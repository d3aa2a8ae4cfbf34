/*
 * Stand-in for ExoPlayer r2.0's Util (com.google.android.exoplayer:exoplayer), which no registry
 * serves: only the member the app calls.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /** The application name, the Android release and the library version. */
    public static String getUserAgent(Context context, String applicationName) {
        // Leaves out the app's version name, which ExoPlayer adds after a slash.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.0.4";
    }
}
