/*
 * Hosts RegisterNameFragment in the container of activity_register_name.
 * SingleFragmentActivity.onCreate calls refreshNavigationState only when that container holds no
 * fragment yet. The fragment is built from two intent extras.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alvero.R;
import com.alvero.fragment.RegisterNameFragment;

/**
 * {@link SingleFragmentActivity} which holds a new {@link com.alvero.fragment.RegisterNameFragment} for user to sign up with their
 * name.
 */
public class RegisterNameActivity extends SingleFragmentActivity {

    @Override
    protected final String getFragmentTag() {
        return "LoginFragment";
    }

    @Override
    protected final Fragment refreshNavigationState() {
        // The intent must carry an extras bundle, because it is read here without a null check.
        final Bundle extras = getIntent().getExtras();
        final int defaultReturnTo = 0;
        final String ACCOUNT_CREATED_RETURN_TO = "com.alvero.activities.LoginActivity.account_created_return_to";
        final boolean DEFAULT_ADD_PASSWORD = true;
        final String EXTRA_ADD_PASSWORD = "com.alvero.activities.LoginActivity.add_password";
        // Missing keys fall back to defaults: return-to 0 and add-password true. For example, an
        // intent holding only a return-to of 2 yields newInstance(2, true).
        return RegisterNameFragment.newInstance(extras.getInt(ACCOUNT_CREATED_RETURN_TO, defaultReturnTo), extras.getBoolean(EXTRA_ADD_PASSWORD, DEFAULT_ADD_PASSWORD));
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_register_name;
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
        // Back finishes only this activity and skips the superclass back handling.
        finish();
    }
}
