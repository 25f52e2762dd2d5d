/*
 * Lets the user pick one of their saved phone numbers for the order, or go add a new one. The list
 * comes from the session's current user; a pick is written to the shared order store and passed to
 * the host through SelectTelephoneNumberCallback. onResume reloads the user's phones into the
 * adapter, so a number added on the add-phone screen shows up on return. With no current user, the
 * screen instead sends the user back to the restaurant list to log in again.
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
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.alvero.R;
import com.alvero.activity.AddTelephoneActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.adapter.PhoneAdapter;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.usermodels.Phone;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.HttpResponseException;

public final class SelectTelephoneNumberFragment extends BaseFragment2 {
	public interface SelectTelephoneNumberCallback {
		void onPhoneNumberSelected(String phoneNumber);
	}

	private SelectTelephoneNumberCallback callback;

	private RecyclerView phoneRecyclerView;
	private PhoneAdapter phoneAdapter;
	private View loadingView;

	private SessionManager usersApiClient;

	public static SelectTelephoneNumberFragment newInstance() {
		SelectTelephoneNumberFragment fragment = new SelectTelephoneNumberFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The session singleton is fetched once and used for the phone list in onCreateView and
		// onResume.
		usersApiClient = SessionManager.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(getLayoutResId(), container, false);

		// Each tap opens the add-phone screen; the new number is picked up in onResume.
		Button addTelephone = (Button) rootView.findViewById(R.id.fragment_select_telephone_number_button);
		addTelephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

				Bundle bundle = new Bundle();
				// Class.toString() gives the name with a "class " prefix, e.g. "class
				// com.alvero.fragment.ProfileFragment". The name is ProfileFragment's, not this
				// fragment's.
				bundle.putString("parent_fragment", ProfileFragment.class.toString());

				Intent addTelephoneIntent = new Intent(getActivity(), AddTelephoneActivity.class);
				addTelephoneIntent.putExtras(bundle);

				startActivity(addTelephoneIntent);
			}
		});

		phoneRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_select_telephone_number_recyclerview);
		phoneRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()){
			/**
			 * Disable RecyclerView scrolling
			 */
			@Override public boolean canScrollVertically() {
				return false;
			}
		});

		// Without a user in the session, send the user back to log in again
		if(SessionManager.getInstance().currentUser == null){
			// CLEAR_TOP drops activities above an existing restaurant list in the back stack, and
			// the failure is also logged to Crashlytics. phoneAdapter and loadingView stay null on
			// this path, which onResume checks for.
			Intent intent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Toast.makeText(getActivity(), "For some reason we couldn't refresh your login. Please login and try again.", Toast.LENGTH_LONG).show();
			Crashlytics.logException(new HttpResponseException("user is null. Select Phone: OnCreateView"));

			startActivity(intent);
		}
		else {
			// The user's phones are read once here and again in each onResume.
			phoneAdapter = new PhoneAdapter(usersApiClient.currentUser.getPhones(), false);
			PhoneAdapter.PhoneClickListener listener = new PhoneAdapter.PhoneClickListener() {
				@Override
				public void onPhoneSelected(Phone phone, int position) {
					rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

					// With no host attached the tap is ignored, and the store is not touched
					// either.
					if (callback != null) {
						WTROrderedItemsStore.getInstance(getActivity()).setCustomerTelephoneNumber(phone.getPhoneNumber());
						callback.onPhoneNumberSelected(phone.getPhoneNumber());
					}
				}
			};
			phoneAdapter.listener = listener;
			phoneRecyclerView.setAdapter(phoneAdapter);

			loadingView = rootView.findViewById(R.id.fragment_select_telephone_number_loadingView);
		}
		return rootView;
	}

    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
        // Only an Activity context is cast to the callback; any other context leaves callback
        // null, so picks are ignored.
        if (context instanceof Activity) {
			Activity activity = (Activity) context;
			try {
				callback = (SelectTelephoneNumberCallback) activity;
			} catch (ClassCastException ex) {
				throw new ClassCastException(activity.toString() + " must implement SelectTelephoneNumberFragment.Callback");
			}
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

		// The fragment reports no options menu while shown.
		this.setHasOptionsMenu(Boolean.FALSE);

		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle("Select Number");
	}

	/**
	 * No network work here; phone data comes from the session.
	 */
	@Override
	protected void subscribeForNetworkRequests() {
	}

	@Override
	protected void unsubscribeFromNetworkRequests() {
	}

	@Override
	public void onResume() {
		super.onResume();

		// Null when onCreateView took the no-user path, in which case there is nothing to refresh.
		if(phoneAdapter != null) {
			phoneAdapter.phones = usersApiClient.currentUser.getPhones();
			phoneAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_select_telephone_number;
	}
}
