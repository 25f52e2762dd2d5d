/*
 * Carries the amounts and the payment card a member sends with their part of an order. Each field
 * is set through its own setter and read back through its getter. Every field is a boxed number or
 * an object that stays null until set, so a caller can tell an amount never given apart from a
 * zero.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Amounts a member submits with their part of an order.
 */
public class NewFinancials {

    /**
     * Card object sent under the credit_card key; null until setCreditCard is called.
     */
    @SerializedName("credit_card")
    private CreditCard creditCard = null;

    @SerializedName("subtotal")
    private Double subtotal = null;

    @SerializedName("tax")
    private Double tax = null;

    @SerializedName("gratuity")
    private Double gratuity = null;

    @SerializedName("delivery_fee")
    private Double deliveryFee = null;

    @SerializedName("discount")
    private Discount discount = null;

    /**
     * Total is stored as given and is not computed here from subtotal, tax, gratuity, delivery fee
     * and discount, so a caller that changes any of those must set total again itself.
     */
    @SerializedName("total")
    private Double total = null;

    public CreditCard getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    public Double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(Double subtotal) {
        this.subtotal = subtotal;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Double getGratuity() {
        return gratuity;
    }

    public void setGratuity(Double gratuity) {
        this.gratuity = gratuity;
    }

    public Double getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(Double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }
}
