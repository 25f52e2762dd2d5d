/*
 * Hosts StartGroupFragment, built from ordered-restaurant and show-button extras, and lets
 * fragments stack further screens over it through pushFragment. Each push adds a back-stack entry.
 * A back-stack listener calls onDisplay on whichever BaseFragment2 is then topmost in the
 * container, including one revealed by a pop. Back and home pop one entry at a time until only the
 * base fragment remains. When a restaurant is chosen, the picker is popped and the choice is
 * handed to the StartGroupFragment found by its tag.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.alvero.R;
import com.alvero.fragment.BaseFragment2;
import com.alvero.fragment.SelectRestaurantFragment;
import com.alvero.fragment.StartGroupFragment;
import com.alvero.waitrmenumodel.WTRRestaurant;

/**
 * Hosts StartGroupFragment plus any fragments pushed over it through pushFragment, such as the
 * restaurant picker.
 */
public class StartGroupActivity extends SingleFragmentActivity
    implements SelectRestaurantFragment.SelectRestaurantCallback,
    BaseFragment2.BackStackManager {

    @Override
    public void onResume() {
        super.onResume();
        // The navigation menu item at index 2 is marked checked on every resume.
        navigationView.getMenu().getItem(2).setChecked(true);
    }

    @Override
    protected final String getFragmentTag() {
        // onRestaurantSelected looks up the base fragment by this same string, so the two must
        // stay identical.
        return "StartGroupFragment";
    }

    @Override
    protected final Fragment refreshNavigationState() {
        long orderedRestaurant = -1;
        boolean showButton = true;
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Both keys must match what callers put, character for character. Absent keys or
            // missing extras leave the defaults -1 and true.
            orderedRestaurant = extras.getLong("com.alvero.activities.StartGroupActiviy.orderedRestaurant", -1);
            showButton = extras.getBoolean("com.alvero.activities.StartGroupActivity.showButton", true);
        }
        return StartGroupFragment.newInstance(orderedRestaurant, showButton);
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_start_group;
    }

    @Override
    protected final boolean showsHomeButton() {
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Start Group");
        }

        final FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    final FragmentManager manager = getSupportFragmentManager();
                    if (manager != null) {
                        // The cast requires every fragment in the container to extend
                        // BaseFragment2. findFragmentById returns the most recently added fragment
                        // still attached there.
                        BaseFragment2 fragment = (BaseFragment2) manager.findFragmentById(R.id.container);

                        if (fragment != null) {
                            fragment.onDisplay();
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home acts exactly like back, popping a pushed fragment first, and returning true
            // keeps the superclass from handling it too.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The base fragment was added without addToBackStack, so once pushed fragments are gone
        // the stack is empty and superclass back handling runs.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void pushFragment(final Fragment fragment, final String tag) {
        // add rather than replace keeps the fragment below attached, and addToBackStack(null) lets
        // one back press remove only the pushed fragment.
        getSupportFragmentManager().beginTransaction()
            .add(R.id.container, fragment, tag)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .addToBackStack(null)
            .commit();
    }

    @Override
    public final void onRestaurantSelected(WTRRestaurant restaurant) {
        // Pops the picker first. popBackStack runs asynchronously, but the StartGroupFragment is
        // still found by tag because it was never removed.
        onBackPressed();
        final FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag("StartGroupFragment");
            if (fragment != null && fragment instanceof StartGroupFragment) {
                ((StartGroupFragment) fragment).setRestaurant(restaurant);
            }
        }
    }
}
