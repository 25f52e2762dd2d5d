/*
 * Wraps only the id of the restaurant a new order is placed with; NewOrder nests it under
 * restaurant.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Restaurant a new order is for.
 */
public class NewOrderRestaurant {

    @SerializedName("id")
    private String id = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
