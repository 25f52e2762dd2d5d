/*
 * Supplies a new privacy policy fragment and its tag to the single-fragment base, then gives the
 * action bar an up arrow and a title.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.alvero.fragment.PrivacyPolicyFragment;

/**
 * Activity to hold the {@link PrivacyPolicyFragment}
 */
public class PrivacyActivity extends SingleFragmentActivity {

	@Override
	protected final String getFragmentTag() {
		return "PrivacyPolicyFragment";
	}

	@Override
	protected final Fragment refreshNavigationState() {
		return PrivacyPolicyFragment.newInstance();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read only after super.onCreate; getSupportActionBar returns null when the theme has no
		// action bar, and then no title is set.
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("Privacy Policy");
		}
	}
}
