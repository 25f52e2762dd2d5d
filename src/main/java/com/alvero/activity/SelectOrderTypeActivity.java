/*
 * Shows a new SelectOrderTypeFragment titled "Order Type", with no intent data and the home button
 * turned off.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.alvero.R;
import com.alvero.fragment.SelectOrderTypeFragment;

public class SelectOrderTypeActivity extends SingleFragmentActivity {

    @Override
    protected final String getFragmentTag() {
        return "SelectOrderTypeFragment";
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_select_order_type;
    }

    @Override
    protected final Fragment refreshNavigationState() {
        return SelectOrderTypeFragment.newInstance();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Order Type");
        }
    }

    @Override
    protected final boolean showsHomeButton() {
        // False makes SingleFragmentActivity.onCreate set drawerEnabled to false.
        return false;
    }
}
