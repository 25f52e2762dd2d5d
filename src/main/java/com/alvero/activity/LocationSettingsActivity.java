/*
 * Hosts the location settings fragment in the single-fragment frame and handles the result of the
 * runtime location permission request. A grant for request code 3 is broadcast on the default
 * EventBus as a LocationToggledEvent(true). A refusal only sets a flag, and the explanatory dialog
 * appears on the next onResume, which clears the flag so the dialog shows once per refusal. The
 * callback overrides other than getContext have empty bodies.
 */
package com.alvero.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.alvero.R;
import com.alvero.fragment.LocationSettingsFragment;
import com.alvero.model.LocationToggledEvent;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTRListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationSettingsActivity extends SingleFragmentActivity implements WTRListener {
    /**
     * Set when request 3 is refused or cancelled and consumed in onResume, so the dialog is raised
     * from the resumed activity rather than from inside the permission callback.
     */
    private boolean locationPermissionDenied = false;

    // Hook methods

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_location_settings;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }

    @Override
    protected final Fragment refreshNavigationState() {
        LocationSettingsFragment locationSettingsFragment = new LocationSettingsFragment();
        setTitle("Where Am I?");
        // The fragment gets the application object and this activity as its parent directly,
        // before the base class attaches it.
        locationSettingsFragment.appState = (WTRApplication) getApplication();
        locationSettingsFragment.setParent(this);
        return locationSettingsFragment;
    }


    // Overridables

    @Override
    public void onResume() {
        super.onResume();
        if (locationPermissionDenied) {
            // Cleared before the dialog is built, so later resumes do not show it again unless
            // another refusal sets the flag.
            locationPermissionDenied = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Location Service Disabled");
            builder.setMessage("To use the GPS, Waitr needs your permission. You can enable location services by looking in 'Settings' > 'Apps' > 'Waitr' > 'Permissions' > 'Location'.");
            builder.setPositiveButton("OK", null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only request code 3 is handled; any other code passes through the switch with no
            // effect.
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new LocationToggledEvent(true));
                } else {
                    locationPermissionDenied = true;
                }
                break;
            }
        }
    }

    @Override
    public Context getContext() {
        // Returns the activity itself as the context for code that uses this listener.
        return this;
    }

    @Override
    public void onCallBack(Bundle args) {}

    @Override
    public void onCallbackAPI(int apiToCall, JSONArray response, Bundle args) {}

    @Override
    public void onCallbackAPISecure(JSONObject error, JSONArray response) {}

    @Override
    public void onCallbackBitmap(Bundle args, Bitmap bitmap) {}

    @Override
    public void onAPIConnected() {}
}
