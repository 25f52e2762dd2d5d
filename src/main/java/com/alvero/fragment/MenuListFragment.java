/*
 * Shows the menu items of one menu group as a vertical list, filtered by a search query, and opens
 * a detail screen for the tapped item. newInstance packs the ids, the query and the banner
 * settings into the argument bundle. onCreate reads them back and loads the group, restaurant and
 * menu rows from the greenDAO session. It throws at once if the group or the restaurant is
 * missing. onCreateView then builds the list from those loaded fields, so it depends on onCreate
 * having succeeded first.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.appevents.AppEventsLogger;
import com.alvero.R;
import com.alvero.activity.MenuItemActivity;
import com.alvero.adapter.MenuItemAdapter;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.WTRApplication;
import com.alvero.waitrmenumodel.WTRMenu;
import com.alvero.waitrmenumodel.WTRMenuDao;
import com.alvero.waitrmenumodel.WTRMenuGroup;
import com.alvero.waitrmenumodel.WTRMenuGroupDao;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantDao;

import de.greenrobot.dao.query.QueryBuilder;

public final class MenuListFragment extends BaseFragment {

    /**
     * Kept as raw ids because the click handler forwards them unchanged to the item screen.
     */
    private long restaurantId;
    private long menuId;
    private String searchQuery;
    private boolean showUnavailableBanner;
    private String unavailableBannerMessage;
    /**
     * Set in onCreate and non-null once onCreateView runs, because onCreate throws when no group
     * row matches.
     */
    private WTRMenuGroup menuGroup;
    private WTRRestaurant restaurant;
    private AppEventsLogger appEventsLogger;
    /**
     * Unlike the group and restaurant, this lookup is never checked, so it can stay null without
     * stopping the fragment.
     */
    private WTRMenu menu;

    /**
     * The keys written here must match the ones onCreate reads; a key renamed on one side only
     * makes the read side get defaults (0, null, false). The query and banner message may be null.
     */
    public static MenuListFragment newInstance(long restaurantId,
                                               long menuId,
                                               long menuGroupId,
                                               String searchQuery,
                                               boolean showUnavailableBanner,
                                               String unavailableBannerMessage) {
        MenuListFragment fragment = new MenuListFragment();
        Bundle args = new Bundle();
        args.putLong("restaurant_id",
                restaurantId);
        args.putLong("menu_id",
                menuId);
        args.putLong("menu_group_id",
                menuGroupId);
        args.putString("menu_search_query",
                searchQuery);
        args.putBoolean("show_unavailable_banner",
                showUnavailableBanner);
        args.putString("unavailable_banner_message",
                unavailableBannerMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // All fields are read only when the group id key is present. A bundle without it
            // leaves every field at its default, and the null check below then throws.
            if (bundle.containsKey("menu_group_id")) {
                long extrasId = bundle.getLong("menu_group_id");
                // unique() yields null when no row has this id, which is what the check after the
                // block relies on.
                menuGroup = QueryBuilder.internalCreate(((WTRApplication) WTRApplication.getContext())
                        .getGreenDaoMenuDbHelper().getDaoSession().menuGroupDao)
                        .where(WTRMenuGroupDao.Properties.Id.eq(extrasId))
                        .build()
                        .unique();

                restaurantId = bundle.getLong("restaurant_id");
                restaurant = QueryBuilder.internalCreate(((WTRApplication) WTRApplication.getContext())
                        .getGreenDaoMenuDbHelper().getDaoSession().restaurantDao)
                        .where(WTRRestaurantDao.Properties.Id.eq(restaurantId))
                        .build()
                        .unique();

                menuId = bundle.getLong("menu_id");
                menu = QueryBuilder.internalCreate(((WTRApplication) WTRApplication.getContext())
                        .getGreenDaoMenuDbHelper().getDaoSession().menuDao)
                        .where(WTRMenuDao.Properties.Id.eq(menuId))
                        .build()
                        .unique();

                // A null query from newInstance comes back as null here and is passed as is to
                // searchMenuItems.
                searchQuery = bundle.getString("menu_search_query");
                showUnavailableBanner = bundle.getBoolean("show_unavailable_banner");
                unavailableBannerMessage = bundle.getString("unavailable_banner_message");
            }
        }

        // The group is checked before the restaurant, so when both are missing the message names
        // the group.
        if (menuGroup == null) {
            throw new RuntimeException("MenuListFragment requires a valid menu group id.");
        } else if (restaurant == null) {
            throw new RuntimeException("MenuListFragment requires a valid restaurant id.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_list,
                container,
                false);

        appEventsLogger = AppEventsLogger.newLogger(getActivity());

        final RecyclerView recyclerView =
                (RecyclerView) rootView.findViewById(R.id.fragment_menu_list_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The filtered items are computed once, when the view is built; a different query needs a
        // new fragment.
        MenuItemAdapter adapter = new MenuItemAdapter(menuGroup.searchMenuItems(searchQuery), restaurant);
        // The listener is set as a public field before the adapter is attached, so taps are
        // handled from the first bind.
        adapter.listener = new MenuItemAdapter.OnMenuItemClickListener() {
            @Override
            public void onItemClick(WTRMenuItem menuItem, int position) {
                // The extras repeat this fragment's own arguments plus the tapped item's id. The
                // group id comes from the loaded row rather than the bundle, but it is the same
                // value because the row was looked up by that id.
                final Intent intent = new Intent(getActivity(), MenuItemActivity.class);
                intent.putExtra("restaurant_id", restaurantId);
                intent.putExtra("menu_id", menuId);
                intent.putExtra("menu_group_id", menuGroup.id);
                intent.putExtra("menu_item_id", menuItem.id);
                intent.putExtra("show_unavailable_banner", showUnavailableBanner);
                intent.putExtra("unavailable_banner_message", unavailableBannerMessage);

                // The click is logged with the adapter position before the item screen starts.
                AnalyticsSDKHelper.getInstance(getActivity()).logMenuItemClicked(menuItem,
                        getActivity().getLocalClassName(),
                        position,
                        restaurant,
                        getActivity());
                startActivity(intent);
            }
        };
        recyclerView.setAdapter(adapter);
        return rootView;
    }
}
