/*
 * Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms:play-services-maps), which
 * no registry serves for a support-library build: only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate();
    }
}
