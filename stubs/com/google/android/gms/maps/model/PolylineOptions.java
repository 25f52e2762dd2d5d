// Stand-in for Google Maps' PolylineOptions: how a line is drawn; its points are not kept (see com.google.android.gms.maps.MapView).
package com.google.android.gms.maps.model;

public final class PolylineOptions {

    private int color = 0xff000000;
    private float width = 10f;
    private float zIndex;
    private boolean geodesic;
    private boolean clickable;
    private boolean visible = true;

    /**
     * The points are dropped here, unlike Google Maps, whose PolylineOptions keeps them and
     * returns them from getPoints.
     */
    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public float getWidth() {
        return width;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public float getZIndex() {
        return zIndex;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public PolylineOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public boolean isClickable() {
        return clickable;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }
}
