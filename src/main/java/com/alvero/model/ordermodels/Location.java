/*
 * Holds latitude and longitude as nullable Float values.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Coordinates of an order delivery address.
 */
public class Location {

    /**
     * Float keeps about seven significant digits, so 37.774929 is stored with only about five
     * decimal places.
     */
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
}
