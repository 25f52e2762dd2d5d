/*
 * Shows UserAgreementFragment under "Terms of Use". It passes a return-to value and a show-buttons
 * flag from the intent, and turns on the action bar's up arrow.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.alvero.R;
import com.alvero.fragment.UserAgreementFragment;

/**
 * Activity to hold the {@link UserAgreementFragment}
 */
public class UserAgreementActivity extends SingleFragmentActivity {

	/**
	 * Creates a new instance of {@link UserAgreementActivity}
	 */
	public UserAgreementActivity() {
		super();
	}

	@Override
	protected final String getFragmentTag() {
		// This tag is handed to the fragment manager when the fragment is first added.
		return "BaseFragment";
	}

	@Override
	protected final Fragment refreshNavigationState() {
		final Bundle extras = getIntent().getExtras();
		final String ACCOUNT_CREATED_RETURN_TO_TAG = "com.alvero.activities.user_agreement_activity.account_created_return_to";
		final String SHOW_BUTTONS_TAG = "com.alvero.activities.user_agreement_activity.show_buttons";
		int accountCreatedReturnTo = 0;
		boolean showButtons = false;
		// Both extras are read only when both keys are present. For example, an intent with just
		// the return-to key still yields newInstance(0, false).
		if (extras != null && extras.containsKey(ACCOUNT_CREATED_RETURN_TO_TAG) && extras.containsKey(SHOW_BUTTONS_TAG)) {
			accountCreatedReturnTo = extras.getInt(ACCOUNT_CREATED_RETURN_TO_TAG, 0);
			showButtons = extras.getBoolean(SHOW_BUTTONS_TAG, false);
		}
		return UserAgreementFragment.newInstance(accountCreatedReturnTo, showButtons);
	}

	@Override
	protected final int getLayoutResId2() {
		return R.layout.activity_user_agreement;
	}

	@Override
	protected final int getContainerId() {
		return R.id.container;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The up arrow appears even though drawerEnabled stays at the default false. Pressing
			// it reaches SingleFragmentActivity.onOptionsItemSelected, which calls onBackPressed.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("Terms of Use");
		}
	}
}
