/*
 * Holds latitude and longitude as boxed Floats, so a missing key leaves null rather than 0. The
 * plain setters and the chaining lat/lon methods write the same fields.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Coordinates of an address or restaurant.
 */
public class Location {

    @SerializedName("lat")
    private Float lat = null;

    @SerializedName("lon")
    private Float lon = null;

    public Float getLat() {
        return lat;
    }

    public void setLat(Float lat) {
        this.lat = lat;
    }

    public Float getLon() {
        return lon;
    }

    public void setLon(Float lon) {
        this.lon = lon;
    }

    /**
     * Returns this so calls chain, e.g. new Location().lat(30.2f).lon(-92.0f).
     */
    public Location lat(Float lat) {
        this.lat = lat;
        return this;
    }

    public Location lon(Float lon) {
        this.lon = lon;
        return this;
    }
}
