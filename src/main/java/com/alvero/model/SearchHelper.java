package com.alvero.model;

import android.view.View;

import com.alvero.R;
import com.alvero.adapter.RestaurantGridAdapter2;
import com.alvero.adapter.SearchItemAdapter;
import com.alvero.adapter.TabPagerAdapter;
import com.alvero.fragment.SearchItemResultsFragment;
import com.alvero.fragment.SearchResultsFragment;
import com.alvero.model.searchModels.SearchItem;
import com.alvero.model.searchModels.SearchRestaurant;

import java.util.List;

/**
 * One shared search state that writes results straight into the tab fragments.
 * setSearchPagerAdapter must be called before setRestaurants or setItems.
 */
public class SearchHelper {

    public static final int QUANTITY_TO_GRAB = 10;

    private static SearchHelper sInstance;

    private TabPagerAdapter searchPagerAdapter;

    private String keyword;
    /**
     * Boxed, so it reads null until setLastIndexGrabbed is called.
     */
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
        // The list goes onto the fragment even when it is not added. Only the view work below
        // waits for isAdded.
        SearchResultsFragment fragment = searchPagerAdapter.mRestaurantsFragment;
        fragment.mRestaurants = restaurants;
        if (fragment.isAdded()) {
            // initViews must leave mAdapter set, because the next lines use it without a null
            // check.
            if (fragment.mAdapter == null) {
                fragment.initViews(fragment.getView());
            }
            RestaurantGridAdapter2 adapter = fragment.mAdapter;
            // The adapter's list is swapped only when it differs by equals.
            if (!fragment.mRestaurants.equals(adapter.mRestaurants)) {
                adapter.mRestaurants = fragment.mRestaurants;
                adapter.notifyDataSetChanged();
            }
            fragment.mAdapter.notifyDataSetChanged();

            // A new keyword starts the result list over from the top
            if (!fragment.mLastKeyword.equals(keyword)) {
                fragment.mIsNewSearch = true;
                if (fragment.mRecyclerView != null) {
                    fragment.mRecyclerView.scrollToPosition(0);
                }
                if (fragment.mAdapter != null) {
                    RestaurantGridAdapter2 resetAdapter = fragment.mAdapter;
                    // Paging state goes back to page 0 with no load pending, to match the reset
                    // scroll.
                    resetAdapter.mPreviousItemCount = 0;
                    resetAdapter.mCurrentPage = 0;
                    resetAdapter.mIsLoading = false;
                }
            }

            // Empty results show the no-results view, with the keyword filled into the string's
            // format.
            if (fragment.mRestaurants.size() == 0) {
                fragment.mNoResultsText.setText(String.format(fragment.getActivity().getResources().getString(R.string.no_results_message), keyword));
                fragment.mNoResultsView.setVisibility(View.VISIBLE);
            } else {
                fragment.mNoResultsView.setVisibility(View.GONE);
            }
        }
        // Saved whether or not the fragment is added. The comparison above calls equals on it, so
        // it must not be null.
        fragment.mLastKeyword = keyword;
    }

    public List<SearchItem> getItems() {
        return mItems;
    }

    /**
     * Same steps as setRestaurants, applied to the item results tab.
     */
    public void setItems(List<SearchItem> mItems) {
        this.mItems = mItems;
        SearchItemResultsFragment fragment = searchPagerAdapter.mItemsFragment;
        fragment.mItems = mItems;
        if (fragment.isAdded()) {
            if (fragment.mAdapter == null) {
                fragment.initViews(fragment.getView());
            }
            SearchItemAdapter adapter = fragment.mAdapter;
            if (!fragment.mItems.equals(adapter.mItems)) {
                adapter.mItems = fragment.mItems;
                adapter.notifyDataSetChanged();
            }
            fragment.mAdapter.notifyDataSetChanged();

            // A new keyword starts the result list over from the top
            if (!fragment.mLastKeyword.equals(keyword)) {
                fragment.mIsNewSearch = true;
                if (fragment.mRecyclerView != null) {
                    fragment.mRecyclerView.scrollToPosition(0);
                }
                if (fragment.mAdapter != null) {
                    SearchItemAdapter resetAdapter = fragment.mAdapter;
                    resetAdapter.mPreviousItemCount = 0;
                    resetAdapter.mCurrentPage = 0;
                    resetAdapter.mIsLoading = false;
                }
            }

            if (fragment.mItems.size() == 0) {
                fragment.mNoResultsText.setText(String.format(fragment.getActivity().getResources().getString(R.string.no_results_message), keyword));
                fragment.mNoResultsView.setVisibility(View.VISIBLE);
            } else {
                fragment.mNoResultsView.setVisibility(View.GONE);
            }
        }
        fragment.mLastKeyword = keyword;
    }

    public Integer getLastIndexGrabbed() {
        return lastIndexGrabbed;
    }

    public void setLastIndexGrabbed(Integer lastIndexGrabbed) {
        this.lastIndexGrabbed = lastIndexGrabbed;
    }
}
