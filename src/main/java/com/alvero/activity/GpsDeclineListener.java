package com.alvero.activity;

import android.content.DialogInterface;

import com.alvero.model.WTRApplication;

/**
 * Switches the app from using geolocation to not using it when clicked.
 */
final class GpsDeclineListener implements  DialogInterface.OnClickListener {
	/** Reference to the {@link MainActivity} */
	private final MainActivity mainActivity;

	/**
	 * @param activity Reference to the {@link #mainActivity}
	 */
	GpsDeclineListener(final MainActivity activity) {
		super();
		mainActivity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// disable the app's use of GPS and refresh if no location is known yet
		final MainActivity activity = mainActivity;
		activity.alertShown = false;
		// The flag is set on the application from getContext, while the coordinates below come
		// from activity.app.
		final WTRApplication app = (WTRApplication)(WTRApplication.getContext());
		app.setUsingGPS(false);
		
		if (activity.app != null) {
			final double latitude = activity.app.getLatitude();
			final double longitude = activity.app.getLongitude();
			// Only when both coordinates still equal -Double.MAX_VALUE; one known coordinate skips
			// the refresh.
			if (Double.compare(latitude, -Double.MAX_VALUE) == 0 && Double.compare(longitude, -Double.MAX_VALUE) == 0) {
				activity.refreshNavigationState();
			}
			// Runs whether or not the refresh happened. If activity.app is null, nothing after the
			// GPS flag runs.
			activity.startPendingActivities();
		}
	}
}
