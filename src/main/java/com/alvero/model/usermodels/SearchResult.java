/*
 * Wraps a search response that carries two separate Gson-mapped lists: matching restaurants under
 * "restaurants" and matching items under "items". Either list stays null when its key is absent,
 * so callers must tell null apart from an empty list. equals and hashCode delegate to the lists'
 * own equals and hashCode, which for restaurants reaches the full ten-field SearchRestaurant
 * comparison.
 */
package com.alvero.model.usermodels;

import com.alvero.model.searchModels.SearchItem;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResult {
  @SerializedName("restaurants")
  private List<SearchRestaurant> mRestaurants = null;

  @SerializedName("items")
  private List<SearchItem> mItems = null;

  public SearchResult() {
  }
  
  /**
   * List of matching restaurants
   * @return restaurants
  **/
  public List<SearchRestaurant> getRestaurants() {
    return mRestaurants;
  }

  public void setRestaurants(List<SearchRestaurant> restaurants) {
    mRestaurants = restaurants;
  }


  /**
   * List of matching items
   * @return items
  **/
  public List<SearchItem> getItems() {
    return mItems;
  }

  public void setItems(List<SearchItem> items) {
    mItems = items;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SearchResult searchResult = (SearchResult) o;
    return Objects.equal(this.mRestaurants, searchResult.mRestaurants) &&
        Objects.equal(this.mItems, searchResult.mItems);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(mRestaurants, mItems);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SearchResult {\n");
    
    sb.append("    mRestaurants: ").append(toIndentedString(mRestaurants)).append("\n");
    sb.append("    mItems: ").append(toIndentedString(mItems)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Nested SearchRestaurant output spans several lines, so each of its newlines gains four
    // spaces and its fields sit indented under the mRestaurants label.
    return o.toString().replace("\n", "\n    ");
  }

}
