/*
 * Process-wide singleton that holds the current search keyword, a paging index and the latest
 * restaurant and item results, and pushes those results straight into the pager adapter's two
 * result fragments. setSearchPagerAdapter must run before setRestaurants or setItems, because both
 * read a fragment from it without a null check. Each result setter stores the list on itself and
 * on the fragment. If the fragment is added, the setter refreshes its adapter, resets paging when
 * the keyword differs from the fragment's last query, and shows or hides the no-results view.
 * setKeyword belongs before the result setters, because they compare against it and record it.
 */
package com.alvero.model;

import android.view.View;

import com.alvero.R;
import com.alvero.adapter.SearchItemAdapter;
import com.alvero.adapter.SearchRestaurantGridAdapter;
import com.alvero.adapter.TabPagerAdapter;
import com.alvero.fragment.SearchItemResultsFragment;
import com.alvero.fragment.SearchResultsFragment;
import com.alvero.model.searchModels.SearchItem;
import com.alvero.model.searchModels.SearchRestaurant;

import java.util.List;

public class SearchHelper {

    public static final int QUANTITY_TO_GRAB = 10;

    private static SearchHelper sInstance;

    private TabPagerAdapter searchPagerAdapter;

    private String keyword;
    private Integer lastIndexGrabbed;

    private List<SearchItem> mItems;
    private List<SearchRestaurant> mRestaurants;

    public static SearchHelper getInstance() {
        synchronized (SearchHelper.class) {
            if (sInstance == null) {
                sInstance = new SearchHelper();
            }
            return sInstance;
        }
    }

    private SearchHelper() {}

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchPagerAdapter(TabPagerAdapter searchPagerAdapter) {
        this.searchPagerAdapter = searchPagerAdapter;
    }

    public List<SearchRestaurant> getRestaurants() {
        return mRestaurants;
    }

    public void setRestaurants(List<SearchRestaurant> restaurants) {
        this.mRestaurants = restaurants;
        // The list is stored on the fragment even when it is not added, and searchQuery is updated
        // at the end in both cases.
        SearchResultsFragment fragment = searchPagerAdapter.restaurantsFragment;
        fragment.restaurants = restaurants;
        if (fragment.isAdded()) {
            // setupViews must leave adapter set, because the next lines use it without a null
            // check.
            if (fragment.adapter == null) {
                fragment.setupViews(fragment.getView());
            }
            SearchRestaurantGridAdapter adapter = fragment.adapter;
            // The adapter's list is swapped only when it differs by equals; notifyDataSetChanged
            // still runs again unconditionally below.
            if (!fragment.restaurants.equals(adapter.restaurants)) {
                adapter.restaurants = fragment.restaurants;
                adapter.notifyDataSetChanged();
            }
            fragment.adapter.notifyDataSetChanged();

            // A new keyword starts the result list over from the top
            if (!fragment.searchQuery.equals(keyword)) {
                fragment.hasMore = true;
                if (fragment.resultsRecyclerView != null) {
                    fragment.resultsRecyclerView.scrollToPosition(0);
                }
                if (fragment.adapter != null) {
                    SearchRestaurantGridAdapter resetAdapter = fragment.adapter;
                    resetAdapter.itemCount = 0;
                    resetAdapter.lastVisiblePosition = 0;
                    resetAdapter.isLoadingMore = false;
                }
            }

            // An empty list fills the no-results title with the keyword through the
            // no_results_message format string and shows the container; any result hides it.
            if (fragment.restaurants.size() == 0) {
                fragment.noResultsTitle.setText(String.format(fragment.getActivity().getResources().getString(R.string.no_results_message), keyword));
                fragment.noResultsContainer.setVisibility(View.VISIBLE);
            } else {
                fragment.noResultsContainer.setVisibility(View.GONE);
            }
        }
        // Recorded last, so the next call can tell whether the keyword changed since this one.
        fragment.searchQuery = keyword;
    }

    public List<SearchItem> getItems() {
        return mItems;
    }

    public void setItems(List<SearchItem> mItems) {
        // Mirrors setRestaurants for the items fragment, resetting that adapter's own paging
        // fields (totalItems, lastVisibleItem, loading).
        this.mItems = mItems;
        SearchItemResultsFragment fragment = searchPagerAdapter.itemsFragment;
        fragment.items = mItems;
        if (fragment.isAdded()) {
            if (fragment.adapter == null) {
                fragment.setupViews(fragment.getView());
            }
            SearchItemAdapter adapter = fragment.adapter;
            if (!fragment.items.equals(adapter.items)) {
                adapter.items = fragment.items;
                adapter.notifyDataSetChanged();
            }
            fragment.adapter.notifyDataSetChanged();

            // A new keyword starts the result list over from the top
            if (!fragment.searchQuery.equals(keyword)) {
                fragment.hasMore = true;
                if (fragment.resultsRecyclerView != null) {
                    fragment.resultsRecyclerView.scrollToPosition(0);
                }
                if (fragment.adapter != null) {
                    SearchItemAdapter resetAdapter = fragment.adapter;
                    resetAdapter.totalItems = 0;
                    resetAdapter.lastVisibleItem = 0;
                    resetAdapter.loading = false;
                }
            }

            if (fragment.items.size() == 0) {
                fragment.noResultsTitle.setText(String.format(fragment.getActivity().getResources().getString(R.string.no_results_message), keyword));
                fragment.noResultsContainer.setVisibility(View.VISIBLE);
            } else {
                fragment.noResultsContainer.setVisibility(View.GONE);
            }
        }
        fragment.searchQuery = keyword;
    }

    public Integer getLastIndexGrabbed() {
        return lastIndexGrabbed;
    }

    public void setLastIndexGrabbed(Integer lastIndexGrabbed) {
        this.lastIndexGrabbed = lastIndexGrabbed;
    }
}
