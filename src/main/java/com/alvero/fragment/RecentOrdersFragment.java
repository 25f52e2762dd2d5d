/*
 * Shows the signed-in user's past orders in a sticky-header list that loads five orders per
 * request through an OrderListing and receives the results on the loader's response stream.
 * onCreateView builds the list, sends order taps to the order-status screen and requests the first
 * page. The adapter's load-more callback requests further pages, using loadedCount as the offset,
 * while loadedCount is below totalCount. subscribeForNetworkRequests attaches
 * RecentOrdersSubscriber, which appends orders, reads totalCount from the X-Total-Count header and
 * updates loadedCount; on completion or error it resubscribes to a renewed stream so later pages
 * still arrive.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;
import com.crashlytics.android.Crashlytics;
import com.alvero.R;
import com.alvero.activity.MainActivity;
import com.alvero.activity.OrderStatusActivity;
import com.alvero.activity.ProfileSettingsActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.adapter.Refreshable;
import com.alvero.adapter.RecentOrdersAdapter;
import com.alvero.auth.OrderListing;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.RecentOrder;
import com.alvero.model.SelectedRecentOrder;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.ordermodels.Order;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.DividerItemDecoration;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpResponseException;

import java.util.List;
import java.util.Set;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class RecentOrdersFragment extends BaseFragment2 {

    private RelativeLayout noOrdersLayout;
    /**
     * Current subscription to the loader's responses; the subscriber replaces it with a new one
     * each time a stream completes or fails.
     */
    private Subscription subscription;
    private OrderListing recentOrdersLoader;
    /**
     * Server-side order total from the X-Total-Count header of the last 200 response; it stays 0
     * until then, so load-more requests nothing before the first page arrives.
     */
    private int totalCount;
    /**
     * Number of orders held by the adapter after the last successful page; it is the offset for
     * the next loadOrders call, and 0 marks the first page.
     */
    private int loadedCount;
    private FrameLayout loadingContainer;
    private RecentOrdersAdapter adapter;

    public RecentOrdersFragment() {
    }

    public static RecentOrdersFragment newInstance() {
        RecentOrdersFragment fragment = new RecentOrdersFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootview = inflater.inflate(getLayoutResId(),container,false);
        // Without this the fragment's onCreateOptionsMenu is never called and the settings item
        // does not appear.
        setHasOptionsMenu(true);
        // subscribeForNetworkRequests reads this loader's orderListResponses, so it must run after
        // this assignment.
        this.recentOrdersLoader = new OrderListing(getActivity());
        loadingContainer = (FrameLayout) rootview.findViewById(R.id.recent_loading_container);
        noOrdersLayout = (RelativeLayout) rootview.findViewById(R.id.no_orders_layout);
        Button browseRestaurantsButton = (Button) rootview.findViewById(R.id.browse_restaurants_button);
        browseRestaurantsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity in the task and closes the
                // activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        final RecyclerView recyclerView = (RecyclerView) rootview.findViewById(R.id.fragment_recent_orders_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        this.loadedCount = 0;

        this.adapter = new RecentOrdersAdapter(recyclerView);
        final RecentOrdersAdapter.OnOrderClickListener listener = new RecentOrdersAdapter.OnOrderClickListener() {

            @Override
            public void onOrderClick(RecentOrder recentOrder) {
                rootview.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                AnalyticsSDKHelper.getInstance(getActivity()).logRecentOrderClicked(recentOrder.getOrderId());
                // The intent carries no extras; the chosen order travels only through this
                // singleton, so it is set before startActivity.
                SelectedRecentOrder.getInstance().setSelectedRecentOrder(recentOrder);
                Intent intent = new Intent(getActivity(), OrderStatusActivity.class);
                getActivity().startActivity(intent);
            }
        };
        this.adapter.listener = listener;
        recyclerView.setAdapter(this.adapter);

        // Setup and attach header decoration to the recylerView
        final StickyRecyclerHeadersDecoration headerDecoration = new StickyRecyclerHeadersDecoration(this.adapter);
        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        final StickyRecyclerHeadersTouchListener touchListener = new StickyRecyclerHeadersTouchListener(recyclerView, headerDecoration);
        // Header taps are consumed and do nothing.
        touchListener.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View header, int position, long headerId) {
            }
        });

        recyclerView.addOnItemTouchListener(touchListener);
        // Any change to the adapter will rebuild the header
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headerDecoration.invalidateHeaders();
            }
        });

        // Called by the adapter to fetch the next page of 5 at offset loadedCount. Example: with
        // totalCount 12, requests go out at offsets 0, 5 and 10, then loadedCount reaches 12 and
        // no further call is made.
        this.adapter.loadMoreListener = new Refreshable() {
            @Override
            public void refresh() {
                if (loadedCount < totalCount) {
                    if (SessionManager.getInstance().currentUser != null) {
                        recentOrdersLoader.loadOrders(SessionManager.getInstance().currentUser.getId(), 5, loadedCount);
                    } else if (isAdded()) {
                        Toast.makeText(getActivity(), "The app failed to log you in. Please log in again.", Toast.LENGTH_LONG).show();
                        String msg = "Message: The app failed to log you in. Please log in again. " + " userId: " + WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
                        Crashlytics.logException(new HttpResponseException(msg));
                        Intent intent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        noOrdersLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        // Same branching as load-more, but it also shows the loading overlay, which the subscriber
        // hides in onCompleted or onError.
        if (SessionManager.getInstance().currentUser != null) {
            loadingContainer.setVisibility(View.VISIBLE);
            recentOrdersLoader.loadOrders(SessionManager.getInstance().currentUser.getId(), 5, loadedCount);
        } else if (isAdded()) {
            Toast.makeText(getActivity(), "The app failed to log you in. Please log in again.", Toast.LENGTH_LONG).show();
            String msg = "Message: The app failed to log you in. Please log in again. " + " userId: " + WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
            Crashlytics.logException(new HttpResponseException(msg));
            Intent intent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            noOrdersLayout.setVisibility(View.VISIBLE);
        }
        return rootview;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recent_orders_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the settings item is handled here and consumed; every other item goes to the
        // superclass.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this.getActivity(), ProfileSettingsActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_recent_orders;
    }

    @Override
    protected void subscribeForNetworkRequests() {
        // Work is started on a new thread and results are delivered on the main thread, so onNext
        // can touch views and the adapter directly.
        Observable orderListResponses = this.recentOrdersLoader.orderListResponses
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        this.subscription = orderListResponses.subscribe(new RecentOrdersSubscriber());
    }

    @Override
    protected void unsubscribeFromNetworkRequests() {
        // Guards against unsubscribing before any subscription was made.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
    }

    /**
     * Raw Subscriber, so onNext receives Object and has to cast it.
     */
    final class RecentOrdersSubscriber extends Subscriber {

        @Override
        public void onCompleted() {
            Log.e("Recent Orders", "in onCompleted");
            // The ended subscription is released and replaced with one on renewOrderListResponses,
            // so responses to later loadOrders calls still reach a subscriber. The initial
            // subscription uses a new thread, while this one uses the io scheduler.
            RecentOrdersFragment.this.subscription.unsubscribe();
            RecentOrdersFragment.this.subscription = recentOrdersLoader.renewOrderListResponses()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new RecentOrdersSubscriber());
            loadingContainer.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable e) {
            // Recovers like onCompleted by resubscribing to a renewed stream, then reports the
            // error through ErrorToaster.
            RecentOrdersFragment.this.subscription.unsubscribe();
            RecentOrdersFragment.this.subscription = recentOrdersLoader.renewOrderListResponses()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new RecentOrdersSubscriber());
            loadingContainer.setVisibility(View.GONE);
            ErrorToaster.getInstance().showError(getActivity(), e);
        }

        @Override
        public void onNext(Object o) {
            // Assumes every item on the stream is a Retrofit Response wrapping a list of orders.
            final Response<List<Order>> response = (Response<List<Order>>) o;
            Log.e("Recent Orders", "in OnNext");
            // Only 200 responses change state; any other code leaves the list and both counters as
            // they were.
            if (response.code() == 200) {
                // The total comes from the header, not from the body size, so load-more knows when
                // the last page is in.
                RecentOrdersFragment.this.totalCount = Integer.valueOf(response.headers().get("X-Total-Count"));
                if (RecentOrdersFragment.this.totalCount == 0) {
                    noOrdersLayout.setVisibility(View.VISIBLE);
                }
                List<Order> orderList = response.body();
                List<RecentOrder> recentOrderList = adapter.orders;
                for (int i = 0; i < orderList.size(); i++) {
                    try {
                        Order order = orderList.get(i);
                        final RecentOrder recentOrder = new RecentOrder(order);
                        // Relies on RecentOrder.equals to skip orders already shown, which absorbs
                        // overlapping pages; each accepted order is appended and announced at its
                        // new last index.
                        if (!recentOrderList.contains(recentOrder)) {
                            recentOrderList.add(recentOrder);
                            adapter.notifyItemInserted(recentOrderList.size() - 1);
                        }
                        // On the first page, remember orders delivered on time for the banner
                        if (loadedCount == 0 && order != null && order.getDelivery() != null && order.getDelivery().getDeliveredTimestamp() <= order.getDelivery().getEstimatedDeliveryTimestamp()) {
                            if (RecentOrdersFragment.this.isAdded()) {
                                WTRApplication application = (WTRApplication) getActivity().getApplication();
                                // An order id is added only when the banner is enabled and the id
                                // is not already recorded; the updated set is written back to the
                                // application.
                                if (application.getShowBanner() && !application.getSuccessfulDeliveryList().contains(order.getId())) {
                                    Set<String> successfulDeliveryList = application.getSuccessfulDeliveryList();
                                    successfulDeliveryList.add(order.getId());
                                    application.setSuccessfulDeliveryList(successfulDeliveryList);
                                    Log.e("test", "test");
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("RecentOrdersFragment", "Error getting JSON Object");
                    }
                }
                // Clearing isLoading lets the adapter call loadMoreListener again. loadedCount is
                // taken from the adapter's list size, so skipped duplicates do not advance the
                // offset; for example, two full pages give 5 and then 10.
                adapter.isLoading = false;
                RecentOrdersFragment.this.loadedCount = adapter.orders.size();
            }
        }
    }
}
