// Stand-in for Google Maps' GroundOverlay (named by android-maps-utils' renderer; see com.google.android.gms.maps.MapView).
package com.google.android.gms.maps.model;

public final class GroundOverlay {
}
