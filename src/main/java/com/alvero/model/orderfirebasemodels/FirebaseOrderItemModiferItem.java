/*
 * Describes one chosen modifier with its menu ids, name and price, and a list of nested
 * submodifier choices. getTotalPrice turns each price into a two-decimal BigDecimal through
 * roundedPrice and adds them, so the sum is exact in decimal rather than in double. equals and
 * hashCode include the submodifier list, which is compared in order.
 */
package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A modifier chosen for an order item, with its submodifiers.
 * Accessors are named after the snake_case keys, which the realtime database maps by.
 */
public class FirebaseOrderItemModiferItem {

  @SerializedName("id")
  private String id = null;

  @SerializedName("menu_modifier_id")
  private String menuModifierId = null;

  @SerializedName("menu_modifier_item_id")
  private String menuModifierItemId = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("price")
  private Double price = null;

  /**
   * Starts as an empty list so getTotalPrice and callers can loop without a null check, though
   * setModifier_items(null) still stores null, which getTotalPrice tolerates.
   */
  @SerializedName("modifier_items")
  private List<FirebaseOrderItemSubmodiferItem> modifierItems = new ArrayList<>();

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

  public List<FirebaseOrderItemSubmodiferItem> getModifier_items() {
    return modifierItems;
  }

  public void setModifier_items(List<FirebaseOrderItemSubmodiferItem> modifierItems) {
    this.modifierItems = modifierItems;
  }

  // the modifier's price, rounded as in FirebaseOrderItem, plus its submodifier prices
  public BigDecimal getTotalPrice() {
    // Each term is rounded before adding, not the sum afterwards: prices 1.005 and 2.005 give 1.01
    // + 2.01 = 3.02, where summing first and then rounding would give 3.01.
    BigDecimal totalPrice = roundedPrice(price);
    if (modifierItems != null) {
      for (FirebaseOrderItemSubmodiferItem subModifierItem : modifierItems) {
        // Null entries in the list are skipped, and a submodifier with a null price adds 0.00.
        if (subModifierItem != null) {
          totalPrice = totalPrice.add(roundedPrice(subModifierItem.getPrice()));
        }
      }
    }
    return totalPrice;
  }

  private static BigDecimal roundedPrice(Double value) {
    if (value == null) {
      return BigDecimal.ZERO.setScale(2);
    }
    // valueOf goes through Double.toString, so 2.675 becomes 2.675 and rounds half up to 2.68
    // rather than following the binary value just below it; a NaN or infinite price throws
    // NumberFormatException.
    return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseOrderItemModiferItem other = (FirebaseOrderItemModiferItem) o;
    return Objects.equal(this.id, other.id) &&
        Objects.equal(this.menuModifierId, other.menuModifierId) &&
        Objects.equal(this.menuModifierItemId, other.menuModifierItemId) &&
        Objects.equal(this.name, other.name) &&
        Objects.equal(this.price, other.price) &&
        Objects.equal(this.modifierItems, other.modifierItems);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id, menuModifierId, menuModifierItemId, name, price, modifierItems);
  }
}
