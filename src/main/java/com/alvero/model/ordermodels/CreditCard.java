/*
 * Holds the card details sent with an order; convertCard fills one from a saved user card by
 * copying the payment token, last four digits and type. The image URL has no counterpart in that
 * conversion and stays null unless set separately.
 */
package com.alvero.model.ordermodels;

import com.alvero.model.usermodels.Card;
import com.google.gson.annotations.SerializedName;

/**
 * Card used to pay for one member's part of an order.
 */
public class CreditCard {

    @SerializedName("payment_token")
    private String paymentToken = null;

    @SerializedName("last_four")
    private String lastFour = null;

    @SerializedName("type")
    private String type = null;

    @SerializedName("image_url")
    private String imageUrl = null;

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Builds the order form of a saved card: its token, last four digits and card type.
     */
    public static CreditCard convertCard(Card card) {
        // A null card throws NullPointerException at the first getter call; the result is a new
        // object, so later changes to it do not touch the saved card.
        CreditCard creditCard = new CreditCard();
        creditCard.setPaymentToken(card.getToken());
        creditCard.setLastFour(card.getLast4());
        creditCard.setType(card.getCardType());
        return creditCard;
    }
}
