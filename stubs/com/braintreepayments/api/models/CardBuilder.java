// Stand-in for the Braintree v1 SDK's CardBuilder: the card fields handed to Braintree.tokenize (see Braintree).
// The two getters are the stand-in's own, for Braintree.tokenize; call sites use the library's builder methods.
package com.braintreepayments.api.models;

public class CardBuilder {

    private String cardNumber;
    private String expirationDate;

    public CardBuilder cardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public CardBuilder cvv(String cvv) {
        return this;
    }

    public CardBuilder expirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
        return this;
    }

    public CardBuilder postalCode(String postalCode) {
        return this;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
