/*
 * Models one restaurant in a search result: id, name, cover image, Location, open state and
 * order-method data, mapped by Gson from snake_case keys. Its two primitive fields, isOpen and
 * supportedOrderMethods, read as false and 0 when their keys are missing, while every other field
 * reads as null.
 */
package com.alvero.model.searchModels;

import com.alvero.model.usermodels.Location;
import com.google.gson.annotations.SerializedName;

/**
 * A restaurant found by a search. Distance and order methods come as display strings, computed
 * by the server for the searched location; supportedOrderMethods is a WtrOrderMethod bit mask.
 */
public class SearchRestaurant {

    @SerializedName("id")
    private Long id = null;

    @SerializedName("name")
    private String name = null;

    @SerializedName("cover_url")
    private String coverUrl = null;

    @SerializedName("location")
    private Location location = null;

    /**
     * Kept as text, so sorting or comparing restaurants by distance needs parsing first.
     */
    @SerializedName("distance_in_miles_string")
    private String distanceInMilesString = null;

    /**
     * The getter for this field is isOpen() and the setter is setIsOpen.
     */
    @SerializedName("is_open")
    private boolean isOpen;

    /**
     * An absent key leaves 0, which sets no bit. Test for a method with a bitwise AND against its
     * flag, not by comparing the whole value for equality.
     */
    @SerializedName("supported_order_methods")
    private int supportedOrderMethods;

    @SerializedName("order_methods_string")
    private String orderMethodsString = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * getCoveUrl returns coverUrl; the matching setter is named setCoverUrl.
     */
    public String getCoveUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getDistanceInMilesString() {
        return distanceInMilesString;
    }

    public void setDistanceInMilesString(String distanceInMilesString) {
        this.distanceInMilesString = distanceInMilesString;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public int getSupportedOrderMethods() {
        return supportedOrderMethods;
    }

    public void setSupportedOrderMethods(int supportedOrderMethods) {
        this.supportedOrderMethods = supportedOrderMethods;
    }

    public String getOrderMethodsString() {
        return orderMethodsString;
    }

    public void setOrderMethodsString(String orderMethodsString) {
        this.orderMethodsString = orderMethodsString;
    }
}
