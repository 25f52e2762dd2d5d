/*
 * Hosts a new ChangeBirthdayFragment, built with no arguments each time SingleFragmentActivity
 * asks refreshNavigationState for its content.
 */
package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.fragment.ChangeBirthdayFragment;

/**
 * Hosts ChangeBirthdayFragment, opened from the profile screen.
 */
public class ChangeBirthdayActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        return new ChangeBirthdayFragment();
    }
}
