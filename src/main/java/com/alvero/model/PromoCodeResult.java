package com.alvero.model;

import java.math.BigDecimal;

/**
 * Outcome of validating a promo code. A new result is unsuccessful with no discount.
 */
public class PromoCodeResult {

    private boolean mSuccess = false;
    private BigDecimal mDiscount = BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP);

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setSuccess(final boolean success) {
        mSuccess = success;
    }

    public BigDecimal getDiscount() {
        return mDiscount;
    }

    public void setDiscount(final BigDecimal discount) {
        mDiscount = discount;
    }
}
