package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * Restaurant of an order, with the tax rate the order uses.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseRestaurant {

  @SerializedName("id")
  private String id = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("tax_rate")
  private Double taxRate = null;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Double getTax_rate() {
    return taxRate;
  }

  public void setTax_rate(Double taxRate) {
    this.taxRate = taxRate;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseRestaurant other = (FirebaseRestaurant) o;
    return Objects.equal(this.id, other.id) &&
        Objects.equal(this.name, other.name) &&
        Objects.equal(this.taxRate, other.taxRate);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id, name, taxRate);
  }
}
