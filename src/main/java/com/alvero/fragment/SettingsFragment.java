/*
 * Builds the settings screen, where each card opens an info screen, a search-distance dialog or a
 * logout prompt. The search-distance dialog is rebuilt on every tap. It preselects the radio
 * button matching WTRApplication.SEARCH_DISTANCE and hands the dialog, its view and its group to
 * the cancel and save listeners, which close it. The logout card appears only for a logged-in
 * session; confirming ends the session, wipes the order store and returns to the restaurant list.
 */
package com.alvero.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.alvero.R;
import com.alvero.activity.AboutActivity;
import com.alvero.activity.FaqActivity;
import com.alvero.activity.PrivacyActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.activity.UserAgreementActivity;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.service.retrofit.usersapi.SessionManager;

public final class SettingsFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

		CardView aboutSection = (CardView) rootView.findViewById(R.id.settings_fragment_about);
		// Each info card opens its screen as a new activity.
		aboutSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent geofIntent = new Intent(getActivity(), AboutActivity.class);
				startActivity(geofIntent);
			}
		});

		CardView faqSection = (CardView) rootView.findViewById(R.id.settings_fragment_faq);
		faqSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent geofIntent = new Intent(getActivity(), FaqActivity.class);
				startActivity(geofIntent);
			}
		});

		CardView userAgreementSection = (CardView) rootView.findViewById(R.id.settings_fragment_user_agreement);
		userAgreementSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent geofIntent = new Intent(getActivity(), UserAgreementActivity.class);
				startActivity(geofIntent);
			}
		});

		CardView privacyPolicySection = (CardView) rootView.findViewById(R.id.settings_fragment_privacy_policy);
		privacyPolicySection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent geofIntent = new Intent(getActivity(), PrivacyActivity.class);
				startActivity(geofIntent);
			}
		});

		CardView searchDistanceSection = (CardView) rootView.findViewById(R.id.settings_fragment_search_distance);
		searchDistanceSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The support AlertDialog is used here because the cancel and save listeners take
				// that type; the logout prompt below uses the framework one.
				android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getActivity());

				LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
				View view = inflater.inflate(R.layout.modal_search_distance, null);

				alert.setView(view);
				// Not cancelable, so back or an outside tap won't close it; only the dialog's own
				// buttons do, through their listeners.
				alert.setCancelable(false);

				final android.support.v7.app.AlertDialog dialog = alert.create();

				final RadioGroup searchDistanceGroup = (RadioGroup) view.findViewById(R.id.search_distance_group);

				// Only 1, 3, 5, 10, 15 and 25 have a button; any other value, e.g. 7, leaves none
				// checked, and save then keeps the stored setting.
				switch (WTRApplication.SEARCH_DISTANCE) {
					case 1:
						searchDistanceGroup.check(R.id.one_mile);
						break;
					case 3:
						searchDistanceGroup.check(R.id.three_miles);
						break;
					case 5:
						searchDistanceGroup.check(R.id.five_miles);
						break;
					case 10:
						searchDistanceGroup.check(R.id.ten_miles);
						break;
					case 15:
						searchDistanceGroup.check(R.id.fifteen_miles);
						break;
					case 25:
						// The fall-through reaches only the empty default, so nothing else runs.
						searchDistanceGroup.check(R.id.twenty_five_miles);
					default:
				}

				final Button cancelButton = (Button) view.findViewById(R.id.search_distance_cancel);
				cancelButton.setOnClickListener(new SearchDistanceCancelListener(SettingsFragment.this, dialog, cancelButton));

				final Button saveButton = (Button) view.findViewById(R.id.search_distance_save);
				saveButton.setOnClickListener(new SearchDistanceSaveListener(SettingsFragment.this, dialog, saveButton, view, searchDistanceGroup));

				// The width is set after show(): 85% of the screen width, e.g. 1080 px gives 918,
				// with the height wrapping content. The null check skips resizing when there is no
				// window.
				dialog.show();

				if (dialog.getWindow() != null) {
					int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
					dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
				}
			}
		});

		CardView logoutSection = (CardView) rootView.findViewById(R.id.settings_fragment_logout);
		// The listener is still set below, but a GONE card cannot be tapped.
		if(SessionManager.getInstance().loggedIn == false){
			logoutSection.setVisibility(View.GONE);
		}

		logoutSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder logoutAlert = new AlertDialog.Builder(getActivity());

				logoutAlert.setTitle("Logout");
				// Only Yes or No closes the prompt.
				logoutAlert.setCancelable(false);

				logoutAlert.setMessage("Are you sure you want to logout?").setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								// The session is ended first, then all order data is reset, before
								// the restaurant list opens with CLEAR_TOP so activities above it
								// are dropped.
								SessionManager.getInstance().logout2();

								WTROrderedItemsStore.getInstance(getActivity()).hardResetData();

								//send to restaurant list activity
								Intent intent = new Intent(getActivity(), RestaurantListActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {

							// No just closes the prompt.
							public void onClick(DialogInterface dialog, int id) {
								//do nothing
							}
						});
				AlertDialog alert = logoutAlert.create();
				alert.show();

			}
		});

		return rootView;
	}

}
