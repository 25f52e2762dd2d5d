/*
 * Tests of settings pages, drawer items, the campaign screen, push notifications and push-token
 * registration, each starting from the app's launcher as a user would. show() builds every screen
 * through resume and records its controller so closeApp can tear it down; started() reads the
 * application's queue of started intents up to the named screen. Where replies come back on other
 * threads, tests poll by idling the main looper with short real sleeps. closeApp also resets the
 * session and campaign singletons after each test.
 */
package com.alvero.settings;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.activity.AboutActivity;
import com.alvero.activity.BaseActivity;
import com.alvero.activity.CampaignActivity;
import com.alvero.activity.LoginActivity;
import com.alvero.activity.ProfileActivity;
import com.alvero.fragment.BecomeADriverFragment;
import com.alvero.model.CampaignHelper;
import com.alvero.model.WTRApplication;
import com.alvero.model.usermodels.NewUser;
import com.alvero.service.FirebaseListenerService;
import com.alvero.service.retrofit.notificationsapi.NotificationsManager;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.stubserver.StubServer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings pages, the campaign page, push notifications and the push token, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    /**
     * Every controller built by show(), in build order.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Unlike the other test classes, the server is started before every test rather than once per
     * class.
     */
    @Before
    public void startServer() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Statics outlive the test: close the screens (event bus, broadcasts), sign out, forget the campaigns. */
    @After
    public void closeApp() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        SessionManager.getInstance().logout2();
        // Clears the campaigns the campaign test loaded, so other tests do not see its banner.
        CampaignHelper.getInstance().setCampaigns(null);
    }

    @Test
    public void settingsItemsOpenTheirScreens() throws Exception {
        // The last screen the launch reaches must be a BaseActivity, whose drawer handler the
        // tests call directly.
        BaseActivity list = (BaseActivity) launch();
        list.onNavigationItemSelected(navigationItem(list, R.id.nav_6));
        Activity settings = show(started("SettingsActivity"));

        List<String> opened = new ArrayList<>();
        for (int card : new int[] {R.id.settings_fragment_about, R.id.settings_fragment_faq,
                R.id.settings_fragment_user_agreement, R.id.settings_fragment_privacy_policy}) {
            settings.findViewById(card).performClick();
            // Each card click starts exactly one screen; the short class name is relative to the
            // app's package, hence the leading dot.
            opened.add(shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals("[.activity.AboutActivity, .activity.FaqActivity, .activity.UserAgreementActivity, .activity.PrivacyActivity]",
                opened.toString());

        Activity about = show(new Intent(app, AboutActivity.class));
        assertEquals("Version 2.3.9.3904", text(about, R.id.about_version_number));
        // the support number that Remote Config fetches from the server
        for (int wait = 0; wait < 200 && text(about, R.id.about_support_number).isEmpty(); wait++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals("1-800-555-0142", text(about, R.id.about_support_number));
        about.findViewById(R.id.about_support_number).performClick();
        // Tapping the number starts an intent whose data is a tel: URI built from the displayed
        // text.
        assertEquals("tel:1-800-555-0142", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theDrawerOpensHelpAndTheDriverPageWithItsBridge() throws Exception {
        BaseActivity list = (BaseActivity) launch();
        list.onNavigationItemSelected(navigationItem(list, R.id.nav_7));
        // the support chat (Intercom) opens over the list
        assertTrue(show(started("HelpSupportActivity")).isFinishing());

        list.onNavigationItemSelected(navigationItem(list, R.id.nav_8));
        WebView page = (WebView) show(started("BecomeADriverActivity")).findViewById(R.id.become_a_driver_webview);
        assertEquals("https://service.example/careers/jobs?team=Operations", shadowOf(page).getLastLoadedUrl());
        // The page must have a JavaScript interface registered under the name "Android" for its
        // script to call.
        assertTrue(shadowOf(page).getJavascriptInterface("Android") != null);

        // page script calls the bridge on the WebView's own thread
        Thread script = new Thread(() -> ((BecomeADriverFragment.DriverJsBridge) shadowOf(page).getJavascriptInterface("Android")).hello("HAI"));
        script.start();
        script.join();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.driver_okay).isShown());
    }

    @Test
    public void campaignScreenShowsTheServersCampaign() throws Exception {
        // a location chosen earlier: the list asks the server for campaigns near it
        ((WTRApplication) app).setLatitude(30.45);
        ((WTRApplication) app).setLongitude(-91.15);
        Activity list = launch();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.fragment_restaurant_list_lstvRestaurantList);
        View cta = null;
        // Each round idles, sleeps, then measures and lays out the list at a fixed 1080 by 5000
        // pixels so its rows exist as children to search. If several rows show a banner, the last
        // one's button wins.
        for (int wait = 0; wait < 200 && cta == null; wait++) {
            idle();
            Thread.sleep(20);
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 5000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (rows.getChildAt(i).findViewById(R.id.campaign_banner).getVisibility() == View.VISIBLE) {
                    cta = rows.getChildAt(i).findViewById(R.id.campaign_cta);
                }
            }
        }
        // If no banner appears within 200 rounds, cta stays null and this click fails the test
        // with a NullPointerException.
        cta.performClick();

        Activity campaign = show(started("CampaignActivity"));
        // The campaign's name becomes the action bar title and its description the billboard text.
        assertEquals("Meals for the Riverton Shelter", ((CampaignActivity) campaign).getSupportActionBar().getTitle());
        assertEquals("The Riverton Shelter hands out dinner every night. Add a meal to your order and the restaurant sends it"
                + " to the shelter with its evening delivery run.", text(campaign, R.id.campaign_billboard_description));
    }

    @Test
    public void aPushMessagePostsANotificationThatOpensRecentOrders() {
        Bundle message = new Bundle();
        message.putString("gcm.notification.title", "Order ready");
        message.putString("gcm.notification.body", "Your order is on its way.");
        // A notification payload, the gcm.notification form, given to a freshly created service.
        Robolectric.buildService(FirebaseListenerService.class).create().get().onMessageReceived(new RemoteMessage(message));

        // The service posts with id 1, the id read here.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Your order is on its way.", shadowOf(notification).getContentText());
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent opened = stack[stack.length - 1];
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("open_with_recent_orders", false));
    }

    @Test
    public void thePushTokenIsSentToTheServerAfterSignIn() throws Exception {
        NewUser user = new NewUser();
        user.setEmail("push@example.com");
        user.setPassword("Secret123");
        user.setFirstName("Pat");
        user.setLastName("Push");
        // The account is created on the server first, so the sign-in below has a user to find.
        UsersApiClient.getInstance().createUser(user).toBlocking().first();

        // LoginActivity is built directly with a return extra rather than reached from the
        // launcher.
        Activity login = show(new Intent(app, LoginActivity.class).putExtra("com.alvero.activities.LoginActivity.account_created_return_to", 0));
        ((EditText) login.findViewById(R.id.username_edit)).setText("push@example.com");
        ((EditText) login.findViewById(R.id.password_edit)).setText("Secret123");
        login.findViewById(R.id.sign_in_button).performClick();

        String token = FirebaseInstanceId.getInstance().getToken();
        boolean registered = false;
        // Polls for about 4 s, roughly 200 rounds of 20 ms. && stops the server from being asked
        // before the session reports signed in, and since registered() deletes the token, the loop
        // ends at the first true.
        for (int wait = 0; wait < 200 && !registered; wait++) {
            idle();
            Thread.sleep(20);
            registered = SessionManager.getInstance().loggedIn && registered(token);
        }
        assertTrue(registered);
    }

    /** The server knows the token when it can delete it. */
    private static boolean registered(String token) {
        // Only a 200 reply to the delete counts as registered. An error reply surfaces through
        // toBlocking as a RuntimeException and is treated as not registered. A successful check
        // also removes the token from the server.
        try {
            return NotificationsManager.getInstance().deleteNotificationToken(token).toBlocking().first().code() == 200;
        } catch (RuntimeException notRegistered) {
            return false;
        }
    }

    /**
     * Finds the drawer item by id, so tests can hand it to onNavigationItemSelected without
     * opening the drawer.
     */
    private static android.view.MenuItem navigationItem(Activity activity, int id) {
        return ((android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /** The intent of the screen of that name among those started since the last look. */
    private Intent started(String name) {
        // Every intent up to and including the match is consumed; ones that do not match are
        // dropped, so the next call sees only screens started after it.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            // Matching on "." plus the name keeps a longer name that merely ends with these
            // letters from matching.
            if (next.getComponent().getClassName().endsWith("." + name)) {
                return next;
            }
        }
        throw new AssertionError(name + " was not started");
    }

    /** As AppStart.launch: the launcher and each screen it starts; the last one. */
    private Activity launch() throws Exception {
        // Resolves the app's launcher activity from the manifest and takes the first match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        main.setClassName(app, app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        Activity activity = null;
        // Builds each screen in turn; one a screen starts while it is being set up becomes the
        // next intent, and the loop stops when nothing more was started.
        for (Intent next = main; next != null; next = shadowOf(app).getNextStartedActivity()) {
            activity = show(next);
        }
        return activity;
    }

    /**
     * The class comes from the intent's component name, so show builds whichever screen an intent
     * names. setup runs create, start and resume, and idling afterwards runs the work those steps
     * posted.
     */
    private Activity show(Intent intent) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
