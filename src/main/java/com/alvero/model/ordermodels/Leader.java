/*
 * Wraps one nullable leader name string, with only a getter and setter and no checks.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Leader of a group order.
 */
public class Leader {

    @SerializedName("name")
    private String name = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
