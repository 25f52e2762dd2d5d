/*
 * Models a saved payment card: ids, token, nickname, last four digits, card type, expiration date,
 * image URL and a default flag, mapped by Gson. Two transient flags live only in memory, so each
 * new parse starts them at false. A fluent cardType method sets the type and returns the same
 * card, so calls can be chained.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * A saved card of the user. token is its payment token. clicked marks the row picked in a list and
 * expired is set when its expiration date has passed; neither is sent.
 */
public class Card {

    @SerializedName("id")
    private String id = null;

    @SerializedName("token")
    private String token = null;

    @SerializedName("nickname")
    private String nickname = null;

    /**
     * Field last4 maps to the key last_four; holding it as a String keeps leading zeros, such as
     * in 0042.
     */
    @SerializedName("last_four")
    private String last4 = null;

    @SerializedName("card_type")
    private String cardType = null;

    /**
     * Expiration date stays a raw string. Nothing in this class parses it or derives expired from
     * it, so a caller must set expired itself.
     */
    @SerializedName("expiration_date")
    private String expirationDate = null;

    @SerializedName("image_url")
    private String imageUrl = null;

    /**
     * Absent key reads as false; no rule here keeps only one card marked as default.
     */
    @SerializedName("is_default")
    private boolean isDefault;

    private transient boolean clicked;

    /**
     * Transient like clicked, so it is false after every parse until it is set again.
     */
    private transient boolean expired;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean getClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean getExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * Sets cardType just as setCardType does but returns this, so calls can chain; for example,
     * new Card().cardType(x) yields the card itself.
     */
    public Card cardType(String cardType) {
        this.cardType = cardType;
        return this;
    }
}
