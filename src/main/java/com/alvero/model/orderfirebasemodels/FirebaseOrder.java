/*
 * Forms the top of the stored order tree: restaurant, group, members, submission and rejection are
 * each nested objects of this package, and a null field means that branch is absent. equals and
 * hashCode walk the whole tree through each nested type's own equals and hashCode, so comparing
 * two orders compares every member and item beneath them.
 */
package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * An order as kept in the realtime database; members are keyed by user id.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseOrder {

  @SerializedName("id")
  private String id = null;

  @SerializedName("restaurant")
  private FirebaseRestaurant restaurant = null;

  @SerializedName("group")
  private FirebaseGroup group = null;

  /**
   * The getter returns the live field rather than a copy, and the field stays null until set or
   * read in, so an order without members may come back with null instead of an empty map.
   */
  @SerializedName("members")
  private Map<String, FirebaseMemberOrder> members = null;

  @SerializedName("submission")
  private FirebaseOrderSubmission submission = null;

  /**
   * A null here and a rejection whose reason is null are different: the second makes the order
   * unequal to one with no rejection.
   */
  @SerializedName("rejection")
  private FirebaseRejection rejection = null;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public FirebaseRestaurant getRestaurant() {
    return restaurant;
  }

  public void setRestaurant(FirebaseRestaurant restaurant) {
    this.restaurant = restaurant;
  }

  public FirebaseGroup getGroup() {
    return group;
  }

  public void setGroup(FirebaseGroup group) {
    this.group = group;
  }

  public Map<String, FirebaseMemberOrder> getMembers() {
    return members;
  }

  public void setMembers(Map<String, FirebaseMemberOrder> members) {
    this.members = members;
  }

  public FirebaseOrderSubmission getSubmission() {
    return submission;
  }

  public void setSubmission(FirebaseOrderSubmission submission) {
    this.submission = submission;
  }

  public FirebaseRejection getRejection() {
    return rejection;
  }

  public void setRejection(FirebaseRejection rejection) {
    this.rejection = rejection;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseOrder other = (FirebaseOrder) o;
    return Objects.equal(this.id, other.id) &&
        Objects.equal(this.restaurant, other.restaurant) &&
        Objects.equal(this.group, other.group) &&
        Objects.equal(this.members, other.members) &&
        Objects.equal(this.submission, other.submission) &&
        Objects.equal(this.rejection, other.rejection);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id, restaurant, group, members, submission, rejection);
  }
}
