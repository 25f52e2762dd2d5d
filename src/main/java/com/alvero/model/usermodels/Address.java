/*
 * Models a saved user address: id, label, street lines, city, state, zip, notes, a Location and a
 * default flag, each mapped to its JSON key by Gson. Besides the mapped fields it keeps one UI
 * flag that Gson skips because it is transient.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * A saved address of the user. clicked marks the row picked in a list and is not sent.
 */
public class Address {

    @SerializedName("id")
    private String id = null;

    @SerializedName("label")
    private String label = null;

    /**
     * line1 and line2 map to the keys line_1 and line_2; line2 may be null, and nothing here
     * checks it.
     */
    @SerializedName("line_1")
    private String line1 = null;

    @SerializedName("line_2")
    private String line2 = null;

    @SerializedName("city")
    private String city = null;

    @SerializedName("state")
    private String state = null;

    /**
     * Zip kept as a String, so leading zeros survive: 02134 stays five characters, where an int
     * would read 2134.
     */
    @SerializedName("zip")
    private String zip = null;

    @SerializedName("notes")
    private String notes = null;

    /**
     * Location from the same package; null when the key is absent.
     */
    @SerializedName("location")
    private Location location = null;

    /**
     * Primitive boolean, so an absent is_default key reads as false. Nothing here limits the
     * default mark to a single address.
     */
    @SerializedName("is_default")
    private boolean isDefault;

    /**
     * Being transient, it is never read or written by Gson, so it is false after each parse and
     * has to be set again after a reload.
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

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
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
