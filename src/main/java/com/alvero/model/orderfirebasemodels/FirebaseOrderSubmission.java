/*
 * Carries the details of an order at the moment it is placed: order type, ready-by time, a
 * delivery address and the submission timestamp, each mapped by Gson to a snake_case JSON key.
 * equals, hashCode and toString all cover the same four fields.
 */
package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

public class FirebaseOrderSubmission {
  @SerializedName("order_type")
  private String orderType = null;

  @SerializedName("ready_by")
  private Long readyBy = null;

  /**
   * Null when not set. Equality compares it through FirebaseAddress's own equals.
   */
  @SerializedName("delivery_address")
  private FirebaseAddress deliveryAddress = null;

  @SerializedName("submitted_timestamp")
  private Long submittedTimestamp = null;

  public String getOrder_type() {
    return orderType;
  }

  public void setOrder_type(String orderType) {
    this.orderType = orderType;
  }

  public Long getReady_by() {
    return readyBy;
  }

  public void setReady_by(Long readyBy) {
    this.readyBy = readyBy;
  }

  public FirebaseAddress getDelivery_address() {
    return deliveryAddress;
  }

  public void setDelivery_address(FirebaseAddress deliveryAddress) {
    this.deliveryAddress = deliveryAddress;
  }

  public Long getSubmitted_timestamp() {
    return submittedTimestamp;
  }

  public void setSubmitted_timestamp(Long submittedTimestamp) {
    this.submittedTimestamp = submittedTimestamp;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass check rejects subclasses, which keeps equality symmetric.
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseOrderSubmission firebaseOrderSubmission = (FirebaseOrderSubmission) o;
    return Objects.equal(this.orderType, firebaseOrderSubmission.orderType) &&
            Objects.equal(this.readyBy, firebaseOrderSubmission.readyBy) &&
            Objects.equal(this.deliveryAddress, firebaseOrderSubmission.deliveryAddress) &&
            Objects.equal(this.submittedTimestamp, firebaseOrderSubmission.submittedTimestamp);
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, so equal submissions share a hash code; Guava hashes
    // null fields without throwing.
    return Objects.hashCode(orderType, readyBy, deliveryAddress, submittedTimestamp);
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class FirebaseOrderSubmission {\n");
    // Labels are the camelCase field names rather than the JSON keys.
    sb.append("    orderType: ").append(toIndentedString(orderType)).append("\n");
    sb.append("    readyBy: ").append(toIndentedString(readyBy)).append("\n");
    sb.append("    deliveryAddress: ").append(toIndentedString(deliveryAddress)).append("\n");
    sb.append("    submittedTimestamp: ").append(toIndentedString(submittedTimestamp)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
