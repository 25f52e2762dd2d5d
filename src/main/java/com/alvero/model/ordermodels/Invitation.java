/*
 * Each of the three nested objects stays null when its key is absent, so callers check it before
 * reading the group limits, the leader's name or the restaurant.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * A group order found by its group code: the group, its leader and the restaurant.
 */
public class Invitation {

    /**
     * Uses the primitive-field Group, so once the group is present its limits read as numbers and
     * never as null.
     */
    @SerializedName("group")
    private Group group = null;

    @SerializedName("leader")
    private Leader leader = null;

    @SerializedName("restaurant")
    private Restaurant restaurant = null;

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Leader getLeader() {
        return leader;
    }

    public void setLeader(Leader leader) {
        this.leader = leader;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }
}
