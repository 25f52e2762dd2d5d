/*
 * Shows a new RestaurantWeekFragment in activity_restaurant_week, titled "Restaurant Week". Intent
 * data is not used, and the home button is off.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.alvero.R;
import com.alvero.fragment.RestaurantWeekFragment;

public class RestaurantWeekActivity extends SingleFragmentActivity {

    @Override
    protected final String getFragmentTag() {
        // The fragment's public logTag doubles as its fragment-manager tag.
        return RestaurantWeekFragment.logTag;
    }


    @Override
    protected final Fragment refreshNavigationState() {
        final RestaurantWeekFragment result = new RestaurantWeekFragment();
        return result;
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_restaurant_week;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getIntent();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Restaurant Week");
        }
    }

    @Override
    protected final boolean showsHomeButton() {
        // False makes SingleFragmentActivity.onCreate set drawerEnabled to false.
        return false;
    }
}
