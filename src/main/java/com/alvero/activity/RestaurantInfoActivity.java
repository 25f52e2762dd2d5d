/*
 * Shows RestaurantInfoFragment built from the launching intent's extras. The action bar is titled
 * with the name of the restaurant whose id arrives in restaurant_id, read from the greenDAO menu
 * database. The home button is off, so drawerEnabled stays false.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.alvero.R;
import com.alvero.fragment.RestaurantInfoFragment;
import com.alvero.model.WTRApplication;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantDao;

public class RestaurantInfoActivity extends SingleFragmentActivity {
    @Override
    protected final String getFragmentTag() {
        return RestaurantInfoFragment.TAG;
    }

    @Override
    protected final Fragment refreshNavigationState() {
        final Bundle extras = getIntent().getExtras();
        final RestaurantInfoFragment fragment = new RestaurantInfoFragment();
        // The whole extras bundle, restaurant_id included, becomes the fragment's arguments.
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be non-null. getLong yields 0 when restaurant_id is absent.
        final long restaurantId = getIntent().getExtras().getLong("restaurant_id");
        final WTRApplication app = (WTRApplication) (WTRApplication.getContext());
        // look up the restaurant by its id to show its name as the title
        WTRRestaurant restaurant = app.getGreenDaoMenuDbHelper().getDaoSession().getRestaurantDao().queryBuilder().where(WTRRestaurantDao.Properties.Id.eq(Long.valueOf(restaurantId))).build().unique();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // greenDAO's unique() returns null when no row matches, so the restaurant must already
            // exist in the menu database before this screen opens.
            actionBar.setTitle(restaurant.name);
        }
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_restaurant_info;
    }

    @Override
    protected final boolean showsHomeButton() {
        // False makes SingleFragmentActivity.onCreate set drawerEnabled to false.
        return false;
    }
}
