/*
 * Shows search results as a vertical restaurant list and a horizontal menu-item strip, and reacts
 * to taps on either. Picking a restaurant opens RestaurantInfoActivity directly. Picking a menu
 * item finds its restaurant through the menuItemJson rows and the local database, shows the loader
 * and requests that restaurant's menu roles. MenuLookupCallback then finds the menu and group and
 * opens MenuItemActivity. If no restaurant is found, or the request fails, showMenuError hides the
 * loader and shows a toast.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.R;
import com.alvero.activity.RestaurantInfoActivity;
import com.alvero.adapter.ItemSpacingDecoration;
import com.alvero.adapter.MenuItemSearchAdapter;
import com.alvero.adapter.RestaurantSearchAdapter;
import com.alvero.model.WTRApplication;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.waitrmenumodel.RestaurantMenuDaoSession;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that displays search results.
 */

final public class SearchResultFragment extends BaseFragment implements MenuItemSearchAdapter.MenuItemClickListener, RestaurantSearchAdapter.RestaurantSelectListener {

    /**
     * Argument key for the search tag; newInstance stores "" instead of null, and onCreate falls
     * back to "" when there are no arguments.
     */
    private static final String ARG_SEARCH_TAG = "com.alvero.fragments.SearchResultFragment.searchTag";

    private View restaurantView;
    private View menuItemView;
    private RecyclerView restaurantRecyclerView;
    private RecyclerView menuItemRecyclerView;
    private View separatorInsetView;
    private String searchTag;

    private TextView noResultsTextView;
    private List<WTRMenuItem> menuItems = new ArrayList<>();
    private List<WTRRestaurant> restaurants = new ArrayList<>();

    /**
     * Package-visible so that MenuLookupCallback can read the search JSON, the clicked item and
     * its restaurant after the menu-roles request; menuItem and restaurant are set by
     * onMenuItemClick.
     */
    JSONObject menuItemJson;
    WTRMenuItem menuItem;
    WTRRestaurant restaurant;

    /**
     * Also hidden by MenuLookupCallback once its lookup finishes.
     */
    View loadingView;

    public static SearchResultFragment newInstance(String searchTag) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        if (searchTag != null) {
            args.putString(ARG_SEARCH_TAG, searchTag);
        }
        else {
            args.putString(ARG_SEARCH_TAG, "");
        }
        fragment.setArguments(args);
        return fragment;
    }

    public SearchResultFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchTag = getArguments().getString(ARG_SEARCH_TAG);
        }
        else {
            searchTag = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_search_result, container, false);
        restaurantView = fragmentView.findViewById(R.id.fragment_search_result_restaurantView);
        menuItemView = fragmentView.findViewById(R.id.fragment_search_result_menuItemView);
        restaurantRecyclerView = (RecyclerView)fragmentView.findViewById(R.id.fragment_search_result_restaurantRecyclerView);
        menuItemRecyclerView = (RecyclerView)fragmentView.findViewById(R.id.fragment_search_result_menuItemRecyclerView);
        separatorInsetView = fragmentView.findViewById(R.id.fragment_search_result_separatorInsetView);
        loadingView = fragmentView.findViewById(R.id.fragment_search_result_loadingView);
        noResultsTextView = (TextView)fragmentView.findViewById(R.id.fragment_search_result_noResultsTextView);

        // Density-scaled spacing: on a screen with density 2.0 the 10 dp gap becomes 20 px.
        float margin = getResources().getDisplayMetrics().density * 10; // 10 dp

        // A grid with span count 1 and horizontal orientation lays the menu items out as a single
        // scrolling row.
        GridLayoutManager menuItemLayoutManager = new GridLayoutManager(getActivity(),1,GridLayoutManager.HORIZONTAL,false);
        menuItemRecyclerView.setLayoutManager(menuItemLayoutManager);
        menuItemRecyclerView.addItemDecoration(new ItemSpacingDecoration((int)margin));

        LinearLayoutManager restaurantLayout = new LinearLayoutManager(getActivity());
        restaurantRecyclerView.setLayoutManager(restaurantLayout);

        // Both adapters receive this fragment's own lists and report taps back to this fragment.
        RestaurantSearchAdapter restaurantSearchAdapter = new RestaurantSearchAdapter(restaurants);
        restaurantSearchAdapter.listener = this;
        restaurantRecyclerView.setAdapter(restaurantSearchAdapter);

        MenuItemSearchAdapter menuItemSearchAdapter = new MenuItemSearchAdapter(menuItems);
        menuItemSearchAdapter.listener = this;
        menuItemRecyclerView.setAdapter(menuItemSearchAdapter);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts from the loading state, with the result sections and separator
        // hidden.
        loadingView.setVisibility(View.VISIBLE);
        restaurantView.setVisibility(View.GONE);
        menuItemView.setVisibility(View.GONE);
        separatorInsetView.setVisibility(View.GONE);

        WTRApplication application = (WTRApplication)WTRApplication.getContext();
        double latitude = application.getLatitude();
        double longitude = application.getLongitude();
        int searchDistance = WTRApplication.SEARCH_DISTANCE;
    }

    @Override
    public void onMenuItemClick(WTRMenuItem item) {
        menuItem = item;

        restaurant = null;
        // menuItemJson must already be set, since it is dereferenced here without a null check.
        JSONArray items = menuItemJson.optJSONArray("items");
        RestaurantMenuDaoSession daoSession = ((WTRApplication) WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession();
        WTRRestaurantDao restaurantDao = daoSession.getRestaurantDao();
        if (items != null) {
            // The loop does not break on a match, so a later matching row with a restaurant_id
            // overwrites the lookup from an earlier one.
            for (int i = 0; i < items.length(); i++) {
                JSONObject dict = items.optJSONObject(i);
                if (dict != null && Long.parseLong(dict.optString("menu_item_id", "-1")) == item.getId()) {
                    long restaurantId = Long.parseLong(dict.optString("restaurant_id", "-1"));
                    if (restaurantId != -1) {
                        restaurant = restaurantDao.queryBuilder().where(WTRRestaurantDao.Properties.Id.eq(restaurantId)).build().forCurrentThread().unique();
                    }
                }
            }
        }
        // Without a stored restaurant no request is made, and the error toast is shown instead.
        if (restaurant != null) {
            loadingView.setVisibility(View.VISIBLE);
            WTRAPIv2Service.getInstance().getMenuRoles(restaurant, new MenuLookupCallback(this));
        }
        else {
            showMenuError();
        }
    }
    @Override
    public void onRestaurantSelected(WTRRestaurant restaurant) {
        Bundle restaurantBundle = new Bundle();
        // RestaurantInfoActivity receives the id under the same restaurant_id key that the
        // search-item path uses.
        restaurantBundle.putLong("restaurant_id", restaurant.id);

        Intent menuIntent = new Intent(getActivity(), RestaurantInfoActivity.class);
        menuIntent.putExtras(restaurantBundle);
        getActivity().startActivity(menuIntent);
    }

    /**
     * Called from both onMenuItemClick and MenuLookupCallback's failure path. The loader is hidden
     * even when the fragment is detached, but the toast needs an attached activity.
     */
    void showMenuError() {
        loadingView.setVisibility(View.GONE);
        if (isAdded()){
            Toast.makeText(getActivity(), "Unable to get menu details.", Toast.LENGTH_SHORT).show();
        }
    }
}
