/*
 * Stand-in for Google Maps' LatLng (com.google.android.gms:play-services-maps), which no registry
 * serves for a support-library build.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Maps clamps latitude and wraps longitude; this stub keeps both as given.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
