/*
 * Describes one item a member adds to a new order: its ids, name, price, notes, tax rate, lead
 * time and chosen modifiers. Modifiers nest as OrderItemModifierItem objects, and each of those
 * holds its own list of submodifiers, giving a two-level tree under each item.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An item added to an order, with its modifiers.
 */
public class NewOrderItem {

    /**
     * Held apart from restaurantId and menuItemId; all three are strings, and none is checked,
     * parsed or derived from another here.
     */
    @SerializedName("id")
    private String id = null;

    @SerializedName("restaurant_id")
    private String restaurantId = null;

    @SerializedName("menu_item_id")
    private String menuItemId = null;

    @SerializedName("name")
    private String name = null;

    /**
     * Price and taxRate are Doubles stored as given. Nothing here multiplies them or adds modifier
     * prices, so any tax or total has to be worked out by the caller.
     */
    @SerializedName("price")
    private Double price = null;

    @SerializedName("special_instructions")
    private String specialInstructions = null;

    @SerializedName("tax_rate")
    private Double taxRate = null;

    /**
     * Boxed Long, so it stays null when unset; no unit conversion happens here.
     */
    @SerializedName("lead_time")
    private Long leadTime = null;

    /**
     * Modifiers chosen for this item. OrderItem uses the same OrderItemModifierItem type for
     * orders that are read back.
     */
    @SerializedName("modifier_items")
    private List<OrderItemModifierItem> modifierItems = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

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

    public Double getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(Double taxRate) {
        this.taxRate = taxRate;
    }

    public Long getLeadTime() {
        return leadTime;
    }

    public void setLeadTime(Long leadTime) {
        this.leadTime = leadTime;
    }

    public List<OrderItemModifierItem> getModifierItems() {
        return modifierItems;
    }

    public void setModifierItems(List<OrderItemModifierItem> modifierItems) {
        this.modifierItems = modifierItems;
    }
}
