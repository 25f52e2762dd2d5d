/*
 * Robolectric tests of the app's start. One launches through AppStart while signed out with an
 * empty order, then checks which drawer entries show and that every entry's intent resolves to a
 * declared activity. The other builds MainActivity with the GPS provider switched off and follows
 * two dialogs to LocationSettingsActivity. Both start the stub server first, and both idle the
 * main looper after each UI action so that posted work runs before the asserts.
 */
package com.alvero.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;

import com.alvero.AppStart;
import com.alvero.R;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherReachesRestaurantListWhoseDrawerListsItsItems() throws Exception {
        StubServer.start();
        // the session and the order store are singletons that earlier test classes leave behind: end them as the settings' logout does
        SessionManager.getInstance().logout2();
        // Emptying the store matters for the drawer check below, which expects no Review Order
        // entry.
        WTROrderedItemsStore.getInstance(RuntimeEnvironment.getApplication()).hardResetData();
        // The test requires the landing screen to be a RestaurantListActivity, because the drawer
        // ids and the BaseActivity cast below rely on it.
        Activity activity = AppStart.launch();
        assertTrue(activity instanceof RestaurantListActivity);

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer is fully open once the looper idles
        // rather than part-way through sliding in.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Signed out with an empty order: no Review Order and no Recent Orders, Become a Driver shown.
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Only visible items are collected, in menu order, so the assertion checks both which
        // entries show and their sequence.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        assertEquals(Arrays.asList("Restaurants", "Start Group", "Join Group", "Settings", "Help & Support", "Become a Driver"), titles);

        // Every item, shown or not, opens screens that the manifest declares.
        for (int i = 0; i < menu.size(); i++) {
            ((BaseActivity) activity).onNavigationItemSelected(menu.getItem(i));
        }
        // getNextStartedActivity hands back one started intent per call and null once none are
        // left, so this loop drains every intent the selections produced. resolveActivity returns
        // null for a component that the manifest doesn't declare, and the assertion then fails
        // with the intent printed.
        List<String> opened = new ArrayList<>();
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotNull(started.toString(), activity.getPackageManager().resolveActivity(started, 0));
            opened.add(started.getComponent().getShortClassName());
        }
        // getShortClassName drops the app package prefix, which is why the expected name begins
        // with a dot.
        assertTrue(opened.toString(), opened.contains(".activity.SettingsActivity"));
    }

    @Test
    public void decliningGpsWhileItIsOffAsksForALocationInstead() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // With GPS reported off, setup is expected to show a dialog about it, which the test reads
        // as the latest dialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog gpsDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining is the negative button, and afterwards the application must no longer report
        // GPS use.
        gpsDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((WTRApplication) app).isUsingGPS());

        // No location is known yet, so the list waits for one to be chosen.
        AlertDialog locationDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // assertNotSame proves that a second dialog appeared, rather than the GPS one being read
        // again.
        assertNotSame(gpsDialog, locationDialog);
        locationDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting must start LocationSettingsActivity, and the null check that follows proves
        // nothing else was started.
        assertEquals(LocationSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
