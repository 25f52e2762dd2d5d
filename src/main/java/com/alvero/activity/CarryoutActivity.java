/*
 * Hosts the carryout order screen and lets its fragments stack pickers over it in one container.
 * pushFragment adds a picker on the back stack, and each back stack change calls onDisplay on
 * whichever fragment is now on top. When a phone number or address is picked, the picker is popped
 * and the value is handed to the root fragment, which is found by its tag.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alvero.R;
import com.alvero.fragment.BaseFragment2;
import com.alvero.fragment.CarryoutFragment;
import com.alvero.fragment.SelectAddressFragment;
import com.alvero.fragment.SelectTelephoneNumberFragment;
import com.alvero.model.usermodels.Address;

/**
 * Hosts CarryoutFragment (order details) and stacks the phone and address pickers over it; a
 * selection pops the picker and goes to the fragment tagged "CarryoutFragment".
 */
public class CarryoutActivity extends SingleFragmentActivity implements
        SelectAddressFragment.Callback,
        SelectTelephoneNumberFragment.SelectTelephoneNumberCallback,
        BaseFragment2.BackStackManager
{
    @Override
    protected final String getFragmentTag() {
        // The tag of the root fragment; onPhoneNumberSelected and onAddressSelected look it up by
        // this same string.
        return "CarryoutFragment";
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_carryout;
    }

    @Override
    protected final int getContainerId() {
        // Must match R.id.container, which pushFragment and the back stack listener use directly.
        return R.id.container;
    }

    @Override
    protected final Fragment refreshNavigationState() {
        return CarryoutFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after every push and pop, so the fragment on top, including the root when a picker
        // closes, can refresh itself. The cast requires every fragment placed in the container to
        // extend BaseFragment2.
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
        // Pickers are closed one at a time. Back leaves the activity only once the stack is empty
        // and just the root fragment remains.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void pushFragment(Fragment fragment, String fragmentTag) {
        // add keeps the fragment underneath alive with its state, and addToBackStack(null) makes
        // the next back press remove only the new fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, fragmentTag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
    }

    @Override
    public final void onPhoneNumberSelected(String phoneNumber) {
        // Pops the picker first. The root is looked up by its tag, so it is found whether or not
        // the pop has finished.
        onBackPressed();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CarryoutFragment");
        // The instanceof check also covers a null result, so a missing root is skipped.
        if (fragment instanceof CarryoutFragment) {
            ((CarryoutFragment) fragment).setTelephoneNumber(phoneNumber);
        }
    }

    @Override
    public final void onAddressSelected(Address address) {
        // Same order as for a phone number: close the address picker, then give the address to the
        // root fragment.
        onBackPressed();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CarryoutFragment");
        if (fragment instanceof CarryoutFragment) {
            ((CarryoutFragment) fragment).setDeliveryAddress(address);
        }
    }
}
