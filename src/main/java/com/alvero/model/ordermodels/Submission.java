/*
 * Holds the order-wide details of a submitted order, as read back in Order under submission. It
 * mirrors NewOrderSubmission but adds the submission time and has no driver instructions.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Order-wide part of a submitted order. Times are in seconds.
 */
public class Submission {

    @SerializedName("order_type")
    private String orderType = null;

    /**
     * submittedTimestamp and readyBy are both Longs, so they can be compared directly. For
     * example, readyBy 1800 minus submittedTimestamp 600 gives 1200 seconds.
     */
    @SerializedName("submitted_timestamp")
    private Long submittedTimestamp = null;

    @SerializedName("ready_by")
    private Long readyBy = null;

    /**
     * Null when the delivery_address key is absent.
     */
    @SerializedName("delivery_address")
    private Address deliveryAddress = null;

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public Long getSubmittedTimestamp() {
        return submittedTimestamp;
    }

    public void setSubmittedTimestamp(Long submittedTimestamp) {
        this.submittedTimestamp = submittedTimestamp;
    }

    public Long getReadyBy() {
        return readyBy;
    }

    public void setReadyBy(Long readyBy) {
        this.readyBy = readyBy;
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(Address deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }
}
