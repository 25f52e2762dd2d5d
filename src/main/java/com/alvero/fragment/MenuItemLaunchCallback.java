/*
 * Completion handler used when the tapped item's restaurant is not yet in the local database. Once
 * the restaurant-info request finishes, it reloads the restaurant from the database and requests
 * its menu roles. Success launches the menu and item screens as one stack, and failure launches
 * only the restaurant info screen. A failed restaurant-info request shows its message as a toast.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alvero.service.WTRAPIv2Service;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.util.Map;

final class MenuItemLaunchCallback implements WTRAPIv2Service.CompletionHandler {

    final SearchItemResultsFragment fragment;
    final long restaurantId;
    final Intent menuIntent;
    final Intent menuItemIntent;
    final Intent restaurantIntent;

    MenuItemLaunchCallback(SearchItemResultsFragment fragment, long restaurantId, Intent menuIntent, Intent menuItemIntent, Intent restaurantIntent) {
        this.fragment = fragment;
        this.restaurantId = restaurantId;
        this.menuIntent = menuIntent;
        this.menuItemIntent = menuItemIntent;
        this.restaurantIntent = restaurantIntent;
    }

    @Override
    public void apiRequestCompleted(int i, Map<Class<?>, Object> objects) {
        // The restaurant is looked up again by id rather than taken from the response map, so this
        // relies on the completed request having stored it locally.
        WTRRestaurant restaurant = SearchItemResultsFragment.loadRestaurant(restaurantId);
        WTRAPIv2Service.getInstance().getMenuRoles(restaurant, new WTRAPIv2Service.CompletionHandler() {
            @Override
            public void apiRequestCompleted(int i, Map<Class<?>, Object> objects) {
                fragment.loadingContainer.setVisibility(View.GONE);
                fragment.getActivity().startActivities(new Intent[]{ menuIntent, menuItemIntent });
            }

            @Override
            public void apiRequestFailed(int i, String s) {
                fragment.loadingContainer.setVisibility(View.GONE);
                fragment.getActivity().startActivities(new Intent[] { restaurantIntent });
            }
        });
    }

    @Override
    public void apiRequestFailed(int i, String s) {
        fragment.loadingContainer.setVisibility(View.GONE);
        Toast.makeText(fragment.getActivity(), s, Toast.LENGTH_LONG).show();
    }
}
