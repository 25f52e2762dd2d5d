/*
 * Holds one submission's money amounts as nullable boxed values, so a key missing from the stored
 * data leaves null rather than zero, with the discount and the card as nested objects compared by
 * their own equals. equals and hashCode cover the same seven fields, so two copies read from the
 * same stored node are equal and share a hash, which lets them be compared or kept in hash sets
 * and maps.
 */
package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * Amounts of a member's submitted part of an order.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseFinancials {

  @SerializedName("subtotal")
  private Double subtotal = null;

  @SerializedName("tax")
  private Double tax = null;

  @SerializedName("gratuity")
  private Double gratuity = null;

  @SerializedName("delivery_fee")
  private Double deliveryFee = null;

  @SerializedName("discount")
  private FirebaseDiscount discount = null;

  @SerializedName("total")
  private Double total = null;

  @SerializedName("credit_card")
  private FirebaseCreditCard creditCard = null;

  public Double getSubtotal() {
    return subtotal;
  }

  public void setSubtotal(Double subtotal) {
    this.subtotal = subtotal;
  }

  public Double getTax() {
    return tax;
  }

  public void setTax(Double tax) {
    this.tax = tax;
  }

  public Double getGratuity() {
    return gratuity;
  }

  public void setGratuity(Double gratuity) {
    this.gratuity = gratuity;
  }

  public Double getDelivery_fee() {
    return deliveryFee;
  }

  public void setDelivery_fee(Double deliveryFee) {
    this.deliveryFee = deliveryFee;
  }

  public FirebaseDiscount getDiscount() {
    return discount;
  }

  public void setDiscount(FirebaseDiscount discount) {
    this.discount = discount;
  }

  public Double getTotal() {
    return total;
  }

  public void setTotal(Double total) {
    this.total = total;
  }

  public FirebaseCreditCard getCredit_card() {
    return creditCard;
  }

  public void setCredit_card(FirebaseCreditCard creditCard) {
    this.creditCard = creditCard;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass test, unlike instanceof, makes an instance of any subclass unequal to this
    // class even when every field matches.
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseFinancials other = (FirebaseFinancials) o;
    // Objects.equal is null-safe, so two instances with the same field left null are equal; Double
    // values compare through Double.equals, which treats 0.0 and -0.0 as different and NaN as
    // equal to itself.
    return Objects.equal(this.subtotal, other.subtotal) &&
        Objects.equal(this.tax, other.tax) &&
        Objects.equal(this.gratuity, other.gratuity) &&
        Objects.equal(this.deliveryFee, other.deliveryFee) &&
        Objects.equal(this.discount, other.discount) &&
        Objects.equal(this.total, other.total) &&
        Objects.equal(this.creditCard, other.creditCard);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(subtotal, tax, gratuity, deliveryFee, discount, total, creditCard);
  }
}
