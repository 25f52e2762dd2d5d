/*
 * Model of one active-order lookup entry, read by Gson through the annotations and by the realtime
 * database through the snake_case accessors. It gives null-safe value equality over all four
 * string fields and a toString listing them.
 */
package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * Entry of a user's active order: which order, at which restaurant, its leader and status.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseActiveOrderLookup {

  @SerializedName("order_id")
  private String orderId = null;

  @SerializedName("restaurant_id")
  private String restaurantId = null;

  @SerializedName("user_id")
  private String userId = null;

  @SerializedName("status")
  private String status = null;

  /**
   * Named getOrder_id so the database maps it to the "order_id" key; renaming it to camel case
   * would change the key it reads and writes, and the same holds for the other accessors.
   */
  public String getOrder_id() {
    return orderId;
  }

  public void setOrder_id(String orderId) {
    this.orderId = orderId;
  }

  public String getRestaurant_id() {
    return restaurantId;
  }

  public void setRestaurant_id(String restaurantId) {
    this.restaurantId = restaurantId;
  }

  public String getUser_id() {
    return userId;
  }

  public void setUser_id(String userId) {
    this.userId = userId;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass check means instances of subclasses never compare equal.
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseActiveOrderLookup other = (FirebaseActiveOrderLookup) o;
    return Objects.equal(this.orderId, other.orderId) &&
        Objects.equal(this.restaurantId, other.restaurantId) &&
        Objects.equal(this.userId, other.userId) &&
        Objects.equal(this.status, other.status);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(orderId, restaurantId, userId, status);
  }

  @Override
  public String toString() {
    // Prints all four fields, with null ones shown as "null".
    return "FirebaseActiveOrderLookup{" +
      "orderId=" + orderId +
      ", restaurantId=" + restaurantId +
      ", userId=" + userId +
      ", status=" + status +
      "}";
  }
}
