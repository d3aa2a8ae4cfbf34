/*
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms:play-services-maps), which no
 * registry serves for a support-library build: only the members the app calls. The map is a plain,
 * empty view and shows nothing; it is handed over at once.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back before returning, unlike Maps, which calls back later on the main thread.
        callback.onMapReady(map);
    }
}
