package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.fragment.OrderSentFragment;

/**
 * Shown once an order is placed: hosts OrderSentFragment (celebration, sharing, order status).
 */
public class OrderSentActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        return OrderSentFragment.newInstance();
    }
}
