/*
 * Carries only the credit_card object, in a request body that changes the card a member pays with.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Changes the card a member pays with.
 */
public class PaymentTokenBody {

    @SerializedName("credit_card")
    private CreditCard creditCard = null;

    public CreditCard getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }
}
