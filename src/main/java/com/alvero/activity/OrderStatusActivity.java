package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.fragment.OrderStatusFragment;

/**
 * Live status of the order in SelectedRecentOrder: hosts OrderStatusFragment.
 */
public class OrderStatusActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        return OrderStatusFragment.newInstance();
    }
}
