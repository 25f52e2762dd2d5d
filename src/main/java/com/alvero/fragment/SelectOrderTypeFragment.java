/*
 * Lets the user pick how to order: alone, by starting a group, or by joining one. The individual
 * path turns the items in the shared order store into a new order and sends it through the order
 * query object. That object's orderResponses stream both receives the create call's results and is
 * watched by an OrderCreationSubscriber set up in subscribeForNetworkRequests. On a 200 reply the
 * store is marked as having an order and the carryout screen opens. When the stream completes or
 * fails, the subscriber hooks itself onto the retry stream so later replies are still handled.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alvero.R;
import com.alvero.activity.CarryoutActivity;
import com.alvero.activity.JoinGroupActivity;
import com.alvero.activity.StartGroupActivity;
import com.alvero.auth.OrderQueries;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.utility.ErrorToaster;

import com.alvero.model.ordermodels.Order;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class SelectOrderTypeFragment extends BaseFragment2 {
	private OrderQueries orderController;

	private FrameLayout loadingView;

	private Button individualButton, startGroupButton, joinGroupButton;

	private Subscription orderSubscription;
	private Subscription retrySubscription;

	public static SelectOrderTypeFragment newInstance() {
		return new SelectOrderTypeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutResId(), container, false);

		orderController = new OrderQueries(getActivity());

		individualButton = (Button) rootView.findViewById(R.id.fragment_select_order_type_individualButton);
		individualButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the store already holds a created order, no request is sent and the carryout
				// screen opens straight away.
				if(WTROrderedItemsStore.getInstance(getActivity()).getOrderCreated() == true){
					Intent intent = new Intent(getActivity(), CarryoutActivity.class);
					startActivity(intent);

				}
				else {
					loadingView.setVisibility(View.VISIBLE);

					WTROrderedItemsStore orderedItemsStore = WTROrderedItemsStore.getInstance(getActivity());
					// A null result means the store could not build an order; the spinner is
					// hidden again and a toast asks the user to retry.
					NewOrder apiOrder = orderedItemsStore.convertToNewOrder();

					if (apiOrder != null) {

						// The flag is set before the request is sent, not when it succeeds.
						WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCreated(true);
						// Results are delivered to the subscriber registered in subscribeForNetworkRequests
						orderController.orderApi.createOrder(apiOrder)
								.subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(orderController.orderResponses);
					}
					else {
						loadingView.setVisibility(View.GONE);
						Toast.makeText(getActivity(), "Error creating order, please try again", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		startGroupButton = (Button) rootView.findViewById(R.id.fragment_select_order_type_startGroupButton);
		startGroupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent startGroupActivity = new Intent(getActivity(), StartGroupActivity.class);
				// The group screen gets the ordered restaurant's id and a false showButton flag.
				startGroupActivity.putExtra("com.alvero.activities.StartGroupActiviy.orderedRestaurant", WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant().id);
				startGroupActivity.putExtra("com.alvero.activities.StartGroupActivity.showButton", false);
				startActivity(startGroupActivity);
			}
		});

		joinGroupButton = (Button) rootView.findViewById(R.id.fragment_select_order_type_joinGroupButton);
		joinGroupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent loginIntent = new Intent(getActivity(), JoinGroupActivity.class);
				startActivity(loginIntent);
			}
		});

		// Looked up in the host activity's view tree rather than in rootView, so the loading
		// overlay belongs to the activity's layout.
		loadingView = (FrameLayout) getActivity().findViewById(R.id.select_order_load);

		return rootView;
	}

	@Override
	protected void subscribeForNetworkRequests() {
		// Relies on orderController, which onCreateView creates, so this must run after the view
		// exists.
		Observable<Response<Order>> orderResponses = orderController.orderResponses
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());

		orderSubscription = orderResponses.subscribe(new OrderCreationSubscriber());
	}

	private final class OrderCreationSubscriber extends Subscriber<Response<Order>> {
		private OrderCreationSubscriber() {

		}

		@Override
		public void onCompleted() {
			// The finished subscription is dropped and replaced by one on retryOrderRequests, so
			// orderSubscription names the current subscriber and unsubscribeFromNetworkRequests
			// can stop it.
			orderSubscription.unsubscribe();

			Observable<Response<Order>> retryResponses = orderController.retryOrderRequests()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());

			orderSubscription = retryResponses.subscribe(new OrderCreationSubscriber());

			Log.e("Individual Order", "in onCompleted");

			loadingView.setVisibility(View.GONE);


		}

		@Override
		public void onError(Throwable throwable) {
			// Same hand-off to the retry stream as onCompleted, then the error is shown to the
			// user.
			orderSubscription.unsubscribe();

			Observable<Response<Order>> retryResponses = orderController.retryOrderRequests()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());

			orderSubscription = retryResponses.subscribe(new OrderCreationSubscriber());


			loadingView.setVisibility(View.GONE);
			ErrorToaster.getInstance().showError(getActivity(), throwable);
		}

		@Override
		public void onNext(Response<Order> response) {

			Log.e("Individual Order", "in OnNext");


			// Only exactly 200 counts as success; any other code, e.g. 201 or 400, leaves the
			// screen as it is.
			if (response.code() == 200) {
				WTROrderedItemsStore.getInstance(getActivity()).setOrderCreated(true);
				// Asks the store to find the active order for the current user key before the
				// carryout screen opens.
				WTROrderedItemsStore.getInstance(getActivity()).findUserActiveOrder(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey());
				Intent intent = new Intent(getActivity(), CarryoutActivity.class);
				startActivity(intent);
			}

		}
	}

	@Override
	protected void unsubscribeFromNetworkRequests() {
		if (orderSubscription != null)
			orderSubscription.unsubscribe();

		if (retrySubscription != null)
			retrySubscription.unsubscribe();
	}

	@Override
	public void onDisplay() {
		super.onDisplay();

		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle("Order Type");
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_select_order_type;
	}
}
