// Stand-in for Google Maps' CameraUpdate (see MapView).
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
