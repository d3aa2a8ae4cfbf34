/*
 * Stand-in for Google Cloud Messaging's GcmPubSub (com.google.android.gms:play-services-gcm),
 * which no registry serves: only the members the app calls. It subscribes to nothing.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private static GcmPubSub instance;

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    /**
     * Checks nothing in this stub, unlike GCM, which rejects a topic that does not start with
     * /topics/.
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
    }
}
