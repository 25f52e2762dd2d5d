/*
 * Holds one restaurant entry of a search response as a mutable bean whose fields Gson fills from
 * the JSON keys named in each @SerializedName annotation. Every field is a boxed type that starts
 * as null, so a key missing from the JSON stays null rather than becoming zero, and callers must
 * check for null before unboxing. equals and hashCode both cover all ten fields, so equal objects
 * get equal hashes. toString prints one field per line through toIndentedString.
 */
package com.alvero.model.usermodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

public class SearchRestaurant {
  /**
   * Gson binds the quoted JSON key, not the Java field name, so the field can be renamed freely
   * but changing the string breaks parsing.
   */
  @SerializedName("id")
  private String mId = null;

  @SerializedName("name")
  private String mName = null;

  /**
   * Longitude and latitude are Double, so a missing coordinate reads as null, and unboxing
   * getLongitude() into a double then throws NullPointerException.
   */
  @SerializedName("longitude")
  private Double mLongitude = null;

  @SerializedName("latitude")
  private Double mLatitude = null;


  @SerializedName("phone")
  private String mPhone = null;

  @SerializedName("cover_url")
  private String mCoverUrl = null;

  @SerializedName("logo_url")
  private String mLogoUrl = null;

  /**
   * Kept as a Long exactly as received, with no unit conversion done here.
   */
  @SerializedName("last_updated_date")
  private Long mLastUpdatedDate = null;

  /**
   * An Integer rather than a boolean keeps the raw number from the JSON, and null marks an absent
   * key as distinct from 0.
   */
  @SerializedName("is_disabled")
  private Integer mIsDisabled = null;

  @SerializedName("supported_order_methods")
  private Integer mSupportedOrderMethods = null;

  /**
   * The no-argument constructor leaves every field null, and Gson can use it when deserializing.
   */
  public SearchRestaurant() {
  }

  /**
   * Get id
   * @return id
  **/
  public String getId() {
    return mId;
  }

  public void setId(String id) {
    mId = id;
  }


  /**
   * Get name
   * @return name
  **/
  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }


  /**
   * Get longitude
   * @return longitude
  **/
  public Double getLongitude() {
    return mLongitude;
  }

  public void setLongitude(Double longitude) {
    mLongitude = longitude;
  }


  /**
   * Get latitude
   * @return latitude
  **/
  public Double getLatitude() {
    return mLatitude;
  }

  public void setLatitude(Double latitude) {
    mLatitude = latitude;
  }


  /**
   * Get phone
   * @return phone
  **/
  public String getPhone() {
    return mPhone;
  }

  public void setPhone(String phone) {
    mPhone = phone;
  }


  /**
   * Get coverUrl
   * @return coverUrl
  **/
  public String getCoverUrl() {
    return mCoverUrl;
  }

  public void setCoverUrl(String coverUrl) {
    mCoverUrl = coverUrl;
  }


  /**
   * Get logoUrl
   * @return logoUrl
  **/
  public String getLogoUrl() {
    return mLogoUrl;
  }

  public void setLogoUrl(String logoUrl) {
    mLogoUrl = logoUrl;
  }


  /**
   * Get lastUpdatedDate
   * @return lastUpdatedDate
  **/
  public Long getLastUpdatedDate() {
    return mLastUpdatedDate;
  }

  public void setLastUpdatedDate(Long lastUpdatedDate) {
    mLastUpdatedDate = lastUpdatedDate;
  }


  /**
   * Get isDisabled
   * @return isDisabled
  **/
  public Integer getIsDisabled() {
    return mIsDisabled;
  }

  public void setIsDisabled(Integer isDisabled) {
    mIsDisabled = isDisabled;
  }


  /**
   * Get supportedOrderMethods
   * @return supportedOrderMethods
  **/
  public Integer getSupportedOrderMethods() {
    return mSupportedOrderMethods;
  }

  public void setSupportedOrderMethods(Integer supportedOrderMethods) {
    mSupportedOrderMethods = supportedOrderMethods;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals a
    // SearchRestaurant, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SearchRestaurant searchRestaurant = (SearchRestaurant) o;
    // Objects.equal treats two nulls as equal, so two freshly built instances are equal. The
    // coordinates compare through Double.equals, so 0.0 and -0.0 differ and NaN equals NaN.
    return Objects.equal(this.mId, searchRestaurant.mId) &&
        Objects.equal(this.mName, searchRestaurant.mName) &&
        Objects.equal(this.mLongitude, searchRestaurant.mLongitude) &&
        Objects.equal(this.mLatitude, searchRestaurant.mLatitude) &&
        Objects.equal(this.mPhone, searchRestaurant.mPhone) &&
        Objects.equal(this.mCoverUrl, searchRestaurant.mCoverUrl) &&
        Objects.equal(this.mLogoUrl, searchRestaurant.mLogoUrl) &&
        Objects.equal(this.mLastUpdatedDate, searchRestaurant.mLastUpdatedDate) &&
        Objects.equal(this.mIsDisabled, searchRestaurant.mIsDisabled) &&
        Objects.equal(this.mSupportedOrderMethods, searchRestaurant.mSupportedOrderMethods);
  }

  @Override
  public int hashCode() {
    // This must list the same fields as equals, because adding a field to only one of them breaks
    // hash-based collections.
    return Objects.hashCode(mId, mName, mLongitude, mLatitude, mPhone, mCoverUrl, mLogoUrl, mLastUpdatedDate, mIsDisabled, mSupportedOrderMethods);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SearchRestaurant {\n");
    
    // The labels use the member names with their m prefix, not the JSON keys.
    sb.append("    mId: ").append(toIndentedString(mId)).append("\n");
    sb.append("    mName: ").append(toIndentedString(mName)).append("\n");
    sb.append("    mLongitude: ").append(toIndentedString(mLongitude)).append("\n");
    sb.append("    mLatitude: ").append(toIndentedString(mLatitude)).append("\n");
    sb.append("    mPhone: ").append(toIndentedString(mPhone)).append("\n");
    sb.append("    mCoverUrl: ").append(toIndentedString(mCoverUrl)).append("\n");
    sb.append("    mLogoUrl: ").append(toIndentedString(mLogoUrl)).append("\n");
    sb.append("    mLastUpdatedDate: ").append(toIndentedString(mLastUpdatedDate)).append("\n");  
    sb.append("    mIsDisabled: ").append(toIndentedString(mIsDisabled)).append("\n");
    sb.append("    mSupportedOrderMethods: ").append(toIndentedString(mSupportedOrderMethods)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // An unset field prints as "null" instead of throwing.
    if (o == null) {
      return "null";
    }
    // For example, a value "a\nb" becomes "a\n    b", so continuation lines line up under the
    // four-space field indent.
    return o.toString().replace("\n", "\n    ");
  }

}
