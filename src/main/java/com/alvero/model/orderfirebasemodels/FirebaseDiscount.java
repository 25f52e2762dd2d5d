package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * Discount in a member's financials.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseDiscount {

  @SerializedName("amount")
  private Double amount = null;

  public Double getAmount() {
    return amount;
  }

  public void setAmount(Double amount) {
    this.amount = amount;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseDiscount other = (FirebaseDiscount) o;
    return Objects.equal(this.amount, other.amount);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(amount);
  }
}
