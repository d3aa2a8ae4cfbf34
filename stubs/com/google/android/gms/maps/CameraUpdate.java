/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms:play-services-maps), which no
 * registry serves for a support-library build: a camera move the map does not make.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
