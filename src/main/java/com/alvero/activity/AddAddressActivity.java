package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.fragment.AddAddressFragment;

/**
 * Adds or edits one of the user's addresses (extras parent_fragment, address_position).
 */
public class AddAddressActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        Fragment fragment = new AddAddressFragment();
        // parent_fragment and the *_position extras of the caller become the fragment arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
