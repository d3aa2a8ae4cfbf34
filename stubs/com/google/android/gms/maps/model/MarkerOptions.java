/*
 * Stand-in for Google Maps' MarkerOptions (com.google.android.gms:play-services-maps), which no
 * registry serves for a support-library build: only the members the app calls.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    /**
     * Keeps no position in this stub, unlike Maps.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}
