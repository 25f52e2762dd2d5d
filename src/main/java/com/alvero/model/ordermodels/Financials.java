/*
 * Holds one member's amounts as nullable boxed doubles beside a nested discount and card, and
 * keeps two lists of later adjustments. Nothing here computes the total or checks it against the
 * parts.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Amounts of one member's submitted part of an order. Refunds and upcharges start empty.
 */
public class Financials {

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
     * Stored independently of subtotal, tax, gratuity, delivery fee and discount; nothing here
     * keeps it equal to their sum.
     */
    @SerializedName("total")
    private Double total = null;

    @SerializedName("credit_card")
    private CreditCard creditCard = null;

    /**
     * Both lists belong to the object and the getters return them directly, so adding to
     * getRefunds() changes this Financials; calling a setter with null replaces the list with
     * null, and later loops must then check for it.
     */
    @SerializedName("refunds")
    private List<Adjustment> refunds = new ArrayList<>();

    @SerializedName("upcharges")
    private List<Adjustment> upcharges = new ArrayList<>();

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

    public CreditCard getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    public List<Adjustment> getRefunds() {
        return refunds;
    }

    public void setRefunds(List<Adjustment> refunds) {
        this.refunds = refunds;
    }

    public List<Adjustment> getUpcharges() {
        return upcharges;
    }

    public void setUpcharges(List<Adjustment> upcharges) {
        this.upcharges = upcharges;
    }
}
