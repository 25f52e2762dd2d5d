package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * What a member submitted: the financials of their part.
 */
public class MemberSubmission {

    @SerializedName("financials")
    private Financials financials = null;

    public Financials getFinancials() {
        return financials;
    }

    public void setFinancials(Financials financials) {
        this.financials = financials;
    }
}
