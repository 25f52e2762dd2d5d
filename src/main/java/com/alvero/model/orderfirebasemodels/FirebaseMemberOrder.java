/*
 * Stores one member's chosen items in a map and their submission as a nested object, with id, name
 * and leader flag beside them. equals and hashCode fold in the items map and the submission, so
 * two member orders match only when every item entry and the submitted financials also match by
 * their own equals.
 */
package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One member's part of an order; items are keyed by member item id.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseMemberOrder {

  @SerializedName("id")
  private String id = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("is_leader")
  private Boolean isLeader = null;

  /**
   * Stays null until set or read in, so callers must check for null before iterating; the getter
   * hands back the stored map itself, so changes made through it change this object.
   */
  @SerializedName("items")
  private Map<String, FirebaseOrderItem> items = null;

  @SerializedName("submission")
  private FirebaseMemberSubmission submission = null;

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

  public Boolean getIs_leader() {
    return isLeader;
  }

  public void setIs_leader(Boolean isLeader) {
    this.isLeader = isLeader;
  }

  public Map<String, FirebaseOrderItem> getItems() {
    return items;
  }

  public void setItems(Map<String, FirebaseOrderItem> items) {
    this.items = items;
  }

  public FirebaseMemberSubmission getSubmission() {
    return submission;
  }

  public void setSubmission(FirebaseMemberSubmission submission) {
    this.submission = submission;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseMemberOrder other = (FirebaseMemberOrder) o;
    // Map comparison ignores iteration order and checks each key's value with equals.
    return Objects.equal(this.id, other.id) &&
        Objects.equal(this.name, other.name) &&
        Objects.equal(this.isLeader, other.isLeader) &&
        Objects.equal(this.items, other.items) &&
        Objects.equal(this.submission, other.submission);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id, name, isLeader, items, submission);
  }
}
