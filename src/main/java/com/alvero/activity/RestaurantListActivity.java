/*
 * Hosts RestaurantListFragment and keeps a readable label for the device location. While resumed,
 * a local broadcast receiver takes LOCATION_UPDATE intents carrying latitude and longitude. It
 * starts GeocodeAddressIntentService with those coordinates and an AddressResultReceiver. The
 * result is handled on the UI thread: when the app is using GPS, the formatted address and postal
 * code are stored in WTRApplication and the label goes into the location TextView. The label is
 * shortened word by word if it wraps. Back presses go to the fragment through BackPressListener.
 */
package com.alvero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.fragment.RestaurantListFragment;
import com.alvero.model.WTRApplication;
import com.alvero.service.GeocodeAddressIntentService;
import com.alvero.utility.AddressFormatter;

public class RestaurantListActivity extends SingleFragmentActivity {
    /**
     * The hosted fragment must implement this, since refreshNavigationState casts it to this type.
     */
    public interface BackPressListener {
        void handleBack();
    }
    /**
     * Set only when refreshNavigationState builds a new fragment. When the activity is recreated
     * with a restored fragment this stays null, and back then closes the task.
     */
    private BackPressListener backListener;
    private boolean locationRequested = false;

    @Override
    protected final String getFragmentTag() {
        return "FaqFragment";
    }

    @Override
    protected final Fragment refreshNavigationState() {
        final RestaurantListFragment frag = RestaurantListFragment.newInstance();
        backListener = (BackPressListener) frag;
        return frag;
    }

    @Override
    protected final int getLayoutResId2() {
        return R.layout.activity_restaurant_list;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container;
    }


    private TextView locationTextView;
    private AddressResultReceiver addressReceiver;
    private WTRApplication app;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.facebook.notifications.NotificationsManager.presentCardFromNotification(this);
        locationTextView = (TextView) findViewById(R.id.location_textview);
        // One receiver per activity is passed with every geocode request, so each result reaches
        // this instance's callback.
        addressReceiver = new AddressResultReceiver();
        app = (WTRApplication) getApplication();

        // Created here but registered only between onResume and onPause.
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("Location", "Location Updated");
                if (intent != null) {
                    // A LOCATION_UPDATE broadcast must carry extras. Missing coordinates read as
                    // 0.0.
                    final double latitude = intent.getExtras().getDouble("latitude");
                    final double longitude = intent.getExtras().getDouble("longitude");
                    final Intent geoIntent = new Intent(RestaurantListActivity.this, GeocodeAddressIntentService.class);
                    // The ResultReceiver travels in the intent as a Parcelable, which lets the
                    // service deliver its result to onReceiveResult.
                    geoIntent.putExtra("com.alvero.RECEIVER", addressReceiver);
                    geoIntent.putExtra("com.alvero.LOCATION_LATITUDE_DATA_EXTRA", latitude);
                    geoIntent.putExtra("com.alvero.LOCATION_LONGITUDE_DATA_EXTRA", longitude);
                    startService(geoIntent);
                }

            }
        };

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Restaurants");
        } else {
            Log.e("RestaurantListActivity", "android.support.v7.app.ActionBar getSupportActionBar() returned null.");
        }
    }

    @Override
    public void onBackPressed() {
        if (backListener != null) {
            backListener.handleBack();
        } else {
            // Without a listener, back finishes this activity and every activity below it in the
            // same task.
            finishAffinity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After closing the task the call still reaches SingleFragmentActivity, which sees
            // home again and calls onBackPressed, running handleBack or finishAffinity a second
            // time.
            finishAffinity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final boolean showsHomeButton() {
        // True makes SingleFragmentActivity.onCreate set drawerEnabled to true.
        return true;
    }


    private BroadcastReceiver locationReceiver;

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so no location broadcasts are handled while
        // paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        locationRequested = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only intents with action LOCATION_UPDATE sent through LocalBroadcastManager in this
        // process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"));
    }

    /**
     * {@link ResultReceiver} for fetching the address for the device's current location
     *
     * @see GeocodeAddressIntentService
     */
    class AddressResultReceiver extends ResultReceiver {
        private AddressResultReceiver() {
            // A null Handler makes onReceiveResult run on whichever thread sends the result, so UI
            // work below is posted with runOnUiThread.
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {

            // Code 0 is treated as success, with an Address parcelable stored under
            // RESULT_ADDRESS.
            if (resultCode == 0) {
                final Address address = resultData.getParcelable("com.alvero.RESULT_ADDRESS");

                RestaurantListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.e("address", address.toString());
                        final AddressFormatter addressFormatter = new AddressFormatter();
                        final String addressLabel = addressFormatter.formatAddress(address);
                        // Only use these values if the user is using the geolocation feature of the app.
                        if (((WTRApplication) getApplication()).isUsingGPS()) {
                            app.setLocationLabel(addressLabel);
                            app.setZipcode(address.getPostalCode());
                            final TextView locationView = locationTextView;
                            // The label is split on single spaces, and the shortening loop below
                            // rebuilds text from these words.
                            final String[] addressArr = addressLabel.split(" ");
                            // Dots are stripped so a label shortened earlier still matches. For
                            // example, shown "12 Main St..." becomes "12 Main St", which "12 Main
                            // St, Springfield" contains, so the view is left alone.
                            final String currentAddress = locationView.getText().toString().replace(".", "");

                            // The view is rewritten only when the new label no longer contains the
                            // shown text.
                            if (!addressLabel.contains(currentAddress)) {
                                locationView.setText(addressLabel);
                                // shorten the label word by word until it fits on one line
                                locationView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Running inside post defers this until the new text has
                                        // been laid out, so getLineCount reflects the full label.
                                        int lineCount = locationView.getLineCount();
                                        Log.e("lineCout Pre", Integer.toString(lineCount));
                                        int iterations = 0;

                                        if (lineCount >= 2) {

                                            // Each pass drops one more trailing word, and at most
                                            // length-1 passes leave only the first word. For [12,
                                            // Main, St,, Springfield] the passes show "12 Main
                                            // St...", then "12 Main...", then "12...". The loop
                                            // stops as soon as the text fits on one line.
                                            while (lineCount >= 2 && iterations < addressArr.length - 1) {
                                                iterations++;
                                                String presentText = "";
                                                for (int i = 0; i < addressArr.length - iterations - 1; i++) {
                                                    presentText += addressArr[i] + " ";
                                                }

                                                presentText += addressArr[addressArr.length - iterations - 1];


                                                // Every comma in the shortened text is removed, not
                                                // only a trailing one.
                                                if (presentText.contains(",")) {
                                                    presentText = presentText.replace(",", "");
                                                }

                                                presentText += "...";
                                                locationView.setText(presentText);
                                                locationView.buildLayer();
                                                locationView.buildDrawingCache();
                                                lineCount = locationView.getLineCount();
                                                Log.e("lineCout Post", Integer.toString(lineCount));
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                RestaurantListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }
        }
    }
}
