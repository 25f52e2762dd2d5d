/*
 * Holds group limits and flags in primitive fields, so nothing here can be null: a key missing
 * from the JSON leaves 0 or false after construction, and an unset cap looks the same as an
 * explicit zero.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Group settings of an order. Zero limits mean no limit.
 */
public class Group {

    /**
     * An int, so a group code is a whole number, and any leading zeros a user typed are not kept.
     */
    @SerializedName("group_code")
    private int groupCode;

    @SerializedName("is_leader_buying")
    private boolean isLeaderBuying;

    @SerializedName("max_amount_member")
    private double maxAmountMember;

    @SerializedName("max_amount_order")
    private double maxAmountOrder;

    @SerializedName("max_number_of_people")
    private int maxNumberOfPeople;

    public int getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(int groupCode) {
        this.groupCode = groupCode;
    }

    /**
     * Returns a primitive, so there is no null case to handle, unlike the boxed flag in
     * FirebaseGroup.
     */
    public boolean getIsLeaderBuying() {
        return isLeaderBuying;
    }

    public void setIsLeaderBuying(boolean isLeaderBuying) {
        this.isLeaderBuying = isLeaderBuying;
    }

    public double getMaxAmountMember() {
        return maxAmountMember;
    }

    public void setMaxAmountMember(double maxAmountMember) {
        this.maxAmountMember = maxAmountMember;
    }

    public double getMaxAmountOrder() {
        return maxAmountOrder;
    }

    public void setMaxAmountOrder(double maxAmountOrder) {
        this.maxAmountOrder = maxAmountOrder;
    }

    public int getMaxNumberOfPeople() {
        return maxNumberOfPeople;
    }

    public void setMaxNumberOfPeople(int maxNumberOfPeople) {
        this.maxNumberOfPeople = maxNumberOfPeople;
    }
}
