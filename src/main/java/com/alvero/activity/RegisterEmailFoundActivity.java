/*
 * Hosts RegisterEmailFoundFragment, passing it the return target and an add-Facebook flag from the
 * launching intent. On Back it only finishes this activity, without rebuilding a stack.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alvero.R;
import com.alvero.fragment.RegisterEmailFoundFragment;

public class RegisterEmailFoundActivity extends SingleFragmentActivity {
    // Hook methods

    @Override
    protected final String getFragmentTag() {
        // Shares its tag string with the other registration activities; each activity has its own
        // fragment manager, so the tags do not collide.
        return "RegisterFragment";
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_register_email_found;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    protected final Fragment refreshNavigationState() {
        Bundle extras = getIntent().getExtras();
        // If the keys are missing, the return target defaults to 0 and add_facebook to false.
        return RegisterEmailFoundFragment.newInstance(
                extras.getInt("com.alvero.activities.LoginActivity.account_created_return_to", 0),
                extras.getBoolean("com.alvero.activities.LoginActivity.add_facebook", false));
    }


    // Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.register_manual_title);
    }


    // Overridables

    @Override
    public void onBackPressed() {
        // Finishing returns to the activity beneath this one in the task.
        finish();
    }
}
