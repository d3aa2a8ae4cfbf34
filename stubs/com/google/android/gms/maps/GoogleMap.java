/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps), which no registry
 * serves for a support-library build: only the members the app calls. It draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
    }

    public void moveCamera(CameraUpdate update) {
    }
}
