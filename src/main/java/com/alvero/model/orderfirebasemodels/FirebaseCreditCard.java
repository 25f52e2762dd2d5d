package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * Card a member pays with.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseCreditCard {

  @SerializedName("payment_token")
  private String paymentToken = null;

  public String getPayment_token() {
    return paymentToken;
  }

  public void setPayment_token(String paymentToken) {
    this.paymentToken = paymentToken;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseCreditCard other = (FirebaseCreditCard) o;
    return Objects.equal(this.paymentToken, other.paymentToken);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(paymentToken);
  }
}
