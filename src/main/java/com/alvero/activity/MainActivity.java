/*
 * Decides whether the app can go on to the restaurant list. Each time it resumes, and on each
 * location event, refreshNavigationState asks for whatever is missing, and startPendingActivities
 * then opens the list and finishes only if no dialog was raised. The two flags are the state
 * shared between these steps.
 */
package com.alvero.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.alvero.R;
import com.alvero.model.LocationBroadcastEvent;
import com.alvero.model.WTRApplication;

import org.greenrobot.eventbus.Subscribe;

/**
 * Settles the location first (GPS, or a place chosen in LocationSettingsActivity), then goes on to
 * the restaurant list.
 */
public class MainActivity extends BaseActivity {

    /**
     * Set when the GPS dialog is raised. Once set, neither that dialog nor the move to the list
     * happens again for this instance.
     */
    boolean alertShown = false;
    /**
     * Same role as alertShown, for the dialog that asks for a location.
     */
    boolean noLocationShown = false;
    WTRApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so every check reads the location settings and coordinates from the application
        // object.
        app = (WTRApplication) getApplication();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run first, because the dialog flags it sets decide whether startPendingActivities
        // leaves this screen.
        refreshNavigationState();
        startPendingActivities();
    }

    /**
     * Asks for what is missing: GPS turned on while the app uses it, or a location when it does
     * not.
     */
    void refreshNavigationState() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Case 1: the app relies on GPS but the provider is off, so the user is sent toward system
        // settings or offered a decline option.
        if (app.isUsingGPS() && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (!alertShown) {
                alertShown = true;
                // Not cancelable, so the dialog closes only through one of its buttons.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.gps_disabled_title)
                        .setMessage(R.string.gps_disabled_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.gps_disabled_settings, new SystemLocationSettingsListener(this))
                        .setNegativeButton(R.string.gps_disabled_decline, new GpsDeclineListener(this))
                        .show();
            }
        } else if (!app.isUsingGPS() && Double.compare(app.getLatitude(), -Double.MAX_VALUE) == 0 && Double.compare(app.getLongitude(), -Double.MAX_VALUE) == 0) {
            // Case 2: GPS is not used and both coordinates still equal -Double.MAX_VALUE, which
            // this code treats as "no location set". Only one dialog can be raised per call.
            if (!noLocationShown) {
                noLocationShown = true;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.no_location_title)
                        .setMessage(R.string.no_location_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.no_location_set, new LocationSettingsActivityListener(this))
                        .show();
            }
        }
    }

    /**
     * Opens the restaurant list once no location dialog is waiting for an answer.
     */
    void startPendingActivities() {
        // Example: GPS in use but turned off sets alertShown, so nothing starts here. With GPS on,
        // or a location already set, both flags stay false, the list opens and this activity
        // finishes.
        if (!alertShown && !noLocationShown) {
            startActivity(new Intent(this, RestaurantListActivity.class));
            finish();
        }
    }

    public void replaceCurrentFragmentWith(Fragment fragment) {
        // Replaces the whole content view and records the change on the back stack, so back
        // restores the previous content.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    /**
     * Runs the same two steps as onResume when a LocationBroadcastEvent is delivered.
     */
    @Subscribe
    public void onLocationBroadcastEvent(LocationBroadcastEvent event) {
        refreshNavigationState();
        startPendingActivities();
    }
}
