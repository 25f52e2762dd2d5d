/*
 * Builds one pager page per menu group that has at least one item matching the category filter,
 * and uses the group's name as the tab title. The constructor and setCategoryFilter both rebuild
 * groups by asking each group's searchMenuItems for matches. getItem, getPageTitle and getCount
 * all read that filtered list, so a position indexes it rather than the full menu. Each page is a
 * MenuListFragment given the restaurant, menu, group id, current filter, edit flag and order key.
 */
package com.alvero.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alvero.fragment.MenuListFragment;
import com.alvero.waitrmenumodel.WTRMenu;
import com.alvero.waitrmenumodel.WTRMenuGroup;

import java.util.ArrayList;
import java.util.List;

public final class MenuGroupPagerAdapter extends FragmentStatePagerAdapter {
    private long restaurantId;
    private long menuId;
    private WTRMenu menu;

    public Context context;
    public List<WTRMenuGroup> groups = new ArrayList<>();
    private String categoryFilter;
    private boolean editable;
    private String orderKey;

    public MenuGroupPagerAdapter(Context context, FragmentManager fm, long restaurantId, long menuId, WTRMenu menu,
                                 String categoryFilter, boolean editable, String orderKey) {
        super(fm);
        this.restaurantId = restaurantId;
        this.menuId = menuId;
        this.menu = menu;
        this.context = context;
        this.categoryFilter = categoryFilter;
        this.editable = editable;
        this.orderKey = orderKey;

        this.groups = new ArrayList<>();
        for (int i = 0; i < menu.getMenuGroups().size(); i++) {
            // A group with no items for the filter is dropped, so it gets no tab.
            if (menu.getMenuGroups().get(i).searchMenuItems(categoryFilter).size() > 0) {
                groups.add(menu.getMenuGroups().get(i));
            }
        }
    }

    @Override
    public final Fragment getItem(int position) {
        WTRMenuGroup group = groups.get(position);
        return MenuListFragment.newInstance(restaurantId, menuId, group.id, categoryFilter, editable, orderKey);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        WTRMenuGroup group = groups.get(position);

        return group.name;
    }

    @Override
    public final int getCount() {
        return groups.size();
    }

    /**
     * Rebuilds the filtered groups for the new category and stores the category, so pages created
     * afterwards receive it. The groups field is pointed at a new list rather than having the old
     * one cleared.
     */
    public final void setCategoryFilter(String category) {
        this.groups = new ArrayList<>();
        for (int i = 0; i < menu.getMenuGroups().size(); i++) {
            if (menu.getMenuGroups().get(i).searchMenuItems(category).size() > 0) {
                groups.add(menu.getMenuGroups().get(i));
            }
        }
        categoryFilter = category;
    }
}
