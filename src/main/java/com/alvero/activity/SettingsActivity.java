/*
 * Shows SettingsFragment in activity_settings titled "Settings". The drawer is enabled through
 * showsHomeButton, and one navigation menu entry is re-checked each time the screen resumes.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.alvero.R;
import com.alvero.fragment.SettingsFragment;

/**
 * Activity holding the {@link SettingsFragment}
 */
public class SettingsActivity extends SingleFragmentActivity {

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_settings;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Settings");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // navigationView is inherited from the superclass. The item at index 5 is marked checked
        // on every resume, not only at creation.
        navigationView.getMenu().getItem(5).setChecked(true);
    }

    @Override
    protected final String getFragmentTag() {
        return "SettingsFragment";
    }

    @Override
    protected final Fragment refreshNavigationState() {
        return new SettingsFragment();
    }

    @Override
    protected final boolean showsHomeButton() {
        // True makes SingleFragmentActivity.onCreate set drawerEnabled to true.
        return true;
    }
}
