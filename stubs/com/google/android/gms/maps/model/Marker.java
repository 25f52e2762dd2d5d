// Stand-in for Google Maps' Marker: a marker on the do-little map (see com.google.android.gms.maps.MapView).
package com.google.android.gms.maps.model;

public final class Marker {

    private String title;
    private String snippet;

    public Marker(MarkerOptions options) {
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     * Does nothing, as do setZIndex and remove, because the marker is never drawn.
     */
    public void setVisible(boolean visible) {
    }

    public void setZIndex(float zIndex) {
    }

    public void remove() {
    }
}
