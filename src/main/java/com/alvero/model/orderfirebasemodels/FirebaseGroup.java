/*
 * Keeps the group settings of a stored order as nullable boxed values, so an absent key reads as
 * null and stays distinct from an explicit 0 or false. equals and hashCode use the same five
 * fields, so instances that are equal by value share a hash.
 */
package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * Group settings of an order. Zero limits mean no limit.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseGroup {

  @SerializedName("group_code")
  private Integer groupCode = null;

  @SerializedName("is_leader_buying")
  private Boolean isLeaderBuying = null;

  /**
   * Both caps are nullable doubles, so a caller reading them must handle null, 0 and a positive
   * amount as three separate cases.
   */
  @SerializedName("max_amount_member")
  private Double maxAmountMember = null;

  @SerializedName("max_amount_order")
  private Double maxAmountOrder = null;

  @SerializedName("max_number_of_people")
  private Integer maxNumberOfPeople = null;

  public Integer getGroup_code() {
    return groupCode;
  }

  public void setGroup_code(Integer groupCode) {
    this.groupCode = groupCode;
  }

  /**
   * Returns a Boolean, so unboxing it straight into a boolean throws NullPointerException when the
   * key was absent.
   */
  public Boolean getIs_leader_buying() {
    return isLeaderBuying;
  }

  public void setIs_leader_buying(Boolean isLeaderBuying) {
    this.isLeaderBuying = isLeaderBuying;
  }

  public Double getMax_amount_member() {
    return maxAmountMember;
  }

  public void setMax_amount_member(Double maxAmountMember) {
    this.maxAmountMember = maxAmountMember;
  }

  public Double getMax_amount_order() {
    return maxAmountOrder;
  }

  public void setMax_amount_order(Double maxAmountOrder) {
    this.maxAmountOrder = maxAmountOrder;
  }

  public Integer getMax_number_of_people() {
    return maxNumberOfPeople;
  }

  public void setMax_number_of_people(Integer maxNumberOfPeople) {
    this.maxNumberOfPeople = maxNumberOfPeople;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseGroup other = (FirebaseGroup) o;
    // Null-safe field-by-field comparison: a null field equals only null, so maxNumberOfPeople
    // null and maxNumberOfPeople 0 make two groups unequal.
    return Objects.equal(this.groupCode, other.groupCode) &&
        Objects.equal(this.isLeaderBuying, other.isLeaderBuying) &&
        Objects.equal(this.maxAmountMember, other.maxAmountMember) &&
        Objects.equal(this.maxAmountOrder, other.maxAmountOrder) &&
        Objects.equal(this.maxNumberOfPeople, other.maxNumberOfPeople);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(groupCode, isLeaderBuying, maxAmountMember, maxAmountOrder, maxNumberOfPeople);
  }
}
