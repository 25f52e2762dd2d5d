package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * Set when the restaurant rejected or cancelled the order.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseRejection {

  @SerializedName("reason")
  private String reason = null;

  public String getReason() {
    return reason;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseRejection other = (FirebaseRejection) o;
    return Objects.equal(this.reason, other.reason);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(reason);
  }
}
