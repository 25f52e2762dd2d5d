package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * A refund or upcharge made to a member's financials after submission.
 */
public class Adjustment {

    @SerializedName("amount")
    private Double amount = null;

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
