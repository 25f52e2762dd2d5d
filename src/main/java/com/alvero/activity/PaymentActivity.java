package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.fragment.PaymentFragment;

/**
 * Checkout: hosts PaymentFragment (card, tip, promo code, place order). Started by the order review
 * and carryout/delivery screens once the order details are in WTROrderedItemsStore.
 */
public class PaymentActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        return PaymentFragment.newInstance();
    }
}
