package com.alvero.model.deliverymodels;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A delivery area of a restaurant: its shape as a GeoJSON object and its delivery hours.
 */
public class DeliveryArea {

    @SerializedName("area")
    private JsonObject area = null;

    @SerializedName("hours")
    private Hour hours = null;

    public JsonObject getArea() {
        return area;
    }

    public void setArea(JsonObject area) {
        this.area = area;
    }

    public Hour getHours() {
        return hours;
    }

    public void setHours(Hour hours) {
        this.hours = hours;
    }
}
