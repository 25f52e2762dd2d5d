/*
 * Shows menu-item search results in a two-column grid, with an empty-state message when the list
 * starts empty, and fetches further pages from the restaurants service when its load-more listener
 * runs. Each fetched page is appended to the shared SearchHelper lists, whose larger size becomes
 * the offset for the next page. Tapping an item goes through SearchItemClickListener and
 * DeliveryAvailabilitySubscriber back to openMenuItem. That method builds the restaurant, menu and
 * menu-item intents and picks MenuLaunchCallback or MenuItemLaunchCallback, depending on whether
 * the restaurant is already stored locally.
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

import com.alvero.R;
import com.alvero.activity.MenuActivity;
import com.alvero.activity.MenuItemActivity;
import com.alvero.activity.RestaurantInfoActivity;
import com.alvero.adapter.Refreshable;
import com.alvero.adapter.SearchItemAdapter;
import com.alvero.model.SearchHelper;
import com.alvero.model.WTRApplication;
import com.alvero.model.searchModels.Meta;
import com.alvero.model.searchModels.SearchItem;
import com.alvero.model.searchModels.SearchRestaurant;
import com.alvero.model.searchModels.SearchResult;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.utility.ErrorToaster;
import com.alvero.waitrmenumodel.RestaurantMenuDaoSession;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantDao;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class SearchItemResultsFragment extends BaseFragment {

    /**
     * Backing list handed to the adapter; its size at view creation decides whether the no-results
     * message is shown.
     */
    public List<SearchItem> items = new ArrayList<>();
    /**
     * Cleared once a page comes back empty or a request fails, after which refresh makes no
     * further requests.
     */
    public boolean hasMore = true;
    public SearchItemAdapter adapter;
    public RecyclerView resultsRecyclerView;
    WTRApplication application = null;
    public String searchQuery = "";
    public FrameLayout noResultsContainer;
    public TextView noResultsTitle;

    /**
     * Spinner shared with the launch callbacks and DeliveryAvailabilitySubscriber, which show or
     * hide it around the menu lookups.
     */
    View loadingContainer = null;

    public static SearchItemResultsFragment newInstance() {
        SearchItemResultsFragment instance = new SearchItemResultsFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_item_results, container, false);
        setupViews(view);
        loadingContainer = view.findViewById(R.id.recent_loading_container);
        noResultsContainer = (FrameLayout) view.findViewById(R.id.fragment_search_result_items_no_results);
        noResultsTitle = (TextView) view.findViewById(R.id.no_results_title);

        if (items.size() ==0){
            String noResultsMessage=getActivity().getResources().getString(R.string.no_results_message);
            // searchQuery fills the format placeholder of the no_results_message string.
            noResultsTitle.setText((String.format(noResultsMessage, searchQuery)));
            noResultsContainer.setVisibility(View.VISIBLE);

        }else{
            noResultsContainer.setVisibility(View.GONE);

        }
        return view;
    }


    public void setupViews(View view) {
        // Without an attached activity there is no application reference or adapter, so the grid
        // stays unset.
        if(!isAdded()) return;
        application = (WTRApplication)this.getActivity().getApplication();
        resultsRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_search_result_items_List);

        GridLayoutManager layout = new GridLayoutManager(getActivity(), 2);
        resultsRecyclerView.setLayoutManager(layout);
        adapter = new SearchItemAdapter(items, resultsRecyclerView);

        adapter.loadMoreListener = new Refreshable() {
            @Override
            public void refresh() {
                // -Double.MAX_VALUE stands for no known location: paging runs only when both
                // coordinates differ from it and hasMore is still true.
                if(hasMore && Double.compare(application.getLatitude(),-Double.MAX_VALUE) != 0 && Double.compare(application.getLongitude(),-Double.MAX_VALUE) != 0){
                    final Float latitude = (float)application.getLatitude();
                    final Float longitude =(float)application.getLongitude();
                    final int searchDistance = WTRApplication.SEARCH_DISTANCE;

                    // The page offset comes from SearchHelper, so paging continues from wherever
                    // the shared helper last left off rather than from this fragment's own list.
                    Observable<Response<SearchResult>> observable = RestaurantsService.getInstance().searchResults(latitude,longitude,searchDistance, searchQuery, SearchHelper.QUANTITY_TO_GRAB, SearchHelper.getInstance().getLastIndexGrabbed());
                    observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<SearchResult>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if(isAdded()) {
                                ErrorToaster.getInstance().showError(getActivity(), e);
                            }
                            // Any failure stops further paging; nothing shown here sets hasMore
                            // back to true.
                            hasMore = false;
                        }

                        @Override
                        public void onNext(Response<SearchResult> result) {
                            SearchHelper searchHelper = SearchHelper.getInstance();
                            List<SearchItem> freshItems = result.body().getItems();
                            List<SearchRestaurant> freshRestaurants =result.body().getRestaurants();
                            List<SearchItem> oldItems = searchHelper.getItems();
                            List<SearchRestaurant> oldRestaurants = searchHelper.getRestaurants();
                            oldItems.addAll(freshItems);
                            oldRestaurants.addAll(freshRestaurants);

                            // The next offset is the larger of the two accumulated list sizes; for
                            // example, 30 items and 12 restaurants give 30.
                            int index = oldRestaurants.size() > oldItems.size() ? oldRestaurants.size() : oldItems.size();

                            SearchHelper.getInstance().setLastIndexGrabbed(index);

                            // An empty item page ends paging even if restaurants were still
                            // returned.
                            if(freshItems.size() ==0){
                                hasMore = false;
                            }
                            searchHelper.setItems(oldItems);
                            searchHelper.setRestaurants(oldRestaurants);
                            adapter.loading = false;
                        }
                    });


                }
            }
        };
        adapter.listener = new SearchItemClickListener(this);
        resultsRecyclerView.setAdapter(adapter);
    }

    /**
     * Looks up a stored restaurant by primary key. greenDAO's unique() gives null when no row
     * matches, and openMenuItem uses that null to decide whether to fetch the restaurant first.
     */
    static WTRRestaurant loadRestaurant(long restaurantId) {
        // check to see if restaurant isnt already saved
        WTRApplication application = (WTRApplication)WTRApplication.getContext();
        RestaurantMenuDaoSession daoSession = application.getGreenDaoMenuDbHelper().getDaoSession();
        WTRRestaurantDao restaurantDao = daoSession.getRestaurantDao();
        return restaurantDao.queryBuilder().where(WTRRestaurantDao.Properties.Id.eq(restaurantId)).build().unique();
    }

    static void openMenuItem(SearchItemResultsFragment fragment, Meta meta, boolean showUnavailableBanner, String unavailableBannerMessage) {
        long restaurantId = meta.getRestaurantId();
        // Only the first menu id and the first group id in the meta are used, so both lists must
        // be non-empty or get(0) throws.
        long menuId = meta.getMenuIdList().get(0);
        long groupId = meta.getGroupIdList().get(0);
        long itemId = meta.getId();

        Bundle restaurantBundle = new Bundle();
        restaurantBundle.putLong("restaurant_id", restaurantId);
        // The restaurant info screen is the fallback target when menu roles cannot be fetched.
        Intent restaurantIntent = new Intent(fragment.getActivity(), RestaurantInfoActivity.class);
        restaurantIntent.putExtras(restaurantBundle);

        Intent menuIntent = new Intent(fragment.getActivity(), MenuActivity.class);
        menuIntent.putExtra("restaurant_id", restaurantId);
        menuIntent.putExtra("extra.menu_resources_loaded", true);
        menuIntent.putExtra("menu_id", menuId);
        menuIntent.putExtra("menu_group_id", groupId);
        // The banner flag and message go on both the menu intent and the item intent so that each
        // screen can show them.
        menuIntent.putExtra("show_unavailable_banner", showUnavailableBanner);
        menuIntent.putExtra("unavailable_banner_message", unavailableBannerMessage);

        Intent menuItemIntent = new Intent(fragment.getActivity(), MenuItemActivity.class);
        menuItemIntent.putExtra("restaurant_id", restaurantId);
        menuItemIntent.putExtra("menu_id", menuId);
        menuItemIntent.putExtra("menu_group_id", groupId);
        menuItemIntent.putExtra("menu_item_id", itemId);
        menuItemIntent.putExtra("show_unavailable_banner", showUnavailableBanner);
        menuItemIntent.putExtra("unavailable_banner_message", unavailableBannerMessage);

        double latitude = fragment.application.getLatitude();
        double longitude = fragment.application.getLongitude();

        // The loader stays visible until one of the launch callbacks hides it.
        fragment.loadingContainer.setVisibility(View.VISIBLE);
        WTRRestaurant restaurant = loadRestaurant(restaurantId);
        // A restaurant missing from the database is fetched first, and MenuItemLaunchCallback then
        // reloads it and requests menu roles. A stored restaurant goes straight to the menu-roles
        // request.
        if (null == restaurant) {
            WTRAPIv2Service.getInstance().getRestaurantInfoById(restaurantId, new MenuItemLaunchCallback(fragment, restaurantId, menuIntent, menuItemIntent, restaurantIntent));
        }
        else {
            WTRAPIv2Service.getInstance().getMenuRoles(restaurant, new MenuLaunchCallback(fragment, menuIntent, menuItemIntent, restaurantIntent));
        }
    }
}
