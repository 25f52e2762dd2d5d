/*
 * Hosts a new ProfileFragment in the single-fragment frame with the title "Profile Settings".
 * showsHomeButton returns false, and onResume only defers to the superclass.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.alvero.R;
import com.alvero.fragment.ProfileFragment;

public class ProfileSettingsActivity extends SingleFragmentActivity {
    // Hook methods

    @Override
    protected final String getFragmentTag() {
        return "ProfileSettingsFragment";
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_profile_settings;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    protected final boolean showsHomeButton() {
        return false;
    }

    @Override
    protected final Fragment refreshNavigationState() {
        // Returns a fresh fragment without arguments each time the base class asks for one.
        return new ProfileFragment();
    }


    // Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // The title is set only when the layout supplies an action bar.
        if (actionBar != null)
            actionBar.setTitle("Profile Settings");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
