/*
 * Completion handler for the menu-roles request started by SearchResultFragment.onMenuItemClick.
 * When the fragment is still attached, it scans the fragment's menuItemJson for rows whose
 * menu_item_id matches the clicked menuItem, looks up that row's menu and menu group in the local
 * database, and opens MenuItemActivity with the restaurant, menu, group and item ids. A failed
 * request defers to the fragment's showMenuError.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.view.View;

import com.alvero.activity.MenuItemActivity;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.waitrmenumodel.RestaurantMenuDaoSession;
import com.alvero.model.WTRApplication;
import com.alvero.waitrmenumodel.WTRMenu;
import com.alvero.waitrmenumodel.WTRMenuDao;
import com.alvero.waitrmenumodel.WTRMenuGroup;
import com.alvero.waitrmenumodel.WTRMenuGroupDao;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class MenuLookupCallback implements WTRAPIv2Service.CompletionHandler {
    final SearchResultFragment fragment;

    MenuLookupCallback(SearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void apiRequestCompleted(int responseType, Map<Class<?>, Object> responseObjects) {
        if (fragment.isAdded()) {
            WTRApplication application = (WTRApplication) fragment.getActivity().getApplicationContext();
            RestaurantMenuDaoSession daoSession = application.getGreenDaoMenuDbHelper().getDaoSession();

            WTRMenuDao menuDao = daoSession.getMenuDao();
            WTRMenuGroupDao menuGroupDao = daoSession.getMenuGroupDao();

            WTRMenu menu = null;
            WTRMenuGroup group = null;

            JSONArray items = fragment.menuItemJson.optJSONArray("items");
            if (items != null) {
                // The loop does not break on a match, so with several matching rows a later row's
                // menu and group lookups overwrite earlier ones.
                for (int i = 0; i < items.length(); i++) {
                    JSONObject dict = items.optJSONObject(i);
                    // A missing menu_item_id defaults to the string "-1"; a present but
                    // non-numeric value makes Long.parseLong throw NumberFormatException.
                    if (dict != null && Long.parseLong(dict.optString("menu_item_id", "-1")) == fragment.menuItem.getId()) {
                        long menuId = Long.parseLong(dict.optString("menu_id", "-1"));
                        if (menuId != -1) {
                            menu = menuDao.queryBuilder().where(WTRMenuDao.Properties.Id.eq(menuId)).build().forCurrentThread().unique();

                            long groupId = Long.parseLong(dict.optString("menu_group_id", "-1"));
                            if (groupId != -1) {
                                group = menuGroupDao.queryBuilder().where(WTRMenuGroupDao.Properties.Id.eq(groupId)).build().forCurrentThread().unique();
                            }
                        }
                    }
                }
            }
            fragment.loadingView.setVisibility(View.GONE);
            // If either the menu or the group was not found, only the loader is hidden; no screen
            // opens and no error is shown.
            if (menu != null && group != null) {
                Intent menuItemIntent = new Intent(fragment.getActivity(), MenuItemActivity.class);
                menuItemIntent.putExtra("restaurant_id", fragment.restaurant.getId());
                menuItemIntent.putExtra("menu_id", menu.getId());
                menuItemIntent.putExtra("menu_group_id", group.getId());
                menuItemIntent.putExtra("menu_item_id", fragment.menuItem.getId());
                fragment.startActivity(menuItemIntent);
            }
        }

    }

    @Override
    public void apiRequestFailed(int i, String s) {
        fragment.showMenuError();
    }
}
