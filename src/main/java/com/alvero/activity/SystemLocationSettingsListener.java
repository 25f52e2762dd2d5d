package com.alvero.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system location settings when clicked.
 */
final class SystemLocationSettingsListener implements DialogInterface.OnClickListener {
	/** Reference to the {@link MainActivity} */
	private final MainActivity mainActivity;

	/**
	 * @param activity Reference to the {@link #mainActivity}
	 */
	SystemLocationSettingsListener(final MainActivity activity) {
		super();
		mainActivity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final MainActivity activity = mainActivity;
		// Reset before leaving the app for the system location settings screen.
		activity.alertShown = false;
		// Opens the platform's location settings, not the app's own LocationSettingsActivity.
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
