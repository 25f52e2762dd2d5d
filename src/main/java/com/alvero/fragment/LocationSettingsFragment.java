/*
 * Lets the user set the app's location either by turning on a device-location switch or by picking
 * a suggestion from a Places autocomplete field. Turning the switch on checks the fine-location
 * permission and starts LocationService, or shows a dialog that offers the system location
 * settings when GPS is off. Coordinates then arrive as "LOCATION_UPDATE" local broadcasts, are
 * written to the application object and sent to GeocodeAddressIntentService, and its reply through
 * AddressResultReceiver sets the label and zipcode and starts a nearby-restaurant fetch. Picking a
 * suggestion resolves the place by id, writes its coordinates and label into appState, looks up
 * the postal code on a background thread and finishes the activity. onResume re-syncs the switch
 * with appState and the GPS provider, and the returnedFromSettings flag marks a return from the
 * settings screen.
 */
package com.alvero.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.alvero.R;
import com.alvero.activity.MainActivity;
import com.alvero.adapter.PlaceAutocompleteAdapter;
import com.alvero.model.LocationToggledEvent;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTRFragment;
import com.alvero.model.WTRLocationListener;
import com.alvero.service.GeocodeAddressIntentService;
import com.alvero.service.LocationService;
import com.alvero.service.CompletionHandler;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.utility.AddressFormatter;
import com.alvero.utility.HttpResponseException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own LocationListener so it can be handed to requestLocationUpdates and
 * removeUpdates, and as the failure listener for the auto-managed GoogleApiClient;
 * WTRLocationListener supplies onPlaceCallback and getContext.
 */
