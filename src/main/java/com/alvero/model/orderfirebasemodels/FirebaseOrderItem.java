/*
 * Holds one ordered menu item as Gson maps it to and from snake_case JSON keys, with a list of
 * modifier items that each carry their own sub-modifier list. getTotalPrice adds each modifier's
 * total to the item price as a BigDecimal. convertNewOrderItem copies the item and both modifier
 * levels into NewOrderItem, OrderItemModifierItem and OrderItemSubmodifierItem objects. equals and
 * hashCode compare identifiers, name, price, instructions and modifiers, so two items that differ
 * only in tax rate, alcohol flag or lead time count as equal.
 */
package com.alvero.model.orderfirebasemodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.ordermodels.OrderItemModifierItem;
import com.alvero.model.ordermodels.OrderItemSubmodifierItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Every field is a boxed type that starts as null, so an unset value can be told apart from zero
 * or false; only modifierItems starts as an empty list.
 */
public class FirebaseOrderItem {
  @SerializedName("id")
  private String id = null;

  @SerializedName("restaurant_id")
  private String restaurantId = null;

  @SerializedName("menu_item_id")
  private String menuItemId = null;

  @SerializedName("member_item_id")
  private String memberItemId = null;

  @SerializedName("name")
  private String name = null;

  @SerializedName("price")
  private Double price = null;

  @SerializedName("special_instructions")
  private String specialInstructions = null;

  @SerializedName("tax_rate")
  private Double taxRate = null;

  @SerializedName("is_alcoholic")
  private Boolean isAlcoholic = null;

  @SerializedName("lead_time")
  private Long leadTime = null;

  /**
   * Starts empty, but setModifier_items can replace it with null or with a list holding nulls.
   * getTotalPrice skips both cases, while convertNewOrderItem throws NullPointerException on
   * either.
   */
  @SerializedName("modifier_items")
  private List<FirebaseOrderItemModiferItem> modifierItems = new ArrayList<>();

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Accessor names use snake_case to mirror the JSON keys, while the fields themselves are
   * camelCase.
   */
  public String getRestaurant_id() {
    return restaurantId;
  }

  public void setRestaurant_id(String restaurantId) {
    this.restaurantId = restaurantId;
  }

  public String getMenu_item_id() {
    return menuItemId;
  }

  public void setMenu_item_id(String menuItemId) {
    this.menuItemId = menuItemId;
  }

  public String getMember_item_id() {
    return memberItemId;
  }

