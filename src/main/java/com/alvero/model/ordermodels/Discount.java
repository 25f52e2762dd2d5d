/*
 * Holds a discount amount together with the promo code and type that produced it; all three are
 * nullable, and there is no logic beyond get and set.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Discount applied to a member's financials, e.g. a promo code on the delivery fee.
 */
public class Discount {

    /**
     * Boxed Double, so an absent amount is null rather than 0.0 and must be checked before any
     * arithmetic.
     */
    @SerializedName("amount")
    private Double amount = null;

    @SerializedName("promo_code")
    private String promoCode = null;

    @SerializedName("type")
    private String type = null;

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
