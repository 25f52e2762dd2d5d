/*
 * Holds a time-zone string and a Days object, both read by Gson from "time_zone" and "days"; the
 * lowercase getdays and setdays methods are the accessors for the latter.
 */
package com.alvero.model.deliverymodels;

import com.google.gson.annotations.SerializedName;

public class Hour {
    @SerializedName("time_zone")
    private String timeZone = null;

    @SerializedName("days")
    private Days days = null;

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Days getdays() {
        return days;
    }

    public void setdays(Days days) {
        this.days = days;
    }
}
