/*
 * Stand-in for Play services' InstanceID (com.google.android.gms:play-services-iid), which no
 * registry serves: only the members the app calls.
 */
package com.google.android.gms.iid;

import android.content.Context;

public class InstanceID {

    private static InstanceID instance;

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }
}
