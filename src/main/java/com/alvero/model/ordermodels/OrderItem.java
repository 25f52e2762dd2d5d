/*
 * Describes an item in a member's part of an order as read back: menu item id, name, price,
 * special instructions and chosen modifiers. Unlike NewOrderItem, it has no id, restaurant id, tax
 * rate or lead time fields.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An item of a member's order, with its modifiers.
 */
public class OrderItem {

    @SerializedName("menu_item_id")
    private String menuItemId = null;

    @SerializedName("name")
    private String name = null;

    /**
     * Price as a Double. Modifier prices stay on each OrderItemModifierItem and are not added in
     * here.
     */
    @SerializedName("price")
    private Double price = null;

    @SerializedName("special_instructions")
    private String specialInstructions = null;

    /**
     * Modifiers chosen for this item, each of which carries its own submodifier list.
     */
    @SerializedName("modifier_items")
    private List<OrderItemModifierItem> modifierItems = null;

    public String getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(String menuItemId) {
        this.menuItemId = menuItemId;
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

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public List<OrderItemModifierItem> getModifierItems() {
        return modifierItems;
    }

    public void setModifierItems(List<OrderItemModifierItem> modifierItems) {
        this.modifierItems = modifierItems;
    }
}
