/*
 * Tracks one order's progress as Gson maps it to snake_case JSON keys: its id and type, the
 * submitted, accepted and rejected times, a ready-by time, a pickup-ready flag, and nested
 * carryout and delivery objects. Every field is boxed and starts as null, so a missing timestamp
 * or flag can be told apart from zero or false. Instances are plain mutable holders, compared
 * field by field.
 */
package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

public class FirebaseOrderStatus {
  @SerializedName("order_id")
  private String mOrderId = null;

  @SerializedName("order_type")
  private String mOrderType = null;

  /**
   * The units of these Long timestamps are not fixed in this class; null means no value was set or
   * read.
   */
  @SerializedName("submitted_timestamp")
  private Long mSubmittedTimestamp = null;

  @SerializedName("accepted_timestamp")
  private Long mAcceptedTimestamp = null;

  @SerializedName("rejected_timestamp")
  private Long mRejectedTimestamp = null;

  @SerializedName("ready_by")
  private Long mReadyBy = null;

  /**
   * Has three states: null, true or false. Callers that unbox it must check for null first or get
   * a NullPointerException.
   */
  @SerializedName("is_ready_for_pickup")
  private Boolean mIsReadyForPickup = null;

  /**
   * Equality here goes through FirebaseCarryout's own equals, so the comparison is only as deep as
   * that class makes it; the same holds for delivery below.
   */
  @SerializedName("carryout")
  private FirebaseCarryout mCarryout = null;

  @SerializedName("delivery")
  private FirebaseDelivery mDelivery = null;

  public String getOrder_id() {
    return mOrderId;
  }

  public void setOrder_id(String orderId) {
    mOrderId = orderId;
  }

  public String getOrder_type() {
    return mOrderType;
  }

  public void setOrder_type(String orderType) {
    mOrderType = orderType;
  }

  public Long getSubmitted_timestamp() {
    return mSubmittedTimestamp;
  }

  public void setSubmitted_timestamp(Long submittedTimestamp) {
    mSubmittedTimestamp = submittedTimestamp;
  }

  public Long getAccepted_timestamp() {
    return mAcceptedTimestamp;
  }

  public void setAccepted_timestamp(Long acceptedTimestamp) {
    mAcceptedTimestamp = acceptedTimestamp;
  }

  public Long getRejected_timestamp() {
    return mRejectedTimestamp;
  }

  public void setRejected_timestamp(Long rejectedTimestamp) {
    mRejectedTimestamp = rejectedTimestamp;
  }

  public Long getReady_by() {
    return mReadyBy;
  }

  public void setReady_by(Long readyBy) {
    mReadyBy = readyBy;
  }

  public FirebaseCarryout getCarryout() {
    return mCarryout;
  }

  public void setCarryout(FirebaseCarryout carryout) {
    mCarryout = carryout;
  }

  public FirebaseDelivery getDelivery() {
    return mDelivery;
  }

  public void setDelivery(FirebaseDelivery delivery) {
    mDelivery = delivery;
  }

  public Boolean getIs_ready_for_pickup() {
    return mIsReadyForPickup;
  }

  public void setIs_ready_for_pickup(Boolean isReadyForPickup) {
    mIsReadyForPickup = isReadyForPickup;
  }

  /**
   * Compares every field, including mIsReadyForPickup.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires an exact class match, so a subclass instance is never equal to a
    // FirebaseOrderStatus even when its fields are identical.
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseOrderStatus firebaseOrder = (FirebaseOrderStatus) o;
    // Guava's Objects.equal treats two nulls as equal, so two freshly built statuses with nothing
    // set compare equal.
    return Objects.equal(this.mOrderId, firebaseOrder.mOrderId) &&
            Objects.equal(this.mOrderType, firebaseOrder.mOrderType) &&
            Objects.equal(this.mSubmittedTimestamp, firebaseOrder.mSubmittedTimestamp) &&
            Objects.equal(this.mAcceptedTimestamp, firebaseOrder.mAcceptedTimestamp) &&
            Objects.equal(this.mRejectedTimestamp, firebaseOrder.mRejectedTimestamp) &&
            Objects.equal(this.mReadyBy, firebaseOrder.mReadyBy) &&
            Objects.equal(this.mCarryout, firebaseOrder.mCarryout) &&
            Objects.equal(this.mDelivery, firebaseOrder.mDelivery) &&
            Objects.equal(this.mIsReadyForPickup, firebaseOrder.mIsReadyForPickup);
  }

  /**
   * Uses the same fields as equals. Any field added to one must be added to the other.
   */
  @Override
  public int hashCode() {
    // Fields are mutable, so an instance changed after being put into a hash set or map is no
    // longer found there.
    return Objects.hashCode(mOrderId, mOrderType, mSubmittedTimestamp, mAcceptedTimestamp, mRejectedTimestamp, mReadyBy, mCarryout, mDelivery, mIsReadyForPickup);
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class FirebaseOrderStatus {\n");
    // Labels are the Java field names with their m prefix, not the JSON keys.
    sb.append("    mOrderId: ").append(toIndentedString(mOrderId)).append("\n");
    sb.append("    mOrderType: ").append(toIndentedString(mOrderType)).append("\n");
    sb.append("    mSubmittedTimestamp: ").append(toIndentedString(mSubmittedTimestamp)).append("\n");
    sb.append("    mAcceptedTimestamp: ").append(toIndentedString(mAcceptedTimestamp)).append("\n");
    sb.append("    mRejectedTimestamp: ").append(toIndentedString(mRejectedTimestamp)).append("\n");
    sb.append("    mReadyBy: ").append(toIndentedString(mReadyBy)).append("\n");
    sb.append("    mCarryout: ").append(toIndentedString(mCarryout)).append("\n");
    sb.append("    mDelivery: ").append(toIndentedString(mDelivery)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null instead of throwing.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
