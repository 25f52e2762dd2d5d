/*
 * Read by Gson from one element of the user's phones list. Unlike NewPhone it has an id and a
 * primitive default flag, and it carries the clicked flag for list screens.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * A saved phone number of the user. clicked marks the row picked in a list and is not sent.
 */
public class Phone {

    @SerializedName("id")
    private String id = null;

    @SerializedName("label")
    private String label = null;

    @SerializedName("phone_number")
    private String phoneNumber = null;

    /**
     * Primitive, so a missing or null is_default reads as false, and the flag is always written
     * when the object is serialized.
     */
    @SerializedName("is_default")
    private boolean isDefault;

    /**
     * transient makes Gson skip the field both ways, so a freshly parsed Phone has clicked set to
     * false.
     */
    private transient boolean clicked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean getClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
