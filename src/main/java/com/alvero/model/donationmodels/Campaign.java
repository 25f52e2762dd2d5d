/*
 * Gson model of a donation campaign with its id, title, disabled flag and nested Promotions.
 */
package com.alvero.model.donationmodels;

import com.google.gson.annotations.SerializedName;

/**
 * A donation campaign shown as a banner; disabled campaigns are not shown.
 */
public class Campaign {

    @SerializedName("id")
    private String id = null;

    @SerializedName("title")
    private String title = null;

    /**
     * Primitive, so a response without "is_disabled" leaves it false and the campaign counts as
     * enabled.
     */
    @SerializedName("is_disabled")
    private boolean isDisabled;

    /**
     * Null when the response has no "promotions" object, so it needs a check before use.
     */
    @SerializedName("promotions")
    private Promotions promotions = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getIsDisabled() {
        return isDisabled;
    }

    public void setIsDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    public Promotions getPromotions() {
        return promotions;
    }

    public void setPromotions(Promotions promotions) {
        this.promotions = promotions;
    }
}
