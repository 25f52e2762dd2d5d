package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.fragment.ChangeEmailFragment;

/**
 * Hosts ChangeEmailFragment, opened from the profile screen.
 */
public class ChangeEmailActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        return new ChangeEmailFragment();
    }
}
