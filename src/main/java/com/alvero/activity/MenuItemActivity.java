/*
 * Hosts the menu-item fragment and a "Check" action provider in the toolbar. The fragment is built
 * from IDs and flags in the launching intent, including whether an ordered item at a given index
 * is being modified. onCreateOptionsMenu attaches the provider to the menu item titled "Check" and
 * hands it the application object. onResume asks the provider to refresh its badge once it exists.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;

import com.alvero.R;
import com.alvero.fragment.MenuItemFragment;
import com.alvero.model.WTRApplication;
import com.alvero.utility.OrderCheckActionProvider;

public class MenuItemActivity extends SingleFragmentActivity {
    /**
     * Null until onCreateOptionsMenu finds the "Check" item; public, so other code can reach the
     * provider.
     */
    public OrderCheckActionProvider checkActionProvider;

    // Hook methods

    @Override
    protected final String getFragmentTag() {
        return "MenuFragment";
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_menu_2;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    protected final Fragment refreshNavigationState() {
        Bundle e = getIntent().getExtras();
        // Here the menu and group IDs have no explicit default, so missing keys give 0. modifyItem
        // false and orderedItemIndex -1 apply when those extras are absent.
        return MenuItemFragment.newInstance(e.getLong("restaurant_id"),
                e.getLong("menu_id"),
                e.getLong("menu_group_id"),
                e.getLong("menu_item_id"),
                e.getBoolean("com.alvero.activities.MenuItemActivity.modifyItem", false),
                e.getInt("com.alvero.activities.MenuItemActivity.orderedItemIndex", -1),
                e.getBoolean("show_unavailable_banner", false),
                e.getString("unavailable_banner_message", "Delivery unavailable"));
    }


    // Lifecycle methods

    @Override
    public void onResume() {
        super.onResume();
        // The provider stays null until onCreateOptionsMenu has run, so the badge refresh is
        // skipped before then.
        if (checkActionProvider != null) {
            checkActionProvider.updateBadge((WTRApplication) WTRApplication.getContext());
        }
    }


    // Overridables

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_item_activity_actions, menu);
        for (int i=0; i<menu.size(); i++) {
            // The item is matched by its title text, so its title in the menu resource must be
            // exactly "Check". Only the first match gets a provider, because the loop breaks.
            if (menu.getItem(i).getTitle().equals("Check")) {
                checkActionProvider = new OrderCheckActionProvider(this);
                MenuItemCompat.setActionProvider(menu.getItem(i), checkActionProvider);
                // The application is set right after attaching and before any onResume badge
                // update uses it.
                checkActionProvider.application = (WTRApplication) WTRApplication.getContext();
                break;
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
}
