/*
 * Records one submodifier choice: its own id, the menu modifier and menu modifier item ids it
 * points to, a display name and a nullable price. The parent modifier reads only the price, adding
 * it after rounding in getTotalPrice, while equals and hashCode use all five fields.
 */
package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * A submodifier chosen under a modifier of an order item.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseOrderItemSubmodiferItem {

  @SerializedName("id")
  private String id = null;

  @SerializedName("menu_modifier_id")
  private String menuModifierId = null;

  @SerializedName("menu_modifier_item_id")
  private String menuModifierItemId = null;

  @SerializedName("name")
  private String name = null;

  /**
   * Nullable Double: a null price counts as 0.00 in the parent's total, while equals treats null
   * and 0.0 as different.
   */
  @SerializedName("price")
  private Double price = null;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getMenu_modifier_id() {
    return menuModifierId;
  }

  public void setMenu_modifier_id(String menuModifierId) {
    this.menuModifierId = menuModifierId;
  }

  public String getMenu_modifier_item_id() {
    return menuModifierItemId;
  }

  public void setMenu_modifier_item_id(String menuModifierItemId) {
    this.menuModifierItemId = menuModifierItemId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Double getPrice() {
    return price;
  }

  public void setPrice(Double price) {
    this.price = price;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseOrderItemSubmodiferItem other = (FirebaseOrderItemSubmodiferItem) o;
    // Null-safe comparison of all five fields; because the parent compares its list of these in
    // order, the same submodifiers in a different order make two modifiers unequal.
    return Objects.equal(this.id, other.id) &&
        Objects.equal(this.menuModifierId, other.menuModifierId) &&
        Objects.equal(this.menuModifierItemId, other.menuModifierItemId) &&
        Objects.equal(this.name, other.name) &&
        Objects.equal(this.price, other.price);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id, menuModifierId, menuModifierItemId, name, price);
  }
}
