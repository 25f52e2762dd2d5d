/*
 * Shows a new ResetPasswordFragment in activity_reset_password and titles the action bar, with no
 * intent data involved.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;

import com.alvero.R;
import com.alvero.fragment.ResetPasswordFragment;

public class ResetPasswordActivity extends SingleFragmentActivity {

    @Override
    protected final String getFragmentTag() {
        return "ResetPasswordFragment";
    }

    @Override
    protected final Fragment refreshNavigationState() {
        return ResetPasswordFragment.newInstance();
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme supplies no action bar. In that case the
        // title is skipped and an error is logged instead.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Reset Password");
        } else {
            Log.e("ResetPasswordActivity", "android.support.v7.app.ActionBar getSupportActionBar() returned null.");
        }
    }
}
