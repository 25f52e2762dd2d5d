/*
 * Holds two nullable timestamps and an event type string describing delivery progress; a null
 * timestamp means that value was absent.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Delivery progress of an order.
 */
public class Delivery {

    /**
     * Boxed Long, so a missing delivered time stays null, and unboxing a null value into a long
     * throws NullPointerException.
     */
    @SerializedName("delivered_timestamp")
    private Long deliveredTimestamp = null;

    @SerializedName("estimated_delivery_timestamp")
    private Long estimatedDeliveryTimestamp = null;

    @SerializedName("event_type")
    private String eventType = null;

    public Long getDeliveredTimestamp() {
        return deliveredTimestamp;
    }

    public void setDeliveredTimestamp(Long deliveredTimestamp) {
        this.deliveredTimestamp = deliveredTimestamp;
    }

    public Long getEstimatedDeliveryTimestamp() {
        return estimatedDeliveryTimestamp;
    }

    public void setEstimatedDeliveryTimestamp(Long estimatedDeliveryTimestamp) {
        this.estimatedDeliveryTimestamp = estimatedDeliveryTimestamp;
    }

    public String getEvent_type() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
