// Stand-in for the Braintree v1 SDK's CardBuilder: the card fields handed to Braintree.tokenize (see Braintree).
package com.braintreepayments.api.models;

public class CardBuilder {

    private String cardNumber;

    public CardBuilder cardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public CardBuilder cvv(String cvv) {
        return this;
    }

    public CardBuilder expirationDate(String expirationDate) {
        return this;
    }

    public CardBuilder postalCode(String postalCode) {
        return this;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
