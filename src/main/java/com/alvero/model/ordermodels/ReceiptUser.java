/*
 * Names one receipt recipient; SendReceiptSubmission holds a list of these under users.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Recipient of an emailed receipt.
 */
public class ReceiptUser {

    @SerializedName("name")
    private String name = null;

    /**
     * Address held as a plain string, not as a structured address object.
     */
    @SerializedName("address")
    private String address = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
