/*
 * Pairs a member's contact number with the NewFinancials they submit; NewSubmission places one of
 * these under leader_submission.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * What a member submits: a contact number and their financials.
 */
public class NewMemberSubmission {

    @SerializedName("contact_number")
    private String contactNumber = null;

    /**
     * Financials of this member's part; null until set.
     */
    @SerializedName("financials")
    private NewFinancials financials = null;

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public NewFinancials getFinancials() {
        return financials;
    }

    public void setFinancials(NewFinancials financials) {
        this.financials = financials;
    }
}
