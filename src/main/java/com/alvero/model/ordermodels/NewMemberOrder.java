/*
 * Describes one member entering a new order together with the items they add; NewOrder holds a
 * list of these under members.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A member and the items they add when an order is created.
 */
public class NewMemberOrder {

    @SerializedName("id")
    private String id = null;

    @SerializedName("name")
    private String name = null;

    @SerializedName("email_address")
    private String emailAddress = null;

    /**
     * Items this member adds; the setter stores the list reference it is given and the getter
     * returns that same reference, so a change made through either side shows up here.
     */
    @SerializedName("items")
    private List<NewOrderItem> items = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public List<NewOrderItem> getItems() {
        return items;
    }

    public void setItems(List<NewOrderItem> items) {
        this.items = items;
    }
}
