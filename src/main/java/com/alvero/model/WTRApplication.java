/*
 * Application subclass that sets up process-wide services at start and holds location and banner
 * state shared by activities. onCreate stores the static context, opens the menu database helper,
 * sets the default font, starts the Facebook SDK and installs the default EventBus with the
 * generated index. It then loads preferences and listens for changes. SEARCH_DISTANCE is re-read
 * whenever its preference key changes; the banner flag and delivery list are cached in fields, and
 * their setters write them back to the default preferences.
 */
package com.alvero.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvero.R;
import com.facebook.FacebookSdk;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: app-wide location state, the search distance, the menu database helper and
 * the rate-the-app banner state.
 */
public class WTRApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Search radius in miles, read back from "pref_search_setting_v2" (written by
     * SearchDistanceSaveListener); 10 until one is chosen.
     */
    public static int SEARCH_DISTANCE = 10;

    /**
     * Set in onCreate; getContext returns null until the Application has been created.
     */
    private static Context context;

    private boolean usingGPS = true;
    /**
     * -Double.MAX_VALUE marks a coordinate not yet set; the same holds for the three coordinate
     * fields below.
     */
    private double latitude = -Double.MAX_VALUE;
    private double longitude = -Double.MAX_VALUE;
    private double latitudeSort = -Double.MAX_VALUE;
    private double longitudeSort = -Double.MAX_VALUE;
    private String locationLabel = "unknown";
    private String zipcode;

    private WTRGreenDaoHelper greenDaoMenuDbHelper;

    private boolean showBanner;
    private Set<String> successfulDeliveryList;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        greenDaoMenuDbHelper = new WTRGreenDaoHelper(this, WTRGreenDaoHelper.MENU_DATABASE_NAME);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/AvenirNext-Medium.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        FacebookSdk.sdkInitialize(this);

        try {
            EventBus.builder().addIndex(new MyEventBusIndex()).installDefaultEventBus();
        } catch (EventBusException e) {
            // The bus is static: a later Application in the same process (tests) finds it installed.
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        readSearchDistance(settings);
        // Registered after the first read, so each later write of the radius key reaches
        // onSharedPreferenceChanged.
        settings.registerOnSharedPreferenceChangeListener(this);
        showBanner = settings.getBoolean("pref_show_banner", true);
        // Copied into a new HashSet because Android forbids modifying the set getStringSet
        // returns; the copy can be changed freely.
        successfulDeliveryList = new HashSet<>(settings.getStringSet("pref_successful_delivery_list", new HashSet<String>()));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences settings, String key) {
        // Other keys, including the banner and delivery keys written by this class, are ignored;
        // their fields are already updated by the setters.
        if ("pref_search_setting_v2".equals(key)) {
            readSearchDistance(settings);
        }
    }

    private static void readSearchDistance(SharedPreferences settings) {
        // The radius is stored as a string, so "25" gives 25; a value that is not a whole number
        // makes parseInt throw NumberFormatException.
        SEARCH_DISTANCE = Integer.parseInt(settings.getString("pref_search_setting_v2", "10"));
    }

    public WTRGreenDaoHelper getGreenDaoMenuDbHelper() {
        return greenDaoMenuDbHelper;
    }

    public boolean isUsingGPS() {
        return usingGPS;
    }

    public void setUsingGPS(boolean usingGPS) {
        this.usingGPS = usingGPS;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitudeSort(double latitudeSort) {
        this.latitudeSort = latitudeSort;
    }

    public void setLongitudeSort(double longitudeSort) {
        this.longitudeSort = longitudeSort;
    }

    public String getLocationLabel() {
        return locationLabel;
    }

    public void setLocationLabel(String locationLabel) {
        this.locationLabel = locationLabel;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public boolean getShowBanner() {
        return showBanner;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
        // Updates the field at once and saves it asynchronously with apply, so the value survives
        // restarts without blocking the caller.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_show_banner", showBanner).apply();
    }

    public Set<String> getSuccessfulDeliveryList() {
        return successfulDeliveryList;
    }

    public void setSuccessfulDeliveryList(Set<String> successfulDeliveryList) {
        this.successfulDeliveryList = successfulDeliveryList;
        // The field keeps the caller's set, but a new HashSet is saved, so later edits to that set
        // change the cached list and not the stored one until this setter runs again.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putStringSet("pref_successful_delivery_list", new HashSet<>(successfulDeliveryList)).apply();
    }
}
