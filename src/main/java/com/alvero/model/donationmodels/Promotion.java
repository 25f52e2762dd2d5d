/*
 * Gson model of one campaign placement: an image URL, a description and a nested Cta.
 */
package com.alvero.model.donationmodels;

import com.google.gson.annotations.SerializedName;

/**
 * One placement of a campaign: image, text and an optional call-to-action button.
 */
public class Promotion {

    /**
     * Kept as a plain string; no URL check is made.
     */
    @SerializedName("image_url")
    private String imageUrl = null;

    @SerializedName("description")
    private String description = null;

    /**
     * Null when the JSON carries no "cta" object, which is how a promotion without a button
     * arrives.
     */
    @SerializedName("cta")
    private Cta cta = null;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Cta getCta() {
        return cta;
    }

    public void setCta(Cta cta) {
        this.cta = cta;
    }
}
