package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * Carryout progress of an order; the time is in seconds.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseCarryout {

  @SerializedName("ready_for_pickup_timestamp")
  private Long readyForPickupTimestamp = null;

  public Long getReady_for_pickup_timestamp() {
    return readyForPickupTimestamp;
  }

  public void setReady_for_pickup_timestamp(Long readyForPickupTimestamp) {
    this.readyForPickupTimestamp = readyForPickupTimestamp;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseCarryout other = (FirebaseCarryout) o;
    return Objects.equal(this.readyForPickupTimestamp, other.readyForPickupTimestamp);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(readyForPickupTimestamp);
  }
}
