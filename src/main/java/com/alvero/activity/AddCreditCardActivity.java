package com.alvero.activity;

import android.support.v4.app.Fragment;

import com.alvero.fragment.AddCreditCardFragment;

/**
 * Adds a card, or renames or removes a saved one (extras parent_fragment, card_position).
 */
public class AddCreditCardActivity extends SingleFragmentActivity {

    @Override
    protected final Fragment refreshNavigationState() {
        Fragment fragment = new AddCreditCardFragment();
        // parent_fragment and the *_position extras of the caller become the fragment arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
