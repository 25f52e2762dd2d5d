package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.fragment.AddTelephoneFragment;

/**
 * Adds or edits one of the user's phones (extras parent_fragment, number_position).
 */
public class AddTelephoneActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        Fragment fragment = new AddTelephoneFragment();
        // parent_fragment and the *_position extras of the caller become the fragment arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
