/*
 * Shows a two-column restaurant grid filled from collection "3" and opens a restaurant's info
 * screen when a cell is tapped. The CollectionLoader exposes two response streams: orderResponses,
 * whose completion clears ordered items, and collectionResponses, whose responses are parsed into
 * restaurants and pushed into the grid adapter. subscribeForNetworkRequests attaches one
 * subscriber to each stream and unsubscribeFromNetworkRequests cancels them. Every onResume
 * requests the collection again and feeds the result into collectionResponses. When either stream
 * completes or fails, its subscriber swaps its subscription for one on a renewed stream, so
 * responses that arrive later are still received.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.appevents.AppEventsLogger;
import com.alvero.R;
import com.alvero.activity.RestaurantInfoActivity;
import com.alvero.adapter.RestaurantGridAdapter;
import com.alvero.auth.CollectionLoader;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTRJSONResponseParser;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.utility.ErrorToaster;
import com.alvero.waitrmenumodel.WTRRestaurant;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class RestaurantWeekFragment extends BaseFragment2 {

    private double lastValue = -Double.MAX_VALUE;
    private double previousValue = -Double.MAX_VALUE;

    private AppEventsLogger appEventsLogger;

    private boolean refreshing = false;
    private boolean autoRefresh = true;
    private boolean loaded = false;
    /**
     * Hidden whenever either stream completes or fails, and again when a parsed collection
     * arrives.
     */
    FrameLayout loadingContainer;
    private WTRApplication application = null;

    private LinearLayout networkErrorLayout;
    private LinearLayout serverErrorLayout;
    /**
     * Created anew with each view; owns both response streams, the collectionService used in
     * onResume and the renew methods used by the subscribers.
     */
    private CollectionLoader restaurantStore;
    /**
     * Stays null if the view is built while the fragment is not added; onResume guards against
     * that before notifying.
     */
    RestaurantGridAdapter restaurantAdapter = null;
    RecyclerView weekRecyclerView;

    /**
     * Both subscriptions are replaced each time their stream ends, so
     * unsubscribeFromNetworkRequests always cancels the most recent one.
     */
    private Subscription clearOrdersSubscription;
    private Subscription collectionSubscription;

    int retryCount = 0;
    public static final String logTag = RestaurantWeekFragment.class.getSimpleName() +".TAG";

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutResId(), container , false);

        restaurantStore = new CollectionLoader(getActivity());

        loadingContainer = (FrameLayout) view.findViewById(R.id.restaurant_list_loading_container);

        appEventsLogger = AppEventsLogger.newLogger(getActivity());

        networkErrorLayout = (LinearLayout) view.findViewById(R.id.fetch_restaurants_network_error_layout);
        serverErrorLayout = (LinearLayout) view.findViewById(R.id.fetch_restaurants_server_error_layout);

        // Both the application and the adapter need the activity, so neither is set up unless the
        // fragment is attached.
        if (isAdded()) {
            application = (WTRApplication)getActivity().getApplication();

            // Seeded with the same searchRestaurants(true, "") query the collection handler uses
            // later, so the initial list and later refreshes show the same selection.
            restaurantAdapter = new RestaurantGridAdapter(WTRRestaurant.searchRestaurants(true, ""));
            restaurantAdapter.restaurantClickListener = new RestaurantGridAdapter.OnRestaurantClickListener() {
                @Override
                public void onRestaurantClick(WTRRestaurant restaurant, int position) {
                    Bundle bundle = new Bundle();
                    // The tapped restaurant's id travels to RestaurantInfoActivity as a long extra
                    // under "restaurant_id".
                    bundle.putLong("restaurant_id", restaurant.id);

                    Intent intent = new Intent(getActivity(), RestaurantInfoActivity.class);

                    intent.putExtras(bundle);

                    // The click is logged with the source "restaurant_week" and the grid position
                    // before the info screen starts.
                    AnalyticsSDKHelper.getInstance(getActivity()).logRestaurantClicked(restaurant, "restaurant_week",
                            position, getActivity());

                    getActivity().startActivity(intent);
                }
            };
        }

        weekRecyclerView = (RecyclerView) view.findViewById(R.id.restaurant_week_restaurant_recycler_view);

        // Two columns per row, and the layout manager refuses vertical scrolling; together with
        // nested scrolling turned off below, the grid never scrolls by itself.
        GridLayoutManager layoutManager = new GridLayoutManager(this.getActivity(), 2 ) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        weekRecyclerView.setLayoutManager(layoutManager);
        weekRecyclerView.setNestedScrollingEnabled(false);
        weekRecyclerView.setAdapter(restaurantAdapter);

        WTROrderedItemsStore.getInstance(getActivity()); // make sure the singleton is instantiated
        return view;
    }

    @Override
    protected void subscribeForNetworkRequests() {
        // Work is subscribed on a new thread but observed on the main thread, because both
        // subscribers change views and show toasts.
        Observable observable = restaurantStore.orderResponses
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        clearOrdersSubscription = observable.subscribe(new ClearOrdersSubscriber());

        Observable obs = restaurantStore.collectionResponses
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        collectionSubscription = obs.subscribe(new CollectionSubscriber());
    }

    @Override
    protected void unsubscribeFromNetworkRequests() {
        // Either subscription can still be null if this runs before subscribeForNetworkRequests.
        if (clearOrdersSubscription != null) {
            clearOrdersSubscription.unsubscribe();
        }
        if (collectionSubscription != null) {
            collectionSubscription.unsubscribe();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid with any restaurant changes made while the fragment was paused.
        if (restaurantAdapter != null) {
            restaurantAdapter.notifyDataSetChanged();
        }

        CollectionLoader store = restaurantStore;
        // collectionResponses is used here as a subscriber and in subscribeForNetworkRequests as
        // an observable, so the response reaches CollectionSubscriber.onNext; when this request
        // completes, that completion is forwarded too, ending the stream and triggering the
        // renewal in CollectionSubscriber.
        store.collectionService.getCollection("3")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(store.collectionResponses);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_restaurant_week;
    }


    final private class ClearOrdersSubscriber extends Subscriber {

        private ClearOrdersSubscriber() {

        }

        public final void onCompleted() {
            Log.e("Delete Order", "in onCompleted");
            if (isAdded()) {
                // Clearing ordered items needs the activity, so it is skipped when the fragment is
                // detached.
                WTROrderedItemsStore.getInstance(getActivity()).hardResetData();
            }

            // A completed stream emits nothing more, so the old subscription is dropped and a new
            // subscriber is attached to a fresh stream; without this, later order responses would
            // go unseen. Renewed streams run on the io scheduler rather than a new thread.
            RestaurantWeekFragment.this.clearOrdersSubscription.unsubscribe();

            RestaurantWeekFragment.this.clearOrdersSubscription = RestaurantWeekFragment.this.restaurantStore.renewOrderResponses()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new RestaurantWeekFragment.ClearOrdersSubscriber());
            RestaurantWeekFragment.this.loadingContainer.setVisibility(View.GONE);

        }

        /**
         * Renews the stream exactly as onCompleted does, but shows the error instead of clearing
         * ordered items.
         */
        public final void onError(Throwable throwable) {
            RestaurantWeekFragment.this.clearOrdersSubscription.unsubscribe();
            RestaurantWeekFragment.this.clearOrdersSubscription = RestaurantWeekFragment.this.restaurantStore.renewOrderResponses()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new RestaurantWeekFragment.ClearOrdersSubscriber());
            RestaurantWeekFragment.this.loadingContainer.setVisibility(View.GONE);


            if (RestaurantWeekFragment.this.isAdded()) {
                ErrorToaster.getInstance().showError((RestaurantWeekFragment.this.getActivity()), throwable);

            }
        }

        /**
         * Individual items only log; clearing happens on completion.
         */
        public void onNext(Object obj) {
            Log.e("Delete Order", "in OnNext");
        }
    }

    /**
     * Same renew-on-termination pattern as ClearOrdersSubscriber, but for collection responses.
     */
    final private class CollectionSubscriber extends Subscriber {

        private CollectionSubscriber() {

        }

        public final void onCompleted() {
            Log.e("Delete Order", "in onCompleted");
            RestaurantWeekFragment.this.collectionSubscription.unsubscribe();

            RestaurantWeekFragment.this.collectionSubscription = RestaurantWeekFragment.this.restaurantStore.renewCollectionResponses()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new RestaurantWeekFragment.CollectionSubscriber());
            RestaurantWeekFragment.this.loadingContainer.setVisibility(View.GONE);

        }

        public final void onError(Throwable throwable) {
            RestaurantWeekFragment.this.collectionSubscription.unsubscribe();
            RestaurantWeekFragment.this.collectionSubscription = RestaurantWeekFragment.this.restaurantStore.renewCollectionResponses()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new RestaurantWeekFragment.CollectionSubscriber());
            RestaurantWeekFragment.this.loadingContainer.setVisibility(View.GONE);


            if (RestaurantWeekFragment.this.isAdded()) {
                ErrorToaster.getInstance().showError((RestaurantWeekFragment.this.getActivity()), throwable);

            }
        }

        public void onNext(Object obj) {
            // The response body must be a Collection; parsing reports back through the completion
            // handler rather than returning a result.
            Response response = (Response)obj;
            Log.e("Delete Order", "in OnNext");

            // The handler updates the grid and shared views directly, so it is written to run on
            // the main thread.
            WTRJSONResponseParser.getSharedInstance().parseCollection((Collection) response.body(), new WTRAPIv2Service.CompletionHandler() {
                        @Override
                        public void apiRequestCompleted(int requestCode, Map<Class<?>, Object> response) {
                            loadingContainer.setVisibility(View.GONE);
                            // A successful parse resets the retry counter to zero.
                            retryCount = 0;
                            // With restaurants stored, the grid is refreshed and shown; with none,
                            // for example an empty collection, the adapter cache is cleared and
                            // the grid is hidden, leaving the loading container already gone and
                            // nothing on screen.
                            if (WTRRestaurant.getRestaurants().size() > 0) {
                                RestaurantGridAdapter adapter = restaurantAdapter;
                                List<WTRRestaurant> restaurants = WTRRestaurant.searchRestaurants(true, "");
                                // only refresh the adapter when the list actually changed
                                if (!restaurants.equals(adapter.restaurants)) {
                                    adapter.restaurants = restaurants;
                                    adapter.notifyDataSetChanged();
                                }
                                loadingContainer.setVisibility(View.INVISIBLE);
                                weekRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                RestaurantGridAdapter.clearCache();
                                weekRecyclerView.setVisibility(View.GONE);
                            }
                            restaurantAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void apiRequestFailed(int statusCode, String errorMessage) {
                            // A parse failure is only logged; the grid and its adapter keep their
                            // previous contents.
                            Log.e("failure", "failed to store collection");
                        }
                    });
        }
    }
}
