/*
 * Runs the app from AppStart.launch with GPS enabled and fine location granted, then feeds
 * Robolectric location fixes and waits for the restaurant list to show rows from StubServer.
 * rowsAfterMovingTo sends a fix and hands over to rows. rows keeps idling the main looper, laying
 * out the RecyclerView and rereading each card until the expected count appears. Most assertions
 * work on the resulting {name, distance, open text} arrays. startAppWithGps and closeApp bracket
 * every test, resetting a static and taking the list's fragment off. Waiting mixes real sleeps
 * with looper idling, and every fix is preceded by a second of looper time.
 */
package com.alvero.restaurants;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alvero.AppStart;
import com.alvero.R;
import com.alvero.activity.LocationSettingsActivity;
import com.alvero.activity.RestaurantInfoActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.model.WTRApplication;
import com.alvero.service.GeocodeAddressIntentService;
import com.alvero.stubserver.StubServer;
import com.google.android.gms.location.places.AutocompletePrediction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home list from the app's start: the device's location (Robolectric's location manager) goes
 * through LocationService to the list, which asks the replacement server for the restaurants near it.
 */
@RunWith(RobolectricTestRunner.class)
public class RestaurantsTest {

    private Application app;
    /**
     * The activity the launch returned; closeApp reaches its fragment through it.
     */
    private RestaurantListActivity list;

    @Before
    public void startAppWithGps() throws Exception {
        StubServer.start();
        // statics outlive the application between tests: start from the default search distance
        WTRApplication.SEARCH_DISTANCE = 10;
        app = RuntimeEnvironment.getApplication();
        // Permission and an enabled GPS provider are both in place before the launch, when the
        // list starts asking for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the list asks for location updates: launch() runs the LocationService it starts
        list = (RestaurantListActivity) AppStart.launch();
    }

    @After
    public void closeApp() {
        // the event bus and the broadcast manager outlive the test: take the list off them
        Fragment fragment = list.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.onPause();
        fragment.onStop();
    }

    @Test
    public void listShowsTheServersRestaurantsOpenOnesFirstEachNearestFirst() {
        List<String[]> rows = rowsAfterMovingTo(30.45, -91.15, 5);

        List<String> names = new ArrayList<>();
        for (String[] row : rows) {
            names.add(row[0]);
        }
        // Names are compared as a set, because the order is checked separately below.
        assertEquals(new HashSet<>(Arrays.asList("Corner Pizza", "Bayou Grill", "Green Bowl", "Taco Stand", "Late Night Diner")),
                new HashSet<>(names));
        // Checks each neighbouring pair: a CLOSED row never precedes an open one, and rows with
        // the same open text are in non-decreasing distance. Rows with different open texts are
        // not compared by distance; names.toString() as the message shows the order that was seen.
        for (int i = 1; i < rows.size(); i++) {
            String[] before = rows.get(i - 1);
            String[] after = rows.get(i);
            assertTrue(names.toString(), !before[2].equals("CLOSED") || after[2].equals("CLOSED"));
            assertTrue(names.toString(), !before[2].equals(after[2]) || miles(before) <= miles(after));
        }
    }

    @Test
    public void aShorterSearchDistanceAndANewLocationChangeTheList() {
        rowsAfterMovingTo(30.45, -91.15, 5);
        // what the settings' distance dialog saves (SearchDistanceSaveListener)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_search_setting_v2", "1").commit();

        // After that preference change and a fix a few hundredths of a degree away, a single row
        // is expected, Taco Stand.
        List<String[]> rows = rowsAfterMovingTo(30.431, -91.172, 1);

        assertEquals("Taco Stand", rows.get(0)[0]);
    }

    @Test
    public void infoShowsTheTappedRestaurantsHours() {
        rowsAfterMovingTo(30.45, -91.15, 5);
        // The click only records the started intent; the info screen is built from it by hand.
        row("Corner Pizza").performClick();

        Activity info = Robolectric.buildActivity(RestaurantInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(500);

        assertEquals("Corner Pizza", text(info, R.id.info_name_text));
        // Monday's hours in 12-hour form with AM and PM.
        assertEquals("10:30 AM - 11:00 PM", text(info, R.id.restaurant_monday_hours));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFixFarAwayAfterARestaurantWasOpenedMovesTheListAndAChainShowsItsOtherLocation() {
        rowsAfterMovingTo(30.45, -91.15, 5);
        // a restaurant opened and closed again: the list is paused and resumed
        new Instrumentation().callActivityOnPause(list);
        new Instrumentation().callActivityOnResume(list);
        // Services started so far are dropped, so the loop below sees only those started after the
        // new fix.
        shadowOf(app).clearStartedServices();

        // A fix far from the first one; the list is expected to shrink to one row.
        List<String[]> rows = rowsAfterMovingTo(31.05, -91.05, 1);

        assertEquals("Pine Street Bakery", rows.get(0)[0]);
        // the list and the "Current Location" bar each ask for the address of the fix
        Set<String> askers = new HashSet<>();
        // Drains every started service. Each GeocodeAddressIntentService request is recorded by
        // its receiver's enclosing class and then run by hand, since Robolectric does not run
        // started services itself.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent().getClassName().equals(GeocodeAddressIntentService.class.getName())) {
                askers.add(service.getParcelableExtra("com.alvero.RECEIVER").getClass().getEnclosingClass().getSimpleName());
                Robolectric.buildIntentService(GeocodeAddressIntentService.class, service).create().handleIntent();
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("RestaurantListActivity", "RestaurantListFragment")), askers);
        idle(50);
        // The answer of those geocoding runs becomes the location bar's text.
        assertEquals("12 Pine St, Millbrook", text(list, R.id.location_textview));
        row("Pine Street Bakery").findViewById(R.id.list_restaurant_chain_show_more).performClick();
        idle(500);
        // Laid out again after the show-more click, so the nested RecyclerView creates its first
        // row.
        layOut(list.findViewById(R.id.fragment_restaurant_list_lstvRestaurantList));
        View other = ((RecyclerView) row("Pine Street Bakery").findViewById(R.id.list_restaurant_chain_recyclerview)).getChildAt(0);
        assertEquals("230 Mill Rd", text(other, R.id.list_chain_address_line_one).trim());
        assertEquals("Millbrook, LA 70901", text(other, R.id.list_chain_address_line_two));
        TextView town = (TextView) other.findViewById(R.id.list_chain_address_line_two);
        // The town line must fit: its bottom lies within the row and its text layout is no taller
        // than the view.
        assertTrue(town.getBottom() <= other.getHeight() && town.getLayout().getHeight() <= town.getHeight());
    }

    @Test
    public void aPlaceTypedInLocationSettingsMovesTheList() {
        rowsAfterMovingTo(30.45, -91.15, 5);
        // The list is paused by hand after the click, since the settings screen is built directly
        // instead of covering it.
        list.findViewById(R.id.location_button).performClick();
        new Instrumentation().callActivityOnPause(list);
        Activity settings = Robolectric.buildActivity(LocationSettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((CompoundButton) settings.findViewById(R.id.location_settings_switch)).setChecked(false);
        AutoCompleteTextView search = (AutoCompleteTextView) settings.findViewById(R.id.location_settings_search);
        search.setText("Millbrook");
        // Suggestions arrive asynchronously: up to 200 rounds of idle(50), about ten seconds of
        // real time, for the adapter to fill.
        for (int wait = 0; wait < 200 && search.getAdapter().getCount() == 0; wait++) {
            idle(50);
        }
        assertEquals("Millbrook, LA 70901, USA", ((AutocompletePrediction) search.getAdapter().getItem(0)).getFullText(null));

        // The item listener is called directly with position 0; the view arguments are null.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Same bound as above; the list is resumed only once the settings screen has finished.
        for (int wait = 0; wait < 200 && !settings.isFinishing(); wait++) {
            idle(50);
        }
        new Instrumentation().callActivityOnResume(list);

        // The chosen place's label drops the country, and Pine Street Bakery is 0.5 mi from it.
        assertEquals("Millbrook, LA 70901", ((WTRApplication) app).getLocationLabel());
        List<String[]> rows = rows(1);
        assertEquals("Pine Street Bakery", rows.get(0)[0]);
        assertEquals("0.5 mi", rows.get(0)[1]);

        // a later GPS fix back in Riverton leaves the list at the chosen place
        rowsAfterMovingTo(30.431, -91.172, 1);
        // A second of time for any reload, so finding the same first row afterwards means the list
        // stayed put.
        idle(1000);
        assertEquals("Pine Street Bakery", rows(1).get(0)[0]);

        // "Use my current location" on again: the list follows the device
        list.findViewById(R.id.location_button).performClick();
        new Instrumentation().callActivityOnPause(list);
        settings = Robolectric.buildActivity(LocationSettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((CompoundButton) settings.findViewById(R.id.location_settings_switch)).setChecked(true);
        // Back leaves the settings screen without picking a place.
        settings.onBackPressed();
        new Instrumentation().callActivityOnResume(list);
        // The wait for five rows is the check here: the list follows this fix again.
        rowsAfterMovingTo(30.4515, -91.152, 5);
    }

    /** Sends a GPS fix and waits for the list to show count restaurant rows. */
    private List<String[]> rowsAfterMovingTo(double latitude, double longitude, int count) {
        // LocationService takes a fix at most every 400 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fix is stamped on both clocks, wall time and elapsed realtime, with the current
        // values.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return rows(count);
    }

    /** Waits for the list to show count restaurant rows: {name, distance, open text}. */
    private List<String[]> rows(int count) {
        RecyclerView restaurants = (RecyclerView) list.findViewById(R.id.fragment_restaurant_list_lstvRestaurantList);
        List<String[]> rows = new ArrayList<>();
        // Each round idles, lays out the list and rereads every card from scratch, stopping once
        // the count matches exactly. A list that stays longer or shorter runs all 200 rounds, and
        // the assertEquals below then fails with the last count.
        for (int wait = 0; wait < 200 && rows.size() != count; wait++) {
            idle(50);
            // Only attached children are read, so the tall layout is what lets every card be seen.
            layOut(restaurants);
            rows.clear();
            for (int i = 0; i < restaurants.getChildCount(); i++) {
                View row = restaurants.getChildAt(i);
                if (row.findViewById(R.id.campaign_banner).getVisibility() == View.VISIBLE) {
                    continue; // the card of the server's campaign near the location
                }
                rows.add(new String[] {text(row, R.id.list_restaurant_name), text(row, R.id.list_restaurant_distance),
                        text(row, R.id.list_restaurant_open)});
            }
        }
        assertEquals(count, rows.size());
        return rows;
    }

    /** The list's card of the restaurant. */
    private View row(String name) {
        RecyclerView restaurants = (RecyclerView) list.findViewById(R.id.fragment_restaurant_list_lstvRestaurantList);
        int i = 0;
        // Walks the attached cards until the name matches; with no such card, getChildAt returns
        // null past the last child and text throws a NullPointerException.
        while (!text(restaurants.getChildAt(i), R.id.list_restaurant_name).equals(name)) {
            i++;
        }
        return restaurants.getChildAt(i);
    }

    private static void layOut(View view) {
        // Exact specs of 1080 by 20000 pixels, tall enough to attach every card of these short
        // lists.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    private static void idle(long millis) {
        // Advances the looper clock by millis, then sleeps the same real time for work on other
        // threads, then runs whatever was posted meanwhile; an interrupt becomes a
        // RuntimeException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float miles(String[] row) {
        // Takes the number before the first space, so "0.5 mi" gives 0.5.
        return Float.parseFloat(row[1].split(" ")[0]);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
