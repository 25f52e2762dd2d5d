/*
 * Lists the signed-in user's saved addresses and reports a tapped one to the hosting activity
 * through Callback. The activity becomes the callback in onAttach and is dropped in onDetach, so a
 * tap while detached does nothing. A button opens AddAddressActivity, and onResume reloads the
 * list from the session. When there is no current user, no adapter is set and the list stays
 * empty.
 */
package com.alvero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvero.R;
import com.alvero.activity.AddAddressActivity;
import com.alvero.adapter.AddressAdapter;
import com.alvero.model.usermodels.Address;
import com.alvero.service.retrofit.usersapi.SessionManager;

/**
 * Shows the current user's delivery addresses; a tap passes the address to the host activity.
 */
public final class SelectAddressFragment extends BaseFragment2 {
	/**
	 * The host activity must implement this: onAttach casts any Activity context to it, and a host
	 * that does not implement it throws ClassCastException.
	 */
	public interface Callback {
		void onAddressSelected(Address address);
	}

	private Callback callback;
	private AddressAdapter addressAdapter;

	public static SelectAddressFragment newInstance() {
		return new SelectAddressFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutResId(), container, false);

		Button addAddress = (Button) rootView.findViewById(R.id.fragment_select_address_button);
		addAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The parent_fragment extra carries the Class.toString() text of ProfileFragment,
				// that is "class " followed by the full class name.
				bundle.putString("parent_fragment", ProfileFragment.class.toString());
				Intent addAddressIntent = new Intent(getActivity(), AddAddressActivity.class);
				addAddressIntent.putExtras(bundle);
				startActivity(addAddressIntent);
			}
		});

		RecyclerView addressRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_select_address_recyclerview);
		addressRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// With no user, no adapter is created, and onResume then has nothing to refresh.
		if (SessionManager.getInstance().currentUser != null) {
			addressAdapter = new AddressAdapter(SessionManager.getInstance().currentUser.getAddresses(), false);
			addressAdapter.listener = new AddressAdapter.OnAddressClickListener() {
				@Override
				public void onAddressClick(Address address, int position) {
					if (callback != null) {
						callback.onAddressSelected(address);
					}
				}
			};
			addressRecyclerView.setAdapter(addressAdapter);
		}
		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			callback = (Callback) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Addresses added in AddAddressActivity show up on return.
		if (addressAdapter != null && SessionManager.getInstance().currentUser != null) {
			// The adapter's list is replaced with whatever getAddresses returns now, and then the
			// whole list is redrawn.
			addressAdapter.addresses = SessionManager.getInstance().currentUser.getAddresses();
			addressAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDisplay() {
		super.onDisplay();
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle("Select Address");
	}

	/**
	 * Neither subscription hook has anything to do, since this fragment makes no requests.
	 */
	@Override
	protected void subscribeForNetworkRequests() {
	}

	@Override
	protected void unsubscribeFromNetworkRequests() {
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_select_address;
	}
}
