/*
 * Shows restaurant search results in a two-column grid and loads further pages when the adapter
 * asks. Each page is appended to the lists held by the shared SearchHelper, whose last index
 * grabbed also sets where the next page starts. hasMore stops further loads after an empty page or
 * an error. A restaurant tap opens RestaurantInfoActivity at once when
 * SearchItemResultsFragment.loadRestaurant finds it, and otherwise only after the restaurant is
 * fetched by id.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.R;
import com.alvero.activity.RestaurantInfoActivity;
import com.alvero.adapter.Refreshable;
import com.alvero.adapter.SearchRestaurantGridAdapter;
import com.alvero.model.SearchHelper;
import com.alvero.model.WTRApplication;
import com.alvero.model.searchModels.SearchItem;
import com.alvero.model.searchModels.SearchRestaurant;
import com.alvero.model.searchModels.SearchResult;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.utility.ErrorToaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Restaurant tab of the search results: the same paging as SearchItemResultsFragment, over the
 * restaurants. Tapping a restaurant opens its info screen, fetching it first when it is not stored.
 */
public final class SearchResultsFragment extends BaseFragment {

    /**
     * This list is handed to the adapter in setupViews, and its size decides the no-results
     * message when the view is created.
     */
    public List<SearchRestaurant> restaurants = new ArrayList<>();
    /**
     * Set to false after a page with no restaurants or after a failed request; nothing here sets
     * it back to true, so paging stops for good.
     */
    public boolean hasMore = true;
    public SearchRestaurantGridAdapter adapter;
    public RecyclerView resultsRecyclerView;
    WTRApplication application = null;
    /**
     * Read when the view is created, to fill the no-results message, and again on every page
     * request as the search text.
     */
    public String searchQuery = "";
    public FrameLayout noResultsContainer;
    public TextView noResultsTitle;

    public static SearchResultsFragment newInstance() {
        return new SearchResultsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_results, container, false);
        setupViews(view);
        noResultsContainer = (FrameLayout) view.findViewById(R.id.fragment_search_results_no_results);
        noResultsTitle = (TextView) view.findViewById(R.id.no_results_title);

        // Checked only in onCreateView; pages that arrive later neither hide nor show this
        // message.
        if (restaurants.size() == 0) {
            noResultsTitle.setText(String.format(getActivity().getResources().getString(R.string.no_results_message), searchQuery));
            noResultsContainer.setVisibility(View.VISIBLE);
        } else {
            noResultsContainer.setVisibility(View.GONE);
        }
        return view;
    }

    public void setupViews(View view) {
        // getActivity is null when the fragment is not added, so in that case the views are left
        // unset.
        if (!isAdded()) return;
        application = (WTRApplication) getActivity().getApplication();
        resultsRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_search_results_list);
        resultsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new SearchRestaurantGridAdapter(restaurants, resultsRecyclerView);

        adapter.loadMoreListener = new Refreshable() {
            @Override
            public void refresh() {
                // A coordinate equal to -Double.MAX_VALUE blocks the request, so a page is only
                // asked for when both coordinates differ from it.
                if (hasMore && Double.compare(application.getLatitude(), -Double.MAX_VALUE) != 0 && Double.compare(application.getLongitude(), -Double.MAX_VALUE) != 0) {
                    // The next page starts at SearchHelper's last index grabbed and asks for
                    // QUANTITY_TO_GRAB results within SEARCH_DISTANCE of the stored location, with
                    // both coordinates cast to float.
                    RestaurantsService.getInstance().searchResults((float) application.getLatitude(), (float) application.getLongitude(), WTRApplication.SEARCH_DISTANCE, searchQuery, SearchHelper.QUANTITY_TO_GRAB, SearchHelper.getInstance().getLastIndexGrabbed())
                            .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<SearchResult>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isAdded()) {
                                ErrorToaster.getInstance().showError(getActivity(), e);
                            }
                            // Any failed request ends paging for this tab.
                            hasMore = false;
                        }

                        @Override
                        public void onNext(Response<SearchResult> result) {
                            SearchHelper searchHelper = SearchHelper.getInstance();
                            List<SearchRestaurant> freshRestaurants = result.body().getRestaurants();
                            List<SearchItem> oldItems = searchHelper.getItems();
                            List<SearchRestaurant> oldRestaurants = searchHelper.getRestaurants();
                            oldItems.addAll(result.body().getItems());
                            oldRestaurants.addAll(freshRestaurants);
                            // Restaurants and items share one offset, the larger of the two list
                            // sizes: 20 restaurants and 35 items make the next request start at
                            // 35.
                            searchHelper.setLastIndexGrabbed(Math.max(oldRestaurants.size(), oldItems.size()));
                            // A page with no restaurants ends paging in this tab.
                            if (freshRestaurants.size() == 0) {
                                hasMore = false;
                            }
                            searchHelper.setItems(oldItems);
                            searchHelper.setRestaurants(oldRestaurants);
                            adapter.isLoadingMore = false;
                        }
                    });
                }
            }
        };
        adapter.restaurantClickListener = new SearchRestaurantGridAdapter.RestaurantClickListener() {
            @Override
            public void onRestaurantClick(SearchRestaurant restaurant, int position) {
                final Intent intent = new Intent(getActivity(), RestaurantInfoActivity.class);
                intent.putExtra("restaurant_id", restaurant.getId().longValue());
                // A restaurant that loadRestaurant finds opens at once, with only its id in the
                // intent.
                if (SearchItemResultsFragment.loadRestaurant(restaurant.getId()) != null) {
                    startActivity(intent);
                    return;
                }
                // Otherwise the restaurant is fetched by id. The activity starts only on success
                // and only while the fragment is still attached; a failure shows the returned
                // message in a long toast.
                WTRAPIv2Service.getInstance().getRestaurantInfoById(restaurant.getId(), new WTRAPIv2Service.CompletionHandler() {
                    @Override
                    public void apiRequestCompleted(int i, Map<Class<?>, Object> objects) {
                        if (isAdded()) {
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void apiRequestFailed(int i, String s) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };
        resultsRecyclerView.setAdapter(adapter);
    }
}
