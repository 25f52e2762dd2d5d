/*
 * Hosts the order review screen and a stack of fragments pushed over it in the same container.
 * pushFragment adds each fragment on top and records it on the back stack. Back pops that stack
 * before leaving the activity, and every back-stack change calls onDisplay on the fragment now in
 * the container. The restaurant, phone number and address callbacks pop the picker first, then
 * hand the value to the StartGroupFragment or CarryoutFragment found by tag.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.alvero.R;
import com.alvero.fragment.BaseFragment2;
import com.alvero.fragment.CarryoutFragment;
import com.alvero.fragment.OrderReviewFragment;
import com.alvero.fragment.SelectAddressFragment;
import com.alvero.fragment.SelectRestaurantFragment;
import com.alvero.fragment.SelectTelephoneNumberFragment;
import com.alvero.fragment.StartGroupFragment;
import com.alvero.model.usermodels.Address;
import com.alvero.waitrmenumodel.WTRRestaurant;

public class OrderReviewActivity extends SingleFragmentActivity implements
        SelectAddressFragment.Callback,
        SelectRestaurantFragment.SelectRestaurantCallback,
        SelectTelephoneNumberFragment.SelectTelephoneNumberCallback,
        BaseFragment2.BackStackManager
{
    // Hook methods

    @Override
    protected final String getFragmentTag() {
        return "OrderReviewFragment";
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_order_review_2;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    protected final Fragment refreshNavigationState() {
        return OrderReviewFragment.newInstance();
    }


    // Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle("Order Review");

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {
            // pushFragment uses add, not replace, so a fragment uncovered by a pop gets no fresh
            // lifecycle calls. This listener calls onDisplay on it instead, after both pushes and
            // pops.
            supportFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public final void onBackStackChanged() {
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    if (supportFragmentManager != null) {
                        // findFragmentById returns the most recently added fragment in the
                        // container. The cast requires every fragment placed there to be a
                        // BaseFragment2.
                        BaseFragment2 fragment = (BaseFragment2) supportFragmentManager.findFragmentById(R.id.container);
                        if (fragment != null) {
                            fragment.onDisplay();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the item at index 1 of the base class's navigation menu as checked each time the
        // screen resumes.
        navigationView.getMenu().getItem(1).setChecked(true);
    }


    // Interface methods

    @Override
    public void onBackPressed() {
        // Pushed fragments are popped one per Back press; only an empty back stack lets Back leave
        // the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void pushFragment(Fragment fragment, String fragmentTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // addToBackStack(null) records the transaction without a name, so one popBackStack undoes
        // it. The tag lets the selection callbacks find the fragment later with findFragmentByTag.
        fragmentTransaction.add(R.id.container, fragment, fragmentTag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
    }


    // SelectRestaurantFragment interface methods

    @Override
    public final void onRestaurantSelected(WTRRestaurant selectedRestaurant) {
        // Pops the picker fragment first. popBackStack is asynchronous, so the pop has not run yet
        // when the lookup below happens.
        onBackPressed();

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag("StartGroupFragment");
            // If no StartGroupFragment is registered under that tag, the selected restaurant is
            // dropped.
            if (fragment != null && (fragment instanceof StartGroupFragment)) {
                StartGroupFragment startGroupFragment = (StartGroupFragment) fragment;
                startGroupFragment.setRestaurant(selectedRestaurant);
            }
        }
    }


    // SelectTelephoneNumber interface methods

    @Override
    public final void onPhoneNumberSelected(String phoneNumber) {
        onBackPressed();

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag("CarryoutFragment");
            // If no CarryoutFragment is registered under that tag, the number is dropped.
            if (fragment != null && fragment instanceof CarryoutFragment) {
                CarryoutFragment carryoutFragment = (CarryoutFragment) fragment;
                carryoutFragment.setTelephoneNumber(phoneNumber);
            }
        }
    }

    @Override
    public final void onAddressSelected(Address address) {
        onBackPressed();

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag("CarryoutFragment");
            if (fragment != null && fragment instanceof CarryoutFragment) {
                CarryoutFragment carryoutFragment = (CarryoutFragment) fragment;
                // Same flow as the phone number: pop the picker, then pass the address to the
                // CarryoutFragment if one is found.
                carryoutFragment.setDeliveryAddress(address);
            }
        }
    }

    @Override
    protected final boolean showsHomeButton() {
        return true;
    }
}
