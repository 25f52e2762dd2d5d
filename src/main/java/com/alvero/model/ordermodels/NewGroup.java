/*
 * Holds the options a leader sets when starting a group order, with one getter and setter per
 * field, each mapped to its JSON key by Gson.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Group settings sent when an order is started as a group order. Zero limits mean no limit.
 */
public class NewGroup {

    /**
     * Boxed Boolean, so null (never set) stays distinct from false; code that unboxes it into a
     * boolean must check for null first.
     */
    @SerializedName("is_leader_buying")
    private Boolean isLeaderBuying = null;

    /**
     * Cap on the number of people as an Integer, so an unset value stays null and is not read as
     * zero.
     */
    @SerializedName("max_number_of_people")
    private Integer maxNumberOfPeople = null;

    /**
     * Spending caps, one per member and one for the whole order, both as Double amounts that are
     * null until set.
     */
    @SerializedName("max_amount_member")
    private Double maxAmountMember = null;

    @SerializedName("max_amount_order")
    private Double maxAmountOrder = null;

    public Boolean getIsLeaderBuying() {
        return isLeaderBuying;
    }

    public void setIsLeaderBuying(Boolean isLeaderBuying) {
        this.isLeaderBuying = isLeaderBuying;
    }

    public Integer getMaxNumberOfPeople() {
        return maxNumberOfPeople;
    }

    public void setMaxNumberOfPeople(Integer maxNumberOfPeople) {
        this.maxNumberOfPeople = maxNumberOfPeople;
    }

    public Double getMaxAmountMember() {
        return maxAmountMember;
    }

    public void setMaxAmountMember(Double maxAmountMember) {
        this.maxAmountMember = maxAmountMember;
    }

    public Double getMaxAmountOrder() {
        return maxAmountOrder;
    }

    public void setMaxAmountOrder(Double maxAmountOrder) {
        this.maxAmountOrder = maxAmountOrder;
    }
}
