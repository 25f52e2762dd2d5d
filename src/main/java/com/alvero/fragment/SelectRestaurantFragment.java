/*
 * Shows a list of restaurants the user can order from and reports the tapped one to the host
 * activity through SelectRestaurantCallback. The list is built once in onCreateView from the
 * default chains. The same list backs both the adapter and the click handler, so a tapped position
 * maps straight to its restaurant. The host must implement the callback, and the reference is
 * cleared on detach.
 */
package com.alvero.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvero.R;
import com.alvero.adapter.RestaurantArrayAdapter;
import com.alvero.model.RestaurantChain;
import com.alvero.model.WtrOrderMethod;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.util.ArrayList;
import java.util.List;

public final class SelectRestaurantFragment extends BaseFragment2 {
	public interface SelectRestaurantCallback {
		void onRestaurantSelected(WTRRestaurant restaurant);
	}

	private SelectRestaurantCallback callback;

	private ListView restaurantListView;

	public static SelectRestaurantFragment newInstance() {
		SelectRestaurantFragment fragment = new SelectRestaurantFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutResId(), container, false);

		restaurantListView = (ListView) rootView.findViewById(R.id.fragment_select_restaurant_listView);

		final List<WTRRestaurant> restaurants = new ArrayList<>();
		for (RestaurantChain chain: WTRRestaurant.getChainsDefault()) {
			// A restaurant whose order mask equals ORDER_METHOD_UNKNOWN's value is left out; every
			// other mask value is listed.
			for (WTRRestaurant restaurant: chain.getRestaurants()) {
				//Add restaurants that support at least one ordering method
				if (restaurant.orderMethodsMask != WtrOrderMethod.ORDER_METHOD_UNKNOWN.getValue())
					restaurants.add(restaurant);
			}
		}

		RestaurantArrayAdapter restaurantAdapter = new RestaurantArrayAdapter(getActivity(), restaurants);
		restaurantListView.setAdapter(restaurantAdapter);
		restaurantListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Null between onDetach and the next onAttach, so a tap then does nothing.
				if (callback != null)
					callback.onRestaurantSelected(restaurants.get(position));
			}
		});

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (SelectRestaurantCallback) activity;
		} catch (ClassCastException ex) {
			// Fails at attach time if the host does not implement the callback, instead of at the
			// first tap.
			throw new ClassCastException(activity.toString() + " must implement SelectRestaurantFragment.Callback");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = null;
	}

	@Override
	public void onDisplay() {
		super.onDisplay();

		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle("Select Restaurant");
	}

	/**
	 * No network work on this screen, so both hooks are empty.
	 */
	@Override
	protected void subscribeForNetworkRequests() {

	}

	@Override
	protected void unsubscribeFromNetworkRequests() {

	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_select_restaurant;
	}
}
