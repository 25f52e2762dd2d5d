/*
 * Forms the top-level body for creating an order, nesting a NewOrderRestaurant, a list of
 * NewMemberOrder entries and a NewGroup, each mapped to its JSON key by Gson.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A new order: the restaurant, its first members with their items, and the group settings if any.
 */
public class NewOrder {

    @SerializedName("restaurant")
    private NewOrderRestaurant restaurant = null;

    @SerializedName("members")
    private List<NewMemberOrder> members = null;

    /**
     * Stays null unless setGroup is called, for example when the order is not started as a group
     * order.
     */
    @SerializedName("group")
    private NewGroup group = null;

    public NewOrderRestaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(NewOrderRestaurant restaurant) {
        this.restaurant = restaurant;
    }

    public List<NewMemberOrder> getMembers() {
        return members;
    }

    public void setMembers(List<NewMemberOrder> members) {
        this.members = members;
    }

    public NewGroup getGroup() {
        return group;
    }

    public void setGroup(NewGroup group) {
        this.group = group;
    }
}
