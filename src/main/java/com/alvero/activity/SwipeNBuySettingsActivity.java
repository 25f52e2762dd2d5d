package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.fragment.SwipeNBuySettingsFragment;

/**
 * Swipe N' Buy settings: one-tap checkout, default tip, phone, address and card (extra parent_fragment).
 */
public class SwipeNBuySettingsActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        Fragment fragment = new SwipeNBuySettingsFragment();
        // The caller's parent_fragment extra becomes the fragment arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
