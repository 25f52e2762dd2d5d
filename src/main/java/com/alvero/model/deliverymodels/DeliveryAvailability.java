/*
 * Holds a delivery quote that Gson fills from "price", "delivery_area_id", "restaurant_id" and
 * "params"; each field stays null when its key is missing.
 */
package com.alvero.model.deliverymodels;

import com.google.gson.annotations.SerializedName;

/**
 * Delivery Availability
 */
public class DeliveryAvailability {

    /**
     * Stored as a boxed Double, so a missing price stays null rather than 0.0; unboxing the
     * getter's null result throws NullPointerException.
     */
    @SerializedName("price")
    private Double price = null;

    @SerializedName("delivery_area_id")
    private String deliveryAreaId = null;

    @SerializedName("restaurant_id")
    private String restaurantId = null;

    @SerializedName("params")
    private DeliveryAvailabilityParams params = null;

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getDeliveryAreaId() {
        return deliveryAreaId;
    }

    public void setDeliveryAreaId(String deliveryAreaId) {
        this.deliveryAreaId = deliveryAreaId;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public DeliveryAvailabilityParams getParams() {
        return params;
    }

    public void setParams(DeliveryAvailabilityParams params) {
        this.params = params;
    }
}
