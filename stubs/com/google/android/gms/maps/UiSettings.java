// Stand-in for Google Maps' UiSettings (see MapView: there are no map controls to show).
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
