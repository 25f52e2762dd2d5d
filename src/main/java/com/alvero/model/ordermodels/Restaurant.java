/*
 * Holds the id and name of a restaurant, and is the type Order uses under its restaurant key.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Restaurant an order or invitation is for.
 */
public class Restaurant {

    /**
     * Id held as a String here, unlike the Long id of SearchRestaurant.
     */
    @SerializedName("id")
    private String id = null;

    @SerializedName("name")
    private String name = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
