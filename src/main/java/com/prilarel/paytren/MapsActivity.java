/*
 * Shows a Google map with one fixed marker. onCreate finds the SupportMapFragment and requests the
 * map asynchronously. The framework then calls onMapReady, which stores the map, adds a marker
 * titled from RssItem.decode, and centres the camera on the marker without changing the zoom.
 */
package com.prilarel.paytren;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prilarel.paytren.model.RssItem;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Latitude -34 and longitude 151 are in degrees; the negative latitude places the point
        // south of the equator.
        LatLng sydney = new LatLng(-34, 151);
        map.addMarker(new MarkerOptions().position(sydney).title(RssItem.decode("")));
        map.moveCamera(CameraUpdateFactory.newLatLng(sydney));
    }
}
