// Stand-in for Google Maps' Polygon: a shape on the do-little map (see com.google.android.gms.maps.MapView).
package com.google.android.gms.maps.model;

public final class Polygon {

    public void setClickable(boolean clickable) {
    }

    public void setVisible(boolean visible) {
    }

    public void setZIndex(float zIndex) {
    }

    public void remove() {
    }
}
