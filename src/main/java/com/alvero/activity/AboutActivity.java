/*
 * Shows the about screen: SingleFragmentActivity gets an AboutFragment from
 * refreshNavigationState, and onCreate then gives the toolbar an up arrow and the title "About".
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.alvero.fragment.AboutFragment;

/**
 * Activity to hold the {@link AboutFragment}
 */
public class AboutActivity extends SingleFragmentActivity {

    @Override
    protected final String getFragmentTag() {
        return "AboutFragment";
    }

    @Override
    protected final Fragment refreshNavigationState() {
        return AboutFragment.newInstance();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar, so the arrow and
        // title are set only when a bar exists.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("About");
        }
    }
}
