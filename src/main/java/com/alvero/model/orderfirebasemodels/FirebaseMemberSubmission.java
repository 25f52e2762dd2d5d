package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * What a member submitted: the financials of their part.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseMemberSubmission {

  @SerializedName("financials")
  private FirebaseFinancials financials = null;

  public FirebaseFinancials getFinancials() {
    return financials;
  }

  public void setFinancials(FirebaseFinancials financials) {
    this.financials = financials;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseMemberSubmission other = (FirebaseMemberSubmission) o;
    return Objects.equal(this.financials, other.financials);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(financials);
  }
}
