package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.fragment.EnterPromoCodeFragment;

/**
 * Promo code entry, started for a result by PaymentFragment (request 1001); EnterPromoCodeFragment
 * sets the result (success, discount, promoCode) and finishes.
 */
public class EnterPromoCodeActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        return EnterPromoCodeFragment.newInstance();
    }
}
