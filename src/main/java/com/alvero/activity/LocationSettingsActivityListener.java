/*
 * Dialog click handler that clears MainActivity's noLocationShown flag and then starts
 * LocationSettingsActivity from that same activity.
 */
package com.alvero.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class LocationSettingsActivityListener implements DialogInterface.OnClickListener {

	private final MainActivity mainActivity;

	LocationSettingsActivityListener(final MainActivity activity) {
		super();
		mainActivity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final MainActivity activity = mainActivity;
		// The flag is cleared before the new activity starts, so it is already false by the time
		// that activity opens.
		activity.noLocationShown = false;
		activity.startActivity(new Intent(activity, LocationSettingsActivity.class));
	}
}
