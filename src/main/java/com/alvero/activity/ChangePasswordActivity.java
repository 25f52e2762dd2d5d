/*
 * Hosts a new ChangePasswordFragment, built with no arguments each time SingleFragmentActivity
 * asks refreshNavigationState for its content.
 */
package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.fragment.ChangePasswordFragment;

/**
 * Hosts ChangePasswordFragment, opened from the profile screen.
 */
public class ChangePasswordActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        return new ChangePasswordFragment();
    }
}
