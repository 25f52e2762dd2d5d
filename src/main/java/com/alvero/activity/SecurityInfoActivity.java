/*
 * Shows SecurityInfoFragment in activity_security_info under the title "More Info".
 * showsHomeButton is not overridden, so drawerEnabled takes the inherited default of false.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;

import com.alvero.R;
import com.alvero.fragment.SecurityInfoFragment;

public class SecurityInfoActivity extends SingleFragmentActivity {

    @Override
    protected final String getFragmentTag() {
        return "SecurityInfoFragment";
    }


    @Override
    protected final Fragment refreshNavigationState() {
        return SecurityInfoFragment.newInstance();
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_security_info;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set only when an action bar exists. Otherwise an error is logged under the
        // tag given below.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("More Info");
        } else {
            Log.e("HelpSupportActivity", "android.support.v7.app.ActionBar getSupportActionBar() returned null.");
        }
    }
}
