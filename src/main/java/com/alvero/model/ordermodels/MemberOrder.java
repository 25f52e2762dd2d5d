/*
 * Holds one member's identity, leader flag, ordered list of items and nested submission; unlike
 * FirebaseMemberOrder, the items are a list here and the leader flag is a primitive.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One member's part of an order.
 */
public class MemberOrder {

    @SerializedName("id")
    private String id = null;

    @SerializedName("name")
    private String name = null;

    /**
     * Primitive boolean, so a missing is_leader key reads as false rather than null.
     */
    @SerializedName("is_leader")
    private boolean isLeader;

    /**
     * Null until set or read in, so an empty order may hold null instead of an empty list.
     */
    @SerializedName("items")
    private List<OrderItem> items = null;

    @SerializedName("submission")
    private MemberSubmission submission = null;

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

    public boolean getIsLeader() {
        return isLeader;
    }

    public void setIsLeader(boolean isLeader) {
        this.isLeader = isLeader;
    }

    public List<OrderItem> getItems() {
        return items;
    }

    public void setItems(List<OrderItem> items) {
        this.items = items;
    }

    public MemberSubmission getSubmission() {
        return submission;
    }

    public void setSubmission(MemberSubmission submission) {
        this.submission = submission;
    }
}
