/*
 * Forms the top-level body for submitting an order, pairing the leader's NewMemberSubmission with
 * the order-wide NewOrderSubmission under their JSON keys.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Submission of an order: the leader's part and the order-wide part.
 */
public class NewSubmission {

    /**
     * Leader's contact number and financials; null until set.
     */
    @SerializedName("leader_submission")
    private NewMemberSubmission leaderSubmission = null;

    /**
     * Order type, ready-by time and delivery details that apply to the whole order.
     */
    @SerializedName("order_submission")
    private NewOrderSubmission orderSubmission = null;

    public NewMemberSubmission getLeaderSubmission() {
        return leaderSubmission;
    }

    public void setLeaderSubmission(NewMemberSubmission leaderSubmission) {
        this.leaderSubmission = leaderSubmission;
    }

    public NewOrderSubmission getOrderSubmission() {
        return orderSubmission;
    }

    public void setOrderSubmission(NewOrderSubmission orderSubmission) {
        this.orderSubmission = orderSubmission;
    }
}
