/*
 * Hosts the number confirmation screen and stacks the phone picker over it in one container, as
 * the carryout screen does. pushFragment adds a picker on the back stack, and each stack change
 * calls onDisplay on the fragment now on top. A picked number pops the picker and is written into
 * the root fragment, both its stored number and its button text.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.alvero.R;
import com.alvero.fragment.BaseFragment2;
import com.alvero.fragment.ConfirmNumberFragment;
import com.alvero.fragment.SelectTelephoneNumberFragment;
import com.alvero.utility.PhoneNumberFormatter;

/**
 * Hosts ConfirmNumberFragment (a group member confirms a contact number) and stacks the phone
 * picker over it; the picked number goes to the fragment tagged "ConfirmNumberFragment".
 */
public class ConfirmNumberActivity extends SingleFragmentActivity implements
        SelectTelephoneNumberFragment.SelectTelephoneNumberCallback,
        BaseFragment2.BackStackManager
{
    @Override
    protected final String getFragmentTag() {
        // The tag that onPhoneNumberSelected uses to find the root fragment again.
        return "ConfirmNumberFragment";
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_confirm_number;
    }

    @Override
    protected final int getContainerId() {
        // Must match R.id.container, which pushFragment and the back stack listener use directly.
        return R.id.container;
    }

    @Override
    protected final Fragment refreshNavigationState() {
        return ConfirmNumberFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle("Confirm Number");

        // Fires after each push and pop, so the fragment that becomes visible can refresh. Every
        // fragment placed in the container must extend BaseFragment2 for the cast to hold.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public final void onBackStackChanged() {
                BaseFragment2 fragment = (BaseFragment2) getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    fragment.onDisplay();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Pops one picker per press, and leaves the activity only when nothing is stacked.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void pushFragment(Fragment fragment, String fragmentTag) {
        // add rather than replace keeps the root fragment and its views alive under the picker;
        // addToBackStack(null) lets back undo just this step.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, fragmentTag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
    }

    @Override
    public final void onPhoneNumberSelected(String phoneNumber) {
        // Closes the picker first. The root is found by its tag whether or not the pop has
        // completed.
        onBackPressed();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ConfirmNumberFragment");
        if (fragment instanceof ConfirmNumberFragment) {
            ConfirmNumberFragment confirmNumberFragment = (ConfirmNumberFragment) fragment;
            // The raw number is kept for later use, while the button shows it formatted by
            // PhoneNumberFormatter; the two are set together so they stay in step.
            confirmNumberFragment.telephoneNumber = phoneNumber;
            confirmNumberFragment.enterPhoneButton.setText(PhoneNumberFormatter.formatPhoneNumber(phoneNumber));
        }
    }
}
