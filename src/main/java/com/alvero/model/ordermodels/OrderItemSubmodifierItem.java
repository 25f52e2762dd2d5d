/*
 * Forms the leaf level of an item's modifier tree, held in the list of an OrderItemModifierItem.
 * It repeats the same ids, name and price as the level above but has no nested list, so nothing
 * lies below it.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * A submodifier chosen under a modifier of an order item.
 */
public class OrderItemSubmodifierItem {

    @SerializedName("id")
    private String id = null;

    @SerializedName("menu_modifier_id")
    private String menuModifierId = null;

    @SerializedName("menu_modifier_item_id")
    private String menuModifierItemId = null;

    @SerializedName("name")
    private String name = null;

    /**
     * Boxed Double that stays null when the key is absent; code that unboxes it to add prices must
     * check for null first.
     */
    @SerializedName("price")
    private Double price = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMenuModifierId() {
        return menuModifierId;
    }

    public void setMenuModifierId(String menuModifierId) {
        this.menuModifierId = menuModifierId;
    }

    public String getMenuModifierItemId() {
        return menuModifierItemId;
    }

    public void setMenuModifierItemId(String menuModifierItemId) {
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
}
