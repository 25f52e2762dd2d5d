/*
 * Completion handler for the menu-roles request when the restaurant is already stored locally. It
 * hides the loader and opens either the menu and item screens or, on failure, the restaurant info
 * screen.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.view.View;

import com.alvero.service.WTRAPIv2Service;

import java.util.Map;

final class MenuLaunchCallback implements WTRAPIv2Service.CompletionHandler {

    final SearchItemResultsFragment fragment;
    final Intent menuIntent;
    final Intent menuItemIntent;
    final Intent restaurantIntent;

    MenuLaunchCallback(SearchItemResultsFragment fragment, Intent menuIntent, Intent menuItemIntent, Intent restaurantIntent) {
        this.fragment = fragment;
        this.menuIntent = menuIntent;
        this.menuItemIntent = menuItemIntent;
        this.restaurantIntent = restaurantIntent;
    }

    @Override
    public void apiRequestCompleted(int i, Map<Class<?>, Object> objects) {
        fragment.loadingContainer.setVisibility(View.GONE);
        // The array order stacks the item screen on top of the menu screen, so going back from the
        // item lands on the menu.
        fragment.getActivity().startActivities(new Intent[]{ menuIntent, menuItemIntent });
    }

    @Override
    public void apiRequestFailed(int i, String s) {
        fragment.loadingContainer.setVisibility(View.GONE);
        fragment.getActivity().startActivities(new Intent[] { restaurantIntent });
    }
}
