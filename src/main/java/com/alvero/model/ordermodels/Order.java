/*
 * Models an order read back from the server. Gson maps it field by field into nested Restaurant,
 * MemberOrder, Group, Submission, Rejection and Delivery objects. Any nested part whose key is
 * absent stays null, so readers must check each one before using it.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An order as the orders API returns it.
 */
public class Order {

    @SerializedName("id")
    private String id = null;

    /**
     * Primitive boolean, so an absent is_in_progress key reads as false, never as null.
     */
    @SerializedName("is_in_progress")
    private boolean isInProgress;

    @SerializedName("restaurant")
    private Restaurant restaurant = null;

    @SerializedName("members")
    private List<MemberOrder> members = null;

    @SerializedName("group")
    private Group group = null;

    @SerializedName("submission")
    private Submission submission = null;

    /**
     * Holds the reason when the key is present; null otherwise, so a null check tells whether a
     * rejection exists.
     */
    @SerializedName("rejection")
    private Rejection rejection = null;

    @SerializedName("delivery")
    private Delivery delivery = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getIsInProgress() {
        return isInProgress;
    }

    public void setIsInProgress(boolean isInProgress) {
        this.isInProgress = isInProgress;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    /**
     * The getter is named getMembersList while the setter is setMembers. Both work on the same
     * members list, which is stored and returned by reference.
     */
    public List<MemberOrder> getMembersList() {
        return members;
    }

    public void setMembers(List<MemberOrder> members) {
        this.members = members;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Submission getSubmission() {
        return submission;
    }

    public void setSubmission(Submission submission) {
        this.submission = submission;
    }

    public Rejection getRejection() {
        return rejection;
    }

    public void setRejection(Rejection rejection) {
        this.rejection = rejection;
    }

    public Delivery getDelivery() {
        return delivery;
    }

    public void setDelivery(Delivery delivery) {
        this.delivery = delivery;
    }
}