  public void setMember_item_id(String memberItemId) {
    this.memberItemId = memberItemId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Double getPrice() {
    return this.price;
  }

  public void setPrice(Double price) {
    this.price = price;
  }

  public String getSpecial_instructions() {
    return specialInstructions;
  }

  public void setSpecial_instructions(String specialInstructions) {
    this.specialInstructions = specialInstructions;
  }

  public Double getTax_rate() {
    return taxRate;
  }

  public void setTax_rate(Double taxRate) {
    this.taxRate = taxRate;
  }

  public Boolean getIs_alcoholic() {
    return isAlcoholic;
  }

  public void setIs_alcoholic(Boolean isAlcoholic) {
    this.isAlcoholic = isAlcoholic;
  }

  public Long getLead_time() {
    return leadTime;
  }

  public void setLead_time(Long leadTime) {
    this.leadTime = leadTime;
  }

  /**
   * Returns the stored list itself rather than a copy, so changes made through it affect totals,
   * conversion and equality.
   */
  public List<FirebaseOrderItemModiferItem> getModifier_items() {
    return modifierItems;
  }

  public void setModifier_items(List<FirebaseOrderItemModiferItem> modifierItems) {
    this.modifierItems = modifierItems;
  }

  // add item price and modifier prices together and return total price
  public BigDecimal getTotalPrice() {
    // initialize our final price result
    BigDecimal finalPrice = (price == null ? BigDecimal.ZERO : BigDecimal.valueOf(price))
            .setScale(2,BigDecimal.ROUND_HALF_UP);

    // The base price above is rounded to 2 places half-up from the double's decimal string, so
    // 2.675 becomes 2.68. A null price counts as 0.00. Modifier totals are added unrounded, so
    // the sum keeps the larger scale of its terms.
    if (modifierItems != null) {
      // loop through each modifier item
      for (FirebaseOrderItemModiferItem modifierItem : modifierItems) {
        // Null entries are passed over rather than dereferenced.
        if (modifierItem != null) {
          // Worked example: a price of 5.0 starts at 5.00, then modifier totals of 1.50 and 0.25
          // are added to give 6.75.
          BigDecimal mainItemPrice = modifierItem.getTotalPrice();
          // add the main price and the options price together
          finalPrice = finalPrice.add(mainItemPrice);
        }
      }
    }

    // The result is never null; with no price and no modifiers it is 0.00.
    return finalPrice;
  }

  /**
   * Copies price, ids, name, special instructions and lead time; memberItemId, taxRate and
   * isAlcoholic are not carried over. The lists it builds are new, but the strings and boxed
   * numbers are the same references.
   */
  public NewOrderItem convertNewOrderItem(){
    NewOrderItem newOrderItem = new NewOrderItem();
    newOrderItem.setPrice(this.price);
    newOrderItem.setRestaurantId(restaurantId);
    newOrderItem.setId(id);
    newOrderItem.setName(name);
    newOrderItem.setMenuItemId(menuItemId);
    newOrderItem.setSpecialInstructions(specialInstructions);
    newOrderItem.setLeadTime(leadTime);

    // Needs a non-null modifierItems list with no null entries, and each modifier needs a non-null
    // sub-list too. Order is kept at both levels.
    List<OrderItemModifierItem> modifierItemList = new ArrayList<>();
    for (FirebaseOrderItemModiferItem modifierItem: modifierItems){
      OrderItemModifierItem newModifierItem = new OrderItemModifierItem();
      newModifierItem.setName(modifierItem.getName());
      newModifierItem.setPrice(modifierItem.getPrice());
      newModifierItem.setMenuModifierItemId(modifierItem.getMenu_modifier_item_id());
      newModifierItem.setMenuModifierId(modifierItem.getMenu_modifier_id());
      newModifierItem.setId(modifierItem.getId());

      // A fresh list is made for each modifier, so sub-modifiers never mix between modifiers.
      List<OrderItemSubmodifierItem> subModifierItemList = new ArrayList<>();
      for (FirebaseOrderItemSubmodiferItem subModifierItem: modifierItem.getModifier_items()){
        OrderItemSubmodifierItem newSubModifierItem = new OrderItemSubmodifierItem();
        newSubModifierItem.setName(subModifierItem.getName());
        newSubModifierItem.setPrice(subModifierItem.getPrice());
        newSubModifierItem.setMenuModifierItemId(subModifierItem.getMenu_modifier_item_id());
        newSubModifierItem.setMenuModifierId(subModifierItem.getMenu_modifier_id());
        newSubModifierItem.setId(subModifierItem.getId());
        subModifierItemList.add(newSubModifierItem);
      }
      newModifierItem.setModifierItems(subModifierItemList);

      modifierItemList.add(newModifierItem);
    }

    newOrderItem.setModifierItems(modifierItemList);

    return newOrderItem;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing with getClass rather than instanceof means an instance of a subclass is never
    // equal to a FirebaseOrderItem.
    if (o == null || getClass() != o.getClass()) return false;
    FirebaseOrderItem firebaseOrderItem = (FirebaseOrderItem) o;
    return Objects.equal(this.id, firebaseOrderItem.id) &&
            Objects.equal(this.restaurantId, firebaseOrderItem.restaurantId) &&
            Objects.equal(this.menuItemId, firebaseOrderItem.menuItemId) &&
            Objects.equal(this.memberItemId, firebaseOrderItem.memberItemId) &&
            Objects.equal(this.name, firebaseOrderItem.name) &&
            Objects.equal(this.price, firebaseOrderItem.price) &&
            Objects.equal(this.specialInstructions, firebaseOrderItem.specialInstructions) &&
            Objects.equal(this.modifierItems, firebaseOrderItem.modifierItems);
  }

  @Override
  public int hashCode() {
    // Hashes the same eight fields that equals compares, so equal items hash alike. All fields are
    // mutable, so changing one after the item is put into a hash set or map leaves that entry
    // unreachable.
    return Objects.hashCode(id, restaurantId, menuItemId, memberItemId, name, price, specialInstructions, modifierItems);
  }

  @Override
  public String toString()  {
    // Nested values go through toIndentedString, so a multi-line modifier list stays indented
    // under its label.
    StringBuilder sb = new StringBuilder();
    sb.append("class FirebaseOrderItem {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    restaurantId: ").append(toIndentedString(restaurantId)).append("\n");
    sb.append("    menuItemId: ").append(toIndentedString(menuItemId)).append("\n");
    sb.append("    memberItemId: ").append(toIndentedString(memberItemId)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    price: ").append(toIndentedString(price)).append("\n");
    sb.append("    specialInstructions: ").append(toIndentedString(specialInstructions)).append("\n");
    sb.append("    taxRate: ").append(toIndentedString(taxRate)).append("\n");
    sb.append("    modifierItems: ").append(toIndentedString(modifierItems)).append("\n");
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
    // For "a\nb" this returns "a\n    b": every line after the first gains four spaces.
    return o.toString().replace("\n", "\n    ");
  }

}
