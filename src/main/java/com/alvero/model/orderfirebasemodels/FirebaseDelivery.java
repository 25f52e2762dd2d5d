/*
 * Model of an order's delivery progress, read by the realtime database and by Gson: an event type,
 * three timestamps in seconds and the driver. Each timestamp is a boxed Long, so a missing one is
 * null rather than 0. Equality covers all five fields and compares driver through
 * FirebaseDriver.equals, so a change to the driver's name alone makes two deliveries differ.
 */
package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * Delivery progress of an order. Times are in seconds; event_type "cancellation" marks a cancelled delivery.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseDelivery {

  @SerializedName("event_type")
  private String eventType = null;

  @SerializedName("estimated_delivery_timestamp")
  private Long estimatedDeliveryTimestamp = null;

  @SerializedName("picked_up_timestamp")
  private Long pickedUpTimestamp = null;

  @SerializedName("delivered_timestamp")
  private Long deliveredTimestamp = null;

  /**
   * Null when the data has no "driver" node.
   */
  @SerializedName("driver")
  private FirebaseDriver driver = null;

  public String getEvent_type() {
    return eventType;
  }

  public void setEvent_type(String eventType) {
    this.eventType = eventType;
  }

  /**
   * Seconds, not milliseconds: multiply by 1000 before passing the value to Date or Calendar.
   */
  public Long getEstimated_delivery_timestamp() {
    return estimatedDeliveryTimestamp;
  }

  public void setEstimated_delivery_timestamp(Long estimatedDeliveryTimestamp) {
    this.estimatedDeliveryTimestamp = estimatedDeliveryTimestamp;
  }

  public Long getPicked_up_timestamp() {
    return pickedUpTimestamp;
  }

  public void setPicked_up_timestamp(Long pickedUpTimestamp) {
    this.pickedUpTimestamp = pickedUpTimestamp;
  }

  public Long getDelivered_timestamp() {
    return deliveredTimestamp;
  }

  public void setDelivered_timestamp(Long deliveredTimestamp) {
    this.deliveredTimestamp = deliveredTimestamp;
  }

  public FirebaseDriver getDriver() {
    return driver;
  }

  public void setDriver(FirebaseDriver driver) {
    this.driver = driver;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseDelivery other = (FirebaseDelivery) o;
    return Objects.equal(this.eventType, other.eventType) &&
        Objects.equal(this.estimatedDeliveryTimestamp, other.estimatedDeliveryTimestamp) &&
        Objects.equal(this.pickedUpTimestamp, other.pickedUpTimestamp) &&
        Objects.equal(this.deliveredTimestamp, other.deliveredTimestamp) &&
        Objects.equal(this.driver, other.driver);
  }

  @Override
  public int hashCode() {
    // Hashes driver through FirebaseDriver.hashCode, matching how equals compares it.
    return Objects.hashCode(eventType, estimatedDeliveryTimestamp, pickedUpTimestamp, deliveredTimestamp, driver);
  }
}
