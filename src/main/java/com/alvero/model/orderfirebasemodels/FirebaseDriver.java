package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * Driver of a delivery.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseDriver {

  @SerializedName("first_name")
  private String firstName = null;

  public String getFirst_name() {
    return firstName;
  }

  public void setFirst_name(String firstName) {
    this.firstName = firstName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseDriver other = (FirebaseDriver) o;
    return Objects.equal(this.firstName, other.firstName);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(firstName);
  }
}
