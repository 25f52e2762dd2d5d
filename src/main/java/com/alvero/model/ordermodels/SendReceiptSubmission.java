package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Asks for the receipt of an order to be emailed to these users.
 */
public class SendReceiptSubmission {

    @SerializedName("users")
    private List<ReceiptUser> users = null;

    public List<ReceiptUser> getUsers() {
        return users;
    }

    public void setUsers(List<ReceiptUser> users) {
        this.users = users;
    }
}