public class LocationSettingsFragment extends WTRFragment
        implements LocationListener, GoogleApiClient.OnConnectionFailedListener, WTRLocationListener {

    /**
     * Created in onCreateView and put into each geocode request intent, so the geocode service's
     * reply comes back to onReceiveResult below.
     */
    AddressResultReceiver addressResultReceiver;

    /**
     * Application object from WTRApplication.getContext(); the broadcast receiver and
     * AddressResultReceiver write coordinates, label and zipcode straight into it.
     */
    private WTRApplication wtrApp;

    private Switch gpsSwitch;

    private RelativeLayout searchContainer;
    private FrameLayout loadingView;
    private TextView currentLocationText;

    /**
     * registerLocationReceiver runs from both onCreateView and onResume, so this flag stops a
     * second registration; onPause clears it after unregistering.
     */
    private boolean receiverRegistered = false;

    private BroadcastReceiver locationReceiver;

    /**
     * Stays null until the switch is turned on or startLocationService obtains it; onResume only
     * requests updates, and onPause only removes them, while it is non-null.
     */
    private LocationManager locationManager;
    /**
     * Result of getBestProvider with empty Criteria and enabledOnly false, so it can name a
     * provider that is currently disabled.
     */
    private String providerName;
    /**
     * Set to true after the GPS dialog is shown and back to false by either of its buttons, so
     * repeated calls while it is open do nothing.
     */
    private boolean gpsDialogShowing = false;

    private boolean locationRequested = false;
    /**
     * Set by the dialog's Yes button; the next onResume then keeps the switch as the user left it
     * instead of overwriting it from appState, and clears the flag.
     */
    private boolean returnedFromSettings = false;

    private PlaceAutocompleteAdapter placesAdapter;
    /**
     * Built in onCreateView with auto-management tied to the activity, and disconnected in onStop.
     */
    protected GoogleApiClient apiClient;
    private AutoCompleteTextView searchField;

    @Override
    public String getSubTag() {
        return LocationSettingsFragment.class.getSimpleName() + ".TAG";
    }

    /**
     * Turns the tapped suggestion into a full Place: position indexes the adapter's predictions,
     * and the lookup by place id replies asynchronously to placeResultCallback.
     */
    private AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final String placeId = placesAdapter.getPrediction(position).getPlaceId();

            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(apiClient, placeId);

            placeResult.setResultCallback(placeResultCallback);
        }
    };

    /**
     * Handles the getPlaceById reply; the PlaceBuffer is released on both the failure return and
     * the end of the success path.
     */
    private ResultCallback<PlaceBuffer> placeResultCallback = new ResultCallback() {
        @Override
        public void onResult(Result result) {

            PlaceBuffer places = (PlaceBuffer) result;

            // A failed status or an empty buffer both end here with a toast and a cleared field,
            // leaving appState untouched.
            if (!places.getStatus().isSuccess() || places.getCount() == 0) {
                Log.e("BaseFragment", "Place query did not complete. Error: " + places.getStatus().toString());
                Toast.makeText(getActivity(), "There was an error setting your location.", Toast.LENGTH_LONG).show();
                searchField.setText("");
                places.release();
                return;
            }

            // Only the first place in the buffer is used.
            final Place place = places.get(0);

            // make sure autocompleted text view is cleared
            searchField.setText("");

            if (appState != null) {

                // Hides the loading overlay before the state is updated and the activity is
                // finished.
                loadingView.setVisibility(View.INVISIBLE);

                // Set the app state
                appState.setLongitude(place.getLatLng().longitude);
                appState.setLatitude(place.getLatLng().latitude);
                new AddressFormatter();
                // The label comes from AddressFormatter.formatPlace and is shown in the
                // current-location text.
                appState.setLocationLabel(AddressFormatter.formatPlace(place));

                // set the label
                currentLocationText.setText(appState.getLocationLabel());

                // look up the zipcode of the selected place on a background thread
                final Context geoContext = getActivity().getApplicationContext();
                // Coordinates are copied into locals, so the background thread never reads the
                // Place after places.release() runs.
                final double placeLatitude = place.getLatLng().latitude;
                final double placeLongitude = place.getLatLng().longitude;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Geocoder.getFromLocation blocks on a lookup, which is why it runs on
                            // its own thread; at most one address is asked for.
                            List<Address> addresses = new Geocoder(geoContext, Locale.getDefault())
                                    .getFromLocation(placeLatitude, placeLongitude, 1);
                            if (addresses != null && !addresses.isEmpty()) {
                                final String postalCode = addresses.get(0).getPostalCode();
                                // The postal code is posted back to the main looper so appState is
                                // written on the UI thread; appState is checked again because it
                                // can be null by the time this runs.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (appState != null) {
                                            appState.setZipcode(postalCode);
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            // On a geocoder IOException the zipcode is left as it was and nothing
                            // is shown to the user.
                            e.printStackTrace();
                        }
                    }
                }).start();

                // finish the activity, we have now set location
                getActivity().finish();

            } else {

                Toast.makeText(getActivity(), "There was an error setting your location.", Toast.LENGTH_LONG).show();

            }

            places.release();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(getLayoutResId(), container, false);

        this.wtrApp = (WTRApplication) WTRApplication.getContext();

        // enableAutoManage ties the client's connection to the activity lifecycle and reports
        // connection failures to onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Places.GEO_DATA_API)
                .build();

        addressResultReceiver = new AddressResultReceiver();

        // Receives local "LOCATION_UPDATE" broadcasts carrying "latitude" and "longitude" doubles;
        // getDouble yields 0.0 for a missing key. Stores the coordinates, then asks
        // GeocodeAddressIntentService to turn them into an address.
        this.locationReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    double latitude = intent.getExtras().getDouble("latitude");
                    double longitude = intent.getExtras().getDouble("longitude");

                    wtrApp.setLatitude(latitude);
                    wtrApp.setLongitude(longitude);

                    Intent fetchAddressIntent = new Intent(getActivity(), GeocodeAddressIntentService.class);

                    // ResultReceiver is Parcelable, so it can travel in the intent; the service
                    // answers through onReceiveResult.
                    fetchAddressIntent.putExtra("com.alvero.RECEIVER", addressResultReceiver);
                    fetchAddressIntent.putExtra("com.alvero.LOCATION_LATITUDE_DATA_EXTRA", latitude);
                    fetchAddressIntent.putExtra("com.alvero.LOCATION_LONGITUDE_DATA_EXTRA", longitude);

                    getActivity().startService(fetchAddressIntent);
                }
            }

        };

        // First registration; the call in the first onResume is then skipped by the
        // receiverRegistered flag.
        registerLocationReceiver();

        searchField = rootView.findViewById(R.id.location_settings_search);
        searchField.setOnItemClickListener(suggestionClickListener);

        // Both corners of the bounds are the same point, the application's current coordinates,
        // and the adapter receives these bounds with the filter.
        final LatLng center = new LatLng(((WTRApplication) getActivity().getApplication()).getLatitude(),
                ((WTRApplication) getActivity().getApplication()).getLongitude());

        final LatLngBounds boundary = new LatLngBounds(center, center);

        AutocompleteFilter.Builder builder = new AutocompleteFilter.Builder();
        builder.setTypeFilter(1007);
        AutocompleteFilter filter = builder.build();

        this.placesAdapter = new PlaceAutocompleteAdapter(getActivity(), apiClient, boundary, filter);
        searchField.setAdapter(this.placesAdapter);

        // set the current location text
        currentLocationText = rootView.findViewById(R.id.current_location_textview);

        final ImageView clearButton = rootView.findViewById(R.id.clear_auto_complete_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
                clearButton.setVisibility(View.INVISIBLE);
            }
        });

        // Prefills the field with the current label and puts the cursor at its end; without a
        // loaded appState a non-fatal exception is logged to Crashlytics instead.
        if (appState != null && appState.getLocationLabel() != null) {

            searchField.setText(appState.getLocationLabel());
            currentLocationText.setText(appState.getLocationLabel());
            searchField.setSelection(searchField.length());

        } else {

            Crashlytics.logException(new HttpResponseException("app state not loaded. Location Settings: onCreateView"));
        }

        // Shows the clear button only while the field has text; because it also fires on setText
        // from code, clearing the field after a place lookup hides the button too.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(searchField.getText().toString().equals("")){
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        gpsSwitch = rootView.findViewById(R.id.location_settings_switch);
        searchContainer = rootView.findViewById(R.id.location_settings_search_container);
        loadingView = rootView.findViewById(R.id.location_settings_loading_view);

        // CompoundButton also calls this on setChecked from code when the state changes, so
        // onResume, the dialog's No button and onLocationToggledEvent all run this logic as well.
        gpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (appState != null) {

                    // the app state has been loaded
                    if (isChecked) {

                        // SECURITY CHECK
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            // If GPS is off, startLocationService already shows the dialog and
                            // returns; the showEnableGpsDialog call below is then skipped by
                            // gpsDialogShowing.
                            startLocationService();
                            // startLocationService may already have set locationManager; isAdded
                            // guards getActivity here.
                            if (locationManager == null && isAdded()) {
                                locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                            }
                            // Returning here leaves the switch checked but usingGPS unchanged and
                            // the search still visible; onResume sets usingGPS after the user
                            // comes back from settings.
                            if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                showEnableGpsDialog();
                                return;
                            }

                            // the switch is on so hide the search
                            searchContainer.setVisibility(View.INVISIBLE);

                            // set the app state to use location
                            appState.setUsingGPS(true);

                        } else {

                            // the security check has failed -> turn the switch off, we dont have permission
                            gpsSwitch.setChecked(false);

                            // request the permission
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);

                        }


                    } else {

                        // the switch is off, show the search
                        appState.setUsingGPS(false);
                        searchContainer.setVisibility(View.VISIBLE);

                    }

                } else {

                    // app state not loaded, may be from a crash. restart the MainActivity
                    startActivity(new Intent(getActivity(), MainActivity.class));

                }

            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for LocationToggledEvent; onStop unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause unregisters the receiver, so it is registered again on every resume.
        registerLocationReceiver();

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Starts the service on resume when the app is already using GPS but no manager has
            // been obtained yet, such as the first resume after onCreateView.
            if (locationManager == null && wtrApp != null && wtrApp.isUsingGPS()) {

                startLocationService();

            }


            // A fresh manager is fetched for the GPS check, while updates go through the cached
            // locationManager.
            if (locationManager != null) {

                // check if the GPS is enabled
                LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    showEnableGpsDialog();

                } else {

                    Criteria criteria = new Criteria();

                    // Criteria has no requirements, so getBestProvider can return any provider,
                    // including a disabled one.
                    providerName = locationManager.getBestProvider(criteria, false);

                    // Updates arrive at the empty onLocationChanged; the coordinates this screen
                    // uses come from the broadcast receiver.
                    if (providerName != null) {

                        // request location updates every 400ms or every 1 meter
                        locationManager.requestLocationUpdates(providerName, 400, 1, this);

                    }

                }

            }

        }

        // if the switch is toggled and they turn GPS service off, update the UI
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Runs whether or not permission is granted: if GPS is off while the switch is on, the
        // switch is unchecked, which also reruns its listener.
        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            if (gpsSwitch.isChecked() && appState != null) {

                // turn off the switch since the user disabled GPS
                gpsSwitch.setChecked(false);
                appState.setUsingGPS(false);

            }

        }

        // check the state of the app
        if (appState != null) {

            // After a return from settings: if GPS is now on, the switch is still checked from
            // before and usingGPS is set; if GPS is still off, the check above already unchecked
            // it, so nothing is set.
            if (returnedFromSettings) {

                // if the switch is set to USE GPS then use it
                if (gpsSwitch.isChecked()) {
                    // set the app state
                    appState.setUsingGPS(true);

                }

                // reset the returnedFromSettings boolean
                returnedFromSettings = false;

            } else {

                // Otherwise the switch and search visibility mirror appState; setChecked(true) can
                // rerun the listener's permission and GPS checks when the state changes.
                if (appState.isUsingGPS()) {
                    gpsSwitch.setChecked(true);
                    searchContainer.setVisibility(View.INVISIBLE);
                } else {
                    gpsSwitch.setChecked(false);
                    searchContainer.setVisibility(View.VISIBLE);
                }

            }

        } else {

            // the app state is null, start the MainActivity
            startActivity(new Intent(getActivity(), MainActivity.class));

        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_location_settings;
    }

    @Override
    protected void subscribeForNetworkRequests() {

        // do nothing

    }

    @Override
    protected void unsubscribeFromNetworkRequests() {

        // do nothing

    }

    @Override
    public void onPause() {
        // isAdded makes sure getActivity is non-null before the permission check and
        // unregistering.
        if (isAdded()) {
            // SECURITY CHECK
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                if (locationManager != null) {

                    // stop listening for location updates
                    locationManager.removeUpdates(this);

                }

            }

            // Unregistering here and clearing the flag lets onResume register again.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.locationReceiver);
            receiverRegistered = false;
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Closes the Places client connection when the fragment stops.
        apiClient.disconnect();
        super.onStop();
    }

    /**
     * Idempotent through receiverRegistered, so both onCreateView and onResume can call it.
     */
    private void registerLocationReceiver() {

        if (!receiverRegistered) {
            // set up the receiver for location updates
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    this.locationReceiver, new IntentFilter("LOCATION_UPDATE"));
            receiverRegistered = true;
        }

    }

    /**
     * Starts LocationService only with fine-location permission and with GPS enabled; with GPS off
     * it shows the dialog and returns before touching locationManager.
     */
    private void startLocationService() {

        // one more check for location permission
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showEnableGpsDialog();
                return;
            }

            // Caches the system LocationManager on first use so onResume and onPause can use it.
            if (locationManager == null) {
                locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            }

            if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {

                getActivity().startService(new Intent(getActivity(), LocationService.class));

            }

        }

    }

    /**
     * Empty: location fixes for this screen arrive through the broadcast receiver, not here.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Applies a chosen Place the same way as placeResultCallback, without the zipcode lookup; a
     * null place or a missing appState only shows an error toast.
     */
    @Override
    public void onPlaceCallback(Place place) {

        if (place != null && appState != null) {

            loadingView.setVisibility(View.INVISIBLE);

            // Set the app state
            appState.setLongitude(place.getLatLng().longitude);
            appState.setLatitude(place.getLatLng().latitude);
            new AddressFormatter();
            appState.setLocationLabel(AddressFormatter.formatPlace(place));

            // set the label
            currentLocationText.setText(appState.getLocationLabel());

            // finish the activity, we have now set location
            getActivity().finish();

        } else {

            Toast.makeText(getActivity(), "There was an error setting your location.", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Logs and toasts the connection error code; the search field stays in place.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionFailedResult) {
        Log.e("BaseFragment", "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionFailedResult.getErrorCode());
        Toast.makeText(getActivity(), "Could not connect to Google API Client: Error " + connectionFailedResult.getErrorCode(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Subscribe
    public void onLocationToggledEvent(LocationToggledEvent event) {
        // Sets the switch from the event; a change of state runs the switch listener.
        gpsSwitch.setChecked(event.value);
    }

    /**
     * Builds a non-cancelable dialog so the user must choose: Yes marks returnedFromSettings and
     * opens the location source settings; No unchecks the switch and shows a second alert.
     */
    private void showEnableGpsDialog() {

        if (!gpsDialogShowing) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // the dialog is no longer showing
                            gpsDialogShowing = false;

                            // we dont need to re-check for GPS updates since this will send them to the phone settings
                            returnedFromSettings = true;

                            // Go to the phone settings.
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }

                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    gpsDialogShowing = false;
                    // Unchecking runs the switch listener, which clears usingGPS and shows the
                    // search field.
                    gpsSwitch.setChecked(false);

                    // tell them they need to enable it to use their current location
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("You need to have the GPS enabled to use your current location.")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // nothing to do here

                                }
                            });
                    AlertDialog locationAlert = builder.create();
                    locationAlert.show();

                }
            });
            AlertDialog enableGpsDialog = builder.create();
            enableGpsDialog.show();

            // Set after show; both buttons set it back to false.
            gpsDialogShowing = true;

        }

    }

    /**
     * Built with a null Handler, so onReceiveResult runs on whatever thread sends the result,
     * which is why the UI work below is posted with runOnUiThread.
     */
    class AddressResultReceiver extends android.os.ResultReceiver {

        private AddressResultReceiver() {

            super(null);

        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Only result code 0 is handled; any other code is dropped with no feedback.
            if (resultCode == 0) {

                final Address address = resultData.getParcelable("com.alvero.RESULT_ADDRESS");

                // isAdded is checked so getActivity is non-null before posting to the UI thread.
                if (isAdded()) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (address != null) {

                                new AddressFormatter();
                                String addressString = AddressFormatter.formatAddress(address);

                                // The label and zipcode are overwritten only while GPS is in use,
                                // so a label chosen by search stays; the restaurant fetch below
                                // still runs in both cases.
                                if (wtrApp.isUsingGPS()) {

                                    // set the new address
                                    wtrApp.setLocationLabel(addressString);
                                    wtrApp.setZipcode(address.getPostalCode());

                                    // set the location textview
                                    currentLocationText.setText(addressString);

                                }

                                // Coordinates come from the application object, where the
                                // broadcast receiver stored them before starting the geocode
                                // request.
                                double latitude = wtrApp.getLatitude();
                                double longitude = wtrApp.getLongitude();
                                double distance = WTRApplication.SEARCH_DISTANCE;

                                // validate the values before starting the request
                                if (Double.compare(latitude, -Double.MAX_VALUE) != 0
                                        && Double.compare(longitude, -Double.MAX_VALUE) != 0) {

                                    // start the fetch for nearby restaurants
                                    WTRAPIv2Service.instance.fetchNearbyRestaurants(
                                            latitude, longitude, distance, new CompletionHandler() {
                                        @Override
                                        public void apiRequestCompleted(int responseCode, Map<Class<?>, Object> responses) {
                                        }

                                        @Override
                                        public void apiRequestFailed(int responseCode, String errorMsg) {
                                        }
                                    });

                                }

                            }

                        }
                    });

                }

            }

        }

    }
}
