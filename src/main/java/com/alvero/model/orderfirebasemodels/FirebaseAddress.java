/*
 * Model of a submitted order's delivery address, mapped by Gson through the annotations and by the
 * realtime database through the accessor names. Equality and hashing cover all five fields,
 * null-safe, so two addresses match only when every line, city, state and zip matches exactly,
 * case included.
 */
package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * Delivery address of a submitted order.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseAddress {

  @SerializedName("line_1")
  private String line1 = null;

  @SerializedName("line_2")
  private String line2 = null;

  @SerializedName("city")
  private String city = null;

  @SerializedName("state")
  private String state = null;

  @SerializedName("zip")
  private String zip = null;

  /**
   * The underscore in getLine_1 makes the database key "line_1", matching the Gson name; without
   * it the key would be "line1".
   */
  public String getLine_1() {
    return line1;
  }

  public void setLine_1(String line1) {
    this.line1 = line1;
  }

  public String getLine_2() {
    return line2;
  }

  public void setLine_2(String line2) {
    this.line2 = line2;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getZip() {
    return zip;
  }

  public void setZip(String zip) {
    this.zip = zip;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseAddress other = (FirebaseAddress) o;
    return Objects.equal(this.line1, other.line1) &&
        Objects.equal(this.line2, other.line2) &&
        Objects.equal(this.city, other.city) &&
        Objects.equal(this.state, other.state) &&
        Objects.equal(this.zip, other.zip);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal addresses hash alike.
    return Objects.hashCode(line1, line2, city, state, zip);
  }
}
