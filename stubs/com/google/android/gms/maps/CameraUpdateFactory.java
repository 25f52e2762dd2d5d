// Stand-in for Google Maps' CameraUpdateFactory (see MapView: the map has no camera to move).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate();
    }
}
