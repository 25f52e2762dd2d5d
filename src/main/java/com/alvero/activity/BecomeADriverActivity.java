/*
 * Hosts a new BecomeADriverFragment with no arguments and, after the base onCreate has run, titles
 * the toolbar "Become a Driver"; this screen does not turn on an up arrow.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.alvero.fragment.BecomeADriverFragment;

/**
 * Drawer item "Become a Driver": hosts BecomeADriverFragment.
 */
public class BecomeADriverActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        return new BecomeADriverFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Become a Driver");
        }
    }
}
