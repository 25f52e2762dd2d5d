/*
 * Hosts the email registration fragment, passing it the return target and an add-password flag
 * from the launching intent. On Back it only finishes, leaving the task stack and the
 * CreateAccount details as they are.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alvero.R;
import com.alvero.fragment.RegisterEmailFragment;

public class RegisterEmailActivity extends SingleFragmentActivity {
    // Hook methods

    @Override
    protected final String getFragmentTag() {
        // Shares its tag string with the other registration activities; each activity has its own
        // fragment manager, so the tags do not collide.
        return "RegisterFragment";
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_register_email;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    protected final Fragment refreshNavigationState() {
        Bundle extras = getIntent().getExtras();
        // If the keys are missing, the return target defaults to 0 and add_password to true.
        return RegisterEmailFragment.newInstance(
                extras.getInt("com.alvero.activities.LoginActivity.account_created_return_to", 0),
                extras.getBoolean("com.alvero.activities.LoginActivity.add_password", true));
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
        // Finishing returns to whichever activity is beneath this one in the task.
        finish();
    }
}
