/*
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms:play-services-maps), which no
 * registry serves for a support-library build: only the members the app calls. The map shows
 * nothing; it is handed over at once.
 */
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
