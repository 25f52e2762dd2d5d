/*
 * Process-wide holder of the promo code typed for the current order and its validation result,
 * created lazily by getInstance under a class lock. It starts with an empty code and a new
 * PromoCodeResult, so callers get a non-null result until a setter stores null.
 */
package com.alvero.model;

/**
 * The promo code entered for the current order and the result of validating it.
 */
public class WTRPromoCode {

    private static WTRPromoCode sInstance;
    private String mPromoCode = "";
    private PromoCodeResult mPromoCodeResult = new PromoCodeResult();

    public static WTRPromoCode getInstance() {

        synchronized (WTRPromoCode.class) {
            if (sInstance == null) {
                sInstance = new WTRPromoCode();
            }
            return sInstance;
        }
    }

    private WTRPromoCode() {}

    public String getPromoCode() {
        return mPromoCode;
    }

    public void setPromoCode(final String promoCode) {
        mPromoCode = promoCode;
    }

    public PromoCodeResult getPromoCodeResult() {
        return mPromoCodeResult;
    }

    public void setPromoCodeResult(final PromoCodeResult promoCodeResult) {
        mPromoCodeResult = promoCodeResult;
    }
}
