/*
 * Holds the order-wide part of a submission, which NewSubmission places under order_submission,
 * with one getter and setter per field.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * How the order is to be handed over: type, ready-by time in seconds, and the delivery address and driver notes for deliveries.
 */
public class NewOrderSubmission {

    /**
     * Order type as a free string; nothing here checks it against whether a delivery address is
     * present.
     */
    @SerializedName("order_type")
    private String orderType = null;

    /**
     * Ready-by time as a Long. A value held in milliseconds must be divided by 1000 before it is
     * set, for example 1000000 ms becomes 1000.
     */
    @SerializedName("ready_by")
    private Long readyBy = null;

    @SerializedName("driver_instructions")
    private String driverInstructions = null;

    /**
     * Address object; null when none is set, such as for an order that is not delivered.
     */
    @SerializedName("delivery_address")
    private Address deliveryAddress = null;

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public Long getReadyBy() {
        return readyBy;
    }

    public void setReadyBy(Long readyBy) {
        this.readyBy = readyBy;
    }

    public String getDriverInstructions() {
        return driverInstructions;
    }

    public void setDriverInstructions(String driverInstructions) {
        this.driverInstructions = driverInstructions;
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(Address deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }
}
