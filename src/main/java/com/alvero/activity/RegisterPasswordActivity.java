/*
 * Hosts RegisterPasswordFragment in activity_register_password, passing on one intent extra, and
 * titles the bar with the manual-registration string.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alvero.R;
import com.alvero.fragment.RegisterPasswordFragment;

/**
 * {@link SingleFragmentActivity} which holds a new {@link com.alvero.fragment.RegisterPasswordFragment} for user to sign up with their
 * password.
 */
public class RegisterPasswordActivity extends SingleFragmentActivity {

    @Override
    protected final String getFragmentTag() {
        return "RegisterFragment";
    }

    @Override
    protected final Fragment refreshNavigationState() {
        final Bundle extras = getIntent().getExtras();
        // Requires an extras bundle. The return-to value uses the same key as RegisterNameActivity
        // and defaults to 0 when absent.
        return RegisterPasswordFragment.newInstance(extras.getInt("com.alvero.activities.LoginActivity.account_created_return_to", 0));
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_register_password;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.register_manual_title);
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly instead of using the superclass handling.
        finish();
    }
}
