/*
 * Carries a postal address as optional strings plus nested coordinates. There are only field
 * accessors, with no validation or formatting, so any field may be null and callers check before
 * use.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Delivery address sent with an order submission and read back from an order.
 */
public class Address {

    @SerializedName("line_1")
    private String line1 = null;

    @SerializedName("line_2")
    private String line2 = null;

    @SerializedName("city")
    private String city = null;

    @SerializedName("state")
    private String state = null;

    /**
     * Kept as a String, so leading zeros and extended codes survive exactly as written.
     */
    @SerializedName("zip")
    private String zip = null;

    @SerializedName("country")
    private String country = null;

    /**
     * The coordinates are a separate object that may be null even when the text lines are filled,
     * so reading getLocation().getLat() needs a null check first.
     */
    @SerializedName("location")
    private Location location = null;

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
