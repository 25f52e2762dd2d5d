/*
 * Body of a request to create or replace a phone number; Gson writes label, phone_number and
 * is_default from the fields.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * A phone number to add to the user or to replace a saved one.
 */
public class NewPhone {

    @SerializedName("label")
    private String label = null;

    @SerializedName("phone_number")
    private String phoneNumber = null;

    /**
     * A boxed Boolean, unlike Phone's primitive isDefault, so it can stay null when no choice has
     * been set.
     */
    @SerializedName("is_default")
    private Boolean isDefault = null;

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

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }
}
