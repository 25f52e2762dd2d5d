/*
 * Holds a pause flag, an unpause-by time, a list of order type strings and a message, each mapped
 * by Gson to a snake_case JSON key. All four fields are compared in equals and hashCode and
 * printed by toString.
 */
package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FirebaseRestaurantPaused {
  @SerializedName("is_paused")
  private Boolean mIsPaused = null;

  @SerializedName("unpause_by")
  private Long mUnpauseBy = null;

  /**
   * Starts as null rather than empty, and the getter returns the stored list itself. Callers must
   * check for null, and changes made through the list alter this object's equality and hash.
   */
  @SerializedName("order_types")
  private List<String> mOrderTypes = null;

  @SerializedName("message")
  private String mMessage = null;

  public Boolean getIs_paused() {
    return mIsPaused;
  }

  public void setIs_paused(Boolean isPaused) {
    mIsPaused = isPaused;
  }

  public Long getUnpause_by() {
    return mUnpauseBy;
  }

  public void setUnpause_by(Long unpauseBy) {
    mUnpauseBy = unpauseBy;
  }

  public List<String> getOrder_types() {
    return mOrderTypes;
  }

  public void setOrder_types(List<String> orderTypes) {
    mOrderTypes = orderTypes;
  }

  public String getMessage() {
    return mMessage;
  }

  public void setMessage(String message) {
    mMessage = message;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseRestaurantPaused firebaseRestaurantPaused = (FirebaseRestaurantPaused) o;
    // List equality goes element by element in order, so the same order types in a different order
    // make two instances unequal.
    return Objects.equal(this.mIsPaused, firebaseRestaurantPaused.mIsPaused) &&
            Objects.equal(this.mUnpauseBy, firebaseRestaurantPaused.mUnpauseBy) &&
            Objects.equal(this.mOrderTypes, firebaseRestaurantPaused.mOrderTypes) &&
            Objects.equal(this.mMessage, firebaseRestaurantPaused.mMessage);
  }

  @Override
  public int hashCode() {
    // Matches equals field for field; the list's hash follows its contents, so editing the list
    // after hashing changes the result.
    return Objects.hashCode(mIsPaused, mUnpauseBy, mOrderTypes, mMessage);
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class FirebaseOrder {\n");
    sb.append("    mIsPaused: ").append(toIndentedString(mIsPaused)).append("\n");
    sb.append("    mUnpauseBy: ").append(toIndentedString(mUnpauseBy)).append("\n");
    sb.append("    mOrderTypes: ").append(toIndentedString(mOrderTypes)).append("\n");
    sb.append("    mMessage: ").append(toIndentedString(mMessage)).append("\n");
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
