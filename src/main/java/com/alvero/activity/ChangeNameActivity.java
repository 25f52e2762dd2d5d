package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.fragment.ChangeNameFragment;

/**
 * Hosts ChangeNameFragment, opened from the profile screen.
 */
public class ChangeNameActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        return new ChangeNameFragment();
    }
}
