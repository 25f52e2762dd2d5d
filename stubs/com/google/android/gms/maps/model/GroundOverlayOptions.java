// Stand-in for Google Maps' GroundOverlayOptions (named by android-maps-utils' renderer; see com.google.android.gms.maps.MapView).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
}
