/*
 * Body of a request to create or replace an address; Gson maps each field to the JSON key in its
 * @SerializedName, such as line_1 and is_default. Only getStreetAddress derives anything: it
 * builds one geocoding string from line1, line2, city, state and zip.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * An address to add to the user or to replace a saved one.
 */
public class NewAddress {

    @SerializedName("label")
    private String label = null;

    @SerializedName("line_1")
    private String line1 = null;

    @SerializedName("line_2")
    private String line2 = null;

    @SerializedName("city")
    private String city = null;

    @SerializedName("state")
    private String state = null;

    @SerializedName("zip")
    private String zip = null;

    @SerializedName("country")
    private String country = null;

    @SerializedName("notes")
    private String notes = null;

    @SerializedName("location")
    private Location location = null;

    /**
     * A boxed Boolean, so it can stay null when not set, unlike Phone's primitive flag.
     */
    @SerializedName("is_default")
    private Boolean isDefault = null;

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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * One-line form for geocoding, e.g. "1 Main St, Apt 2, Lafayette, LA 70501". Empty parts are
     * left out.
     */
    public String getStreetAddress() {
        // Label, country, notes and location play no part in the string.
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {line1, line2, city}) {
            // A null or empty part adds nothing, so a missing line2 leaves no ", , " gap. Each
            // part that is kept is followed by ", ".
            if (part != null && !part.isEmpty()) {
                sb.append(part).append(", ");
            }
        }
        // State and zip are only checked for null. State goes right after the last ", " and zip
        // after a space: line1 "1 Main St", line2 null, city "Lafayette", state "LA" and zip
        // "70501" give "1 Main St, Lafayette, LA 70501".
        if (state != null) {
            sb.append(state);
        }
        if (zip != null) {
            sb.append(" ").append(zip);
        }
        // trim drops the leading space left when state is null, so with only zip "70501" set the
        // result is "70501"; with every part null it is "".
        return sb.toString().trim();
    }
}
