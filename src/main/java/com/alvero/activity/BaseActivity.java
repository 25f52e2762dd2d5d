/*
 * Serves as the shared base for the app's screens. When a subclass sets its layout, it wires an
 * optional toolbar and navigation drawer, then keeps the drawer's header and menu in step with the
 * login session and the order held in WTROrderedItemsStore. The lifecycle order matters: onCreate
 * turns on the toolbar and drawer flags before setContentView reads them, onStart registers with
 * EventBus and onStop unregisters, onResume restarts the clock, the session and the orders-service
 * context, and onPause saves credentials and the ordered restaurant. Login, logout, order-update
 * and check events all lead to refreshNavigationState or to dialogs that route the user elsewhere.
 * When items turn out to be unavailable, the user can cancel the order, leave it, or delete the
 * items through OrdersService with RxJava, and responses are observed on the main thread.
 */
package com.alvero.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.notifications.NotificationsManager;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alvero.R;
import com.alvero.model.DisplayErrorEvent;
import com.alvero.model.FirebaseUpdatedEvent;
import com.alvero.model.ItemsUnavailableEvent;
import com.alvero.model.LoggedInEvent;
import com.alvero.model.LoggedOutEvent;
import com.alvero.model.OtherUserPaidCheckEvent;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.orderfirebasemodels.FirebaseOrder;
import com.alvero.model.ordermodels.MultiItemDeleteBody;
import com.alvero.model.ordermodels.NewCancellation;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.usermodels.User;
import com.alvero.service.FirebaseInstanceIDService;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.ordersapi.MultiItemDeleteAction;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpResponseException;
import com.alvero.utility.NtpClock;
import com.alvero.waitrmenumodel.WTRRestaurant;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * A custom {@link android.app.Activity} that abstracts away some common situations
 * including a navigation drawer and EventBus initialization.
 */
public abstract class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in onCreate, so it is bound to the main thread's looper; subclasses can post UI work
     * through it.
     */
    protected Handler uiHandler;
    /**
     * Looked up only on the first setContentView call; later calls keep the toolbar found the
     * first time.
     */
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    /**
     * Exists only when drawerEnabled is true and the layout contains drawer_layout; it ties the
     * toolbar's navigation icon to opening and closing the drawer.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Reassigned from findViewById by every set*ItemVisible helper, so it always points at the
     * current layout's nav_view.
     */
    protected NavigationView navigationView;
    /**
     * Stays null until the drawer is wired in setContentView, and refreshNavigationState does
     * nothing while it is null.
     */
    private View navHeader;
    private TextView signInOutTextView, userNameTextView, inGroupTextView, groupCodeTextView;
    private LinearLayout groupLayout;

    /**
     * Set to true in onCreate; it decides whether the toolbar becomes the support action bar or is
     * hidden.
     */
    private boolean homeUpEnabled;

    /**
     * Keeps the most recent check-paid dialog built in onOtherUserPaidCheckEvent.
     */
    private AlertDialog statusDialog;

    private int pendingRequests = 0;

    /**
     * Package-private and set to true in onCreate; a subclass in the same package can clear it
     * after super.onCreate and before setContentView to get a back arrow instead of the drawer.
     */
    boolean drawerEnabled;


    /**
     * Every subclass layout goes through this method, so the toolbar and drawer are set up right
     * after inflation. The work depends on homeUpEnabled and drawerEnabled already being set by
     * onCreate.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        if (toolbar == null) {
            // find our toolbar, if available
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setNavigationContentDescription(getResources().getString(R.string.navdrawer_description_a11y));
                // With homeUpEnabled false, the toolbar is hidden and never becomes the action
                // bar, so later getSupportActionBar calls can return null.
                if (homeUpEnabled) {
                    setSupportActionBar(toolbar);
                } else {
                    toolbar.setVisibility(View.GONE);
                }
            }
        }

        // Unlike the toolbar, the drawer is looked up on every call. Layouts without drawer_layout
        // return here and leave navHeader null.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout == null) {
            // no drawer, give up.
            return;
        }

        // The hamburger icon only appears when the toolbar is passed in. syncState makes the icon
        // match the drawer's current open or closed state right after setup.
        if (drawerEnabled) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                    toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close
            );
            drawerLayout.setDrawerListener(drawerToggle);

            drawerToggle.syncState();

            // When the drawer is enabled, a layout with drawer_layout must also contain nav_view;
            // a null result would fail on the next line.
            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // The header is inflated in code, so its text views are looked up on the header. The
            // group views are searched across the whole navigation view.
            navHeader = navigationView.inflateHeaderView(R.layout.nav_header);
            signInOutTextView = (TextView) navHeader.findViewById(R.id.sign_in_sign_out_textview);
            userNameTextView = (TextView) navHeader.findViewById(R.id.user_name_textview);
            inGroupTextView = (TextView) navigationView.findViewById(R.id.in_group_textview);
            groupCodeTextView = (TextView) navigationView.findViewById(R.id.group_code_textview);
            groupLayout = (LinearLayout) navigationView.findViewById(R.id.group_layout);

            // A tap on the group strip opens the ordered restaurant's info screen. If the
            // restaurant is not in memory, it is first restored from storage.
            groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Start RestaurantInfo Activity
                    WTROrderedItemsStore orderedItemStore = WTROrderedItemsStore.getInstance(BaseActivity.this);
                    if (orderedItemStore.getOrderedRestaurant() == null) {
                        // Called for its side effect: it reloads the saved restaurant into the
                        // store, so the null check is repeated right after.
                        orderedItemStore.getSavedRestaurant();
                        if (orderedItemStore.getOrderedRestaurant() == null) {
                            // Recovery failed. A non-fatal Crashlytics report is filed with the
                            // current user key, and the user is sent to order review on top of a
                            // restaurant list cleared to the top.
                            String message = "Message: The app accidentally forgot the restaurant you were ordering from. Please try again." +
                                    "  userId: " + WTROrderedItemsStore.getInstance(BaseActivity.this).getCurrentUserKey();
                            Crashlytics.logException(new HttpResponseException(message));
                            Intent backIntent = new Intent(BaseActivity.this, RestaurantListActivity.class);
                            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Intent restaurantActivity = new Intent(BaseActivity.this, OrderReviewActivity.class);
                            startActivities(new Intent[]{backIntent, restaurantActivity});
                        } else {
                            // Successful recovery is also reported as a non-fatal Crashlytics
                            // entry, so both outcomes can be counted.
                            Log.e("Payment", "Fetched Restaurant");
                            String message = "Message: The app fetched the restaurant successfully" +
                                    "  userId: " + WTROrderedItemsStore.getInstance(BaseActivity.this).getCurrentUserKey();
                            Crashlytics.logException(new HttpResponseException(message));
                        }
                    }

                    // Checked again after the recovery branch, so a restaurant restored just above
                    // goes straight to its info screen with its id in the restaurant_id extra.
                    if (orderedItemStore.getOrderedRestaurant() != null) {
                        Intent intent;
                        intent = new Intent(BaseActivity.this, RestaurantInfoActivity.class);
                        intent.putExtra("restaurant_id", orderedItemStore.getOrderedRestaurant().id);
                        startActivity(intent);
                    }

                }
            });

            // Captured by the click listeners below, which read loggedIn at click time rather than
            // at setup time.
            final SessionManager sessionManager = SessionManager.getInstance();
            // The header text and the profile menu entry follow the session's login flag. The
            // group strip set here is overridden by the check-type test further down.
            if (sessionManager.loggedIn) {
                signInOutTextView.setText("View My Profile");
                userNameTextView.setText(sessionManager.getUserFullName());
                userNameTextView.setVisibility(View.VISIBLE);

                setProfileItemVisible(true);

                groupLayout.setVisibility(View.VISIBLE);
            } else {
                signInOutTextView.setText("Sign In / Register");
                userNameTextView.setVisibility(View.GONE);

                setProfileItemVisible(false);

                groupLayout.setVisibility(View.GONE);
            }

            WTROrderedItemsStore orderedItemStore = WTROrderedItemsStore.getInstance(this);
            // Review Order is shown when the items map holds more than one user key, when the
            // current user's list is non-empty, or when a check is active. Example: a map with
            // only the current key mapped to an empty list and no active check hides Review Order
            // and shows Become a Driver. The map must hold an entry for the current user key.
            if (orderedItemStore.getOrderedItems().size() > 1 || orderedItemStore.getOrderedItems().get(orderedItemStore.getCurrentUserKey()).size() > 0 || orderedItemStore.isCheckActive()) {
                setOrderItemVisible(true);
                setBecomeDriverItemVisible(false);
            } else {
                setOrderItemVisible(false);
                setBecomeDriverItemVisible(true);
            }

            // For a group check, both group entries are hidden, and the strip shows the user's
            // role and the group code. This final setVisibility decides the strip's visibility
            // regardless of login.
            if (orderedItemStore.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED || orderedItemStore.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED) {
                setGroupOrderItemVisible(false);
                setJoinGroupItemVisible(false);

                if (orderedItemStore.ownsCheck()) {
                    inGroupTextView.setText("Group Leader");
                } else {
                    inGroupTextView.setText("Group Member");
                }
                groupCodeTextView.setText("Group Code: " + orderedItemStore.getGroupOrderCode());
                groupLayout.setVisibility(View.VISIBLE);
            } else {
                setGroupOrderItemVisible(true);
                setJoinGroupItemVisible(true);

                groupLayout.setVisibility(View.GONE);
            }

            // A logged-out tap opens RegisterActivity with the return-to extra set to 0 and closes
            // the drawer. A logged-in tap opens the profile above a restaurant list cleared to the
            // top, without closing the drawer first.
            navHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!sessionManager.loggedIn) {
                        Intent loginIntent = new Intent(BaseActivity.this, RegisterActivity.class);
                        loginIntent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", 0);
                        startActivity(loginIntent);
                        closeDrawer();
                    } else {

                        Intent backIntent = new Intent(BaseActivity.this, RestaurantListActivity.class);
                        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Intent profileIntent = new Intent(BaseActivity.this, ProfileActivity.class);
                        startActivities(new Intent[]{backIntent, profileIntent});
                    }
                }
            });

            // Routes the same way as a tap on the header, so the sign-in text and the rest of the
            // header behave alike.
            signInOutTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sessionManager.loggedIn) {
                        Intent backIntent = new Intent(BaseActivity.this, RestaurantListActivity.class);
                        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Intent profileIntent = new Intent(BaseActivity.this, ProfileActivity.class);
                        startActivities(new Intent[]{backIntent, profileIntent});
                    } else {
                        Intent i = new Intent(BaseActivity.this, RegisterActivity.class);
                        i.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", 0);
                        startActivity(i);
                        closeDrawer();
                    }
                }
            });

            // A ColorStateList uses the first state set that matches. The empty set is the default
            // and must stay last, or it would hide the states listed after it.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed}, // pressed
                    new int[]{android.R.attr.state_focused}, // focused
                    new int[]{android.R.attr.state_checked}, // checked
                    new int[]{}
            };

            // Every state maps to the same color, so the item text does not change color when
            // pressed, focused or checked.
            int[] colors = new int[]{
                    ContextCompat.getColor(this, R.color.waitr_dark_text),
                    ContextCompat.getColor(this, R.color.waitr_dark_text),
                    ContextCompat.getColor(this, R.color.waitr_dark_text),
                    ContextCompat.getColor(this, R.color.waitr_dark_text)
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);

            navigationView.setItemTextColor(colorStateList);
        } else {
            // Reached only when the layout has drawer_layout but the drawer is disabled. Passing
            // null to setHomeAsUpIndicator falls back to the theme's default back arrow.
            if (homeUpEnabled && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(null);
            }
        }
    }

    /**
     * State may have changed while another screen was in the foreground, so resuming reloads what
     * the drawer and network calls depend on before the drawer is redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (WTROrderedItemsStore.getInstance(this).getOrderedRestaurant() == null) {
            WTROrderedItemsStore.getInstance(this).getSavedRestaurant();
        }

        // The syncing and started flags keep repeated resumes from restarting a clock sync or a
        // session initialization already under way.
        if (!NtpClock.getInstance().syncing) {
            NtpClock.getInstance().beginSync();
        }

        if (!SessionManager.getInstance().started) {
            SessionManager.getInstance().initialize();
        }

        // The OrdersService singleton holds the foreground activity as its context, so each screen
        // claims it when it resumes.
        OrdersService.getInstance(this).context = this;

        refreshNavigationState();

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // The LoggedInEvent is reposted for a logged-in session unless pendingSignIn is set.
        // onLoggedInEvent sets that flag, so its setup runs once instead of on every onStart.
        if (SessionManager.getInstance().loggedIn && !SessionManager.getInstance().pendingSignIn) {
            EventBus.getDefault().post(new LoggedInEvent());
        }
    }

    @Override
    public void onPause() {
        super.onPause();


        // Credentials are written on every pause, since the process may be killed while the
        // activity is in the background.
        SessionManager.getInstance().persistCredentials();

        WTRRestaurant restaurant = WTROrderedItemsStore.getInstance(this).getOrderedRestaurant();
        FirebaseOrder firebaseOrder = WTROrderedItemsStore.getInstance(this).getFirebaseOrder();

        // The restaurant is persisted only when an order is under way, meaning both the restaurant
        // and the Firebase order are present.
        if (restaurant != null && firebaseOrder != null) {
            WTROrderedItemsStore.getInstance(this).saveOrderedRestaurant();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // This must pair with the register call in onStart; EventBus does not allow registering
        // the same subscriber twice.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Subclasses must call this before setContentView so that the toolbar and drawer flags are
     * already set to their defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows a Facebook in-app notification card if the launching intent carries one.
        NotificationsManager.presentCardFromNotification(this);

        homeUpEnabled = true;
        drawerEnabled = true;

        uiHandler = new Handler();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent calls return this one, and then any
        // notification card it carries is shown.
        setIntent(intent);
        NotificationsManager.presentCardFromNotification(this, intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Back first closes an open drawer, and only otherwise performs the normal back action. Any
     * IllegalStateException is logged and swallowed, so the press is ignored instead of crashing.
     */
    @Override
    public void onBackPressed() {
        try {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer != null) {
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }

    /**
     * Final, so subclasses cannot change drawer routing. Each destination except the list itself
     * is started above a RestaurantListActivity cleared to the top, so back from it lands on the
     * list. Unknown ids start nothing but still close the drawer and report the item as handled.
     */
    @Override
    public final boolean onNavigationItemSelected(final MenuItem menuItem) {
        int id = menuItem.getItemId();

        Intent backIntent = new Intent(this, RestaurantListActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        switch (id) {
            case R.id.nav_1:
                startActivity(backIntent);
                break;
            case R.id.nav_2:
                Intent orderReviewIntent = new Intent(this, OrderReviewActivity.class);
                startActivities(new Intent[]{backIntent, orderReviewIntent});
                break;
            case R.id.nav_3:
                Intent startGroupIntent = new Intent(this, StartGroupActivity.class);
                startActivities(new Intent[]{backIntent, startGroupIntent});
                break;
            case R.id.nav_4:
                Intent joinGroupIntent = new Intent(this, JoinGroupActivity.class);
                startActivities(new Intent[]{backIntent, joinGroupIntent});
                break;
            case R.id.nav_5:
                Intent profileIntent = new Intent(this, ProfileActivity.class);
                // This flag asks the profile screen to open on its recent-orders view.
                profileIntent.putExtra("open_with_recent_orders", true);
                startActivities(new Intent[]{backIntent, profileIntent});
                break;
            case R.id.nav_6:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivities(new Intent[]{backIntent, settingsIntent});
                break;
            case R.id.nav_7:
                Intent helpIntent = new Intent(this, HelpSupportActivity.class);
                startActivities(new Intent[]{backIntent, helpIntent});
                break;
            case R.id.nav_8:
                Intent becomeDriverIntent = new Intent(this, BecomeADriverActivity.class);
                startActivities(new Intent[]{backIntent, becomeDriverIntent});
                break;
        }


        closeDrawer();
        return true;
    }

    /**
     * Does nothing when the layout has no drawer, so callers need no check of their own.
     */
    protected final void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Each visibility helper looks up nav_view again and re-registers this activity as its
     * listener before toggling one menu item. The item id must exist in the menu, or findItem
     * returns null and the call fails. This one controls nav_2, the order-review entry.
     */
    private void setOrderItemVisible(boolean visible) {
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        MenuItem reviewOrder = navigationView.getMenu().findItem(R.id.nav_2);
        reviewOrder.setVisible(visible);
    }

    /**
     * Controls nav_3, the start-group entry.
     */
    private void setGroupOrderItemVisible(boolean visible) {
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        MenuItem startGroup = navigationView.getMenu().findItem(R.id.nav_3);
        startGroup.setVisible(visible);
    }

    /**
     * Controls nav_4, the join-group entry. Only setContentView calls it; refreshNavigationState
     * leaves this entry as last set.
     */
    private void setJoinGroupItemVisible(boolean visible) {
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        MenuItem joinGroup = navigationView.getMenu().findItem(R.id.nav_4);
        joinGroup.setVisible(visible);
    }

    /**
     * Controls nav_5, the recent-orders profile entry, which follows the login state.
     */
    private void setProfileItemVisible(boolean visible) {
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        MenuItem profile = navigationView.getMenu().findItem(R.id.nav_5);
        profile.setVisible(visible);
    }

    /**
     * Controls nav_8, the become-a-driver entry, which is shown exactly when the order-review
     * entry is hidden.
     */
    private void setBecomeDriverItemVisible(boolean visible) {
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        MenuItem becomeDriver = navigationView.getMenu().findItem(R.id.nav_8);
        becomeDriver.setVisible(visible);
    }

    /**
     * Chooses a reaction by exact, case-sensitive comparison of the event message. Paid and
     * submitted checks offer a status dialog, cancellation and removal force a trip to order
     * review, "Items Removed" is ignored, and any other text becomes a toast plus a return to the
     * restaurant list.
     */
    @Subscribe
    public void onOtherUserPaidCheckEvent(final OtherUserPaidCheckEvent event) {
        if (event.message.equals("Your check has been paid.")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Uses the combined-check status layout; the leader-submitted branch below uses the
            // separate-check layout.
            final View v = getLayoutInflater().inflate(R.layout.dialog_see_order_status_combined, null);
            builder.setView(v);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
            });
            builder.setNegativeButton("See Status", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    // See Status builds a three-screen stack: list, then profile with recent
                    // orders, then order status, so back walks through all three.
                    Intent backIntent = new Intent(getApplicationContext(), RestaurantListActivity.class);
                    backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent profileIntent = new Intent(BaseActivity.this, ProfileActivity.class);
                    profileIntent.putExtra("open_with_recent_orders", true);
                    Intent orderStatusIntent = new Intent(getApplicationContext(), OrderStatusActivity.class);
                    startActivities(new Intent[]{backIntent, profileIntent, orderStatusIntent});
                }
            });
            // Stored in the field so the activity keeps a handle on the paid-check dialog; the
            // other dialogs in this method are local.
            statusDialog = builder.create();
            if (!statusDialog.isShowing()) {
                statusDialog.show();
            }
            // AlertDialog.getButton returns the buttons only after show(), which is why the colors
            // are set after it.
            statusDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.bt_blue));
            statusDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.bt_blue));
        } else if (event.message.equals("Leader has submitted order")) {
            // The nav state is refreshed first, so the drawer already reflects the submitted order
            // when the user dismisses the dialog.
            refreshNavigationState();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View v = getLayoutInflater().inflate(R.layout.dialog_see_order_status_separate, null);
            builder.setView(v);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
            });
            builder.setNegativeButton("See Status", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    Intent backIntent = new Intent(getApplicationContext(), RestaurantListActivity.class);
                    backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent profileIntent = new Intent(BaseActivity.this, ProfileActivity.class);
                    profileIntent.putExtra("open_with_recent_orders", true);
                    Intent orderStatusIntent = new Intent(getApplicationContext(), OrderStatusActivity.class);
                    startActivities(new Intent[]{backIntent, profileIntent, orderStatusIntent});
                }
            });
            AlertDialog submittedDialog = builder.create();
            if (!submittedDialog.isShowing()) {
                submittedDialog.show();
            }
            submittedDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.bt_blue));
            submittedDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.bt_blue));
        } else if (event.message.equals("Order was Cancelled")) {
            // The dialog cannot be cancelled, so the user can leave it only through Ok, which
            // returns to order review where the kept items can be submitted again.
            refreshNavigationState();

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("Order was cancelled");
            builder.setMessage("The order you were in was cancelled. Your items have been retained if you wish to submit a new order.")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id1) {
                            Intent backIntent = new Intent(getApplicationContext(), RestaurantListActivity.class);
                            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Intent orderReviewIntent = new Intent(getApplicationContext(), OrderReviewActivity.class);
                            startActivities(new Intent[]{backIntent, orderReviewIntent});
                        }
                    });
            android.app.AlertDialog alertDialog = builder.create();
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        } else if (event.message.equals("Removed from Order")) {
            // Same flow as cancellation: the drawer is refreshed, and a dialog that cannot be
            // cancelled sends the user to order review with their items kept.
            refreshNavigationState();
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("Removed from order");
            builder.setCancelable(false);
            builder.setMessage("You have been removed from your previous order. Your items have been retained if you wish to submit a new order.")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id1) {
                            Intent backIntent = new Intent(getApplicationContext(), RestaurantListActivity.class);
                            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Intent orderReviewIntent = new Intent(getApplicationContext(), OrderReviewActivity.class);
                            startActivities(new Intent[]{backIntent, orderReviewIntent});
                        }
                    });
            android.app.AlertDialog alertDialog = builder.create();
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        } else if (!event.message.equals("Items Removed")) {
            Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show();

            Intent backIntent = new Intent(this, RestaurantListActivity.class);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backIntent);
        }

    }

    /**
     * Returns early when the session has no user. Otherwise it marks the session as logged in with
     * pendingSignIn set, which stops onStart from reposting this event, and identifies the user to
     * Crashlytics and Intercom.
     */
    @Subscribe
    public void onLoggedInEvent(LoggedInEvent event) {
        User user = SessionManager.getInstance().currentUser;
        if (user == null) {
            return;
        }

        SessionManager.getInstance().loggedIn = true;
        SessionManager.getInstance().pendingSignIn = true;

        Crashlytics.setUserIdentifier(user.getId());
        Crashlytics.setUserEmail(user.getEmail());
        Crashlytics.setUserName(user.getFirstName());

        // Register the user with Intercom
        UserAttributes userAttributes = new UserAttributes.Builder()
                .withName(user.getFirstName() + " " + user.getLastName())
                .withEmail(user.getEmail())
                .withUserId(user.getId())
                .build();

        Registration registration = Registration.create().withUserAttributes(userAttributes);
        Intercom.client().registerIdentifiedUser(registration);

        // The Firebase token is read again for the send rather than reused from the null check.
        if (FirebaseInstanceId.getInstance().getToken() != null) {
            // If you want to send messages to this application instance or
            // manage this apps subscriptions on the server side, send the
            // Instance ID token to your app server.
            FirebaseInstanceIDService.sendTokenToServer(FirebaseInstanceId.getInstance().getToken());
        }

        // Using Intercom Dashboard sender id for registration.
        // Legacy GCM tokens refresh
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InstanceID instanceID = InstanceID.getInstance(BaseActivity.this);
                    String token = instanceID.getToken(getResources().getString(R.string.intercom_gcm_sender_id), "GCM");
                    Log.i(BaseActivity.class.toString(), "GCM Registration Token received");

                    // Send token to server
                    FirebaseInstanceIDService.sendOldSenderTokenToServer(token);
                } catch (Exception e) {
                    Log.e(BaseActivity.class.toString(), "Failed to refresh GCM Token.", e);
                }
            }
        });

        // Clear Ordered Items List and transfer cached items over.
        WTROrderedItemsStore orderedItemsStore = WTROrderedItemsStore.getInstance(this);
        // Moves the cart to the logged-in user. For example, if the previous current key mapped to
        // list L and another member's key was also present, afterwards the map holds only user id
        // mapped to L. Clearing first drops every other entry.
        List<WTROrderedItem> itemList = orderedItemsStore.getOrderedItems().get(orderedItemsStore.getCurrentUserKey());
        orderedItemsStore.getOrderedItems().clear();
        orderedItemsStore.setCurrentUserKey(user.getId());
        orderedItemsStore.getOrderedItems().put(orderedItemsStore.getCurrentUserKey(), itemList);

        // With the user id now as the current key, any order the server already has for this user
        // is looked up.
        WTROrderedItemsStore.getInstance(this).findUserActiveOrder(WTROrderedItemsStore.getInstance(this).getCurrentUserKey());

        refreshNavigationState();
    }

    @Subscribe
    public void onDisplayErrorEvent(final DisplayErrorEvent event) {
        // Errors posted from anywhere in the app are shown in the foreground activity through
        // ErrorToaster.
        ErrorToaster.getInstance().showError(this, event.mThrowable);
    }

    @Subscribe
    public void onLoggedOutEvent(LoggedOutEvent event) {
        refreshNavigationState();
    }

    @Subscribe
    public void onFirebaseUpdatedEvent(FirebaseUpdatedEvent event) {
        refreshNavigationState();
    }

    /**
     * The event fields are copied into finals before posting, so the runnable reads the values
     * from the event as it was delivered.
     */
    @Subscribe
    public void onItemsUnavailable(final ItemsUnavailableEvent event) {
        final boolean mIsLeader = event.mIsLeader;
        final ItemsUnavailableEvent.OrderOptions mOrderOptions = event.mOrderOptions;

        // EventBus's default mode delivers on the posting thread, which may be a background
        // thread, so the dialog is built on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                final View dialogView = getLayoutInflater().inflate(R.layout.dialog_unavailable_items, null);
                builder.setView(dialogView);
                // The dialog cannot be cancelled, so the user has to pick one of the offered
                // actions.
                builder.setCancelable(false);

                // Only the leader can delete the whole order; other members can only leave it.
                if (mIsLeader) {
                    builder.setPositiveButton("Delete Order", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialogView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                            cancelUnavailableOrder();
                        }
                    });
                } else {
                    builder.setPositiveButton("Leave Order", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialogView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                            leaveUnavailableOrder();
                        }
                    });
                }

                // The Remove Items button exists only for CAN_REMOVE_ITEMS. Without it the dialog
                // has no negative button, which is why its color is set only after a null check.
                if (mOrderOptions == ItemsUnavailableEvent.OrderOptions.CAN_REMOVE_ITEMS) {
                    builder.setNegativeButton("Remove Items", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialogView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                            removeUnavailableItems();
                        }
                    });
                }

                AlertDialog statusDialog = builder.create();
                statusDialog.show();
                if (statusDialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                    statusDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(BaseActivity.this, R.color.bt_blue));
                }
                statusDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(BaseActivity.this, R.color.bt_blue));
            }
        });
    }

    /**
     * Redraws the drawer from the current session and order store. It does nothing until
     * setContentView has inflated the header, so events arriving for drawerless layouts are
     * harmless.
     */
    private void refreshNavigationState() {

        if (navHeader != null) {
            SessionManager sessionManager = SessionManager.getInstance();
            if (sessionManager.loggedIn) {
                signInOutTextView.setText("View My Profile");
                userNameTextView.setText(sessionManager.getUserFullName());
                userNameTextView.setVisibility(View.VISIBLE);

                setProfileItemVisible(true);
                groupLayout.setVisibility(View.VISIBLE);
            } else {
                signInOutTextView.setText("Sign In / Register");
                userNameTextView.setVisibility(View.GONE);

                setProfileItemVisible(false);
                groupLayout.setVisibility(View.GONE);
            }

            WTROrderedItemsStore orderedItemStore = WTROrderedItemsStore.getInstance(this);
            // Uses the same rule as setContentView: Review Order shows for any other member's
            // list, a non-empty own list or an active check, and Become a Driver takes the
            // opposite state.
            if (orderedItemStore.getOrderedItems().size() > 1 || orderedItemStore.getOrderedItems().get(orderedItemStore.getCurrentUserKey()).size() > 0 || orderedItemStore.isCheckActive()) {
                setOrderItemVisible(true);
                setBecomeDriverItemVisible(false);
            } else {
                setOrderItemVisible(false);
                setBecomeDriverItemVisible(true);
            }

            // The check type again has the final say over the group strip, replacing the
            // login-based visibility set just above.
            if (orderedItemStore.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED || orderedItemStore.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED) {
                setGroupOrderItemVisible(false);

                if (orderedItemStore.ownsCheck()) {
                    inGroupTextView.setText("Group Leader");
                } else {
                    inGroupTextView.setText("Group Member");
                }
                groupCodeTextView.setText("Group Code: " + orderedItemStore.getGroupOrderCode());
                groupLayout.setVisibility(View.VISIBLE);
            } else {
                setGroupOrderItemVisible(true);

                groupLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancels the current order on the server with a fixed reason. The call runs on a new thread
     * and its results are delivered on the main thread.
     */
    private void cancelUnavailableOrder() {
        NewCancellation cancellation = new NewCancellation();
        cancellation.setReason("Order had unavailable items.");

        Observable<Response<Order>> response = OrdersService.getInstance(BaseActivity.this).cancelOrder(WTROrderedItemsStore.getInstance(BaseActivity.this).getOrderId(), cancellation).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        response.subscribe(new Subscriber<Response<Order>>() {
            @Override
            public void onCompleted() {
                Log.e("Canceled Order", "on Complete");
            }

            @Override
            public void onError(Throwable e) {
                ErrorToaster.getInstance().showError(BaseActivity.this, e);
            }

            @Override
            public void onNext(Response<Order> response) {
                Log.e("Canceled Order", "in OnNext");
                Log.e("response", response.toString());
                // Only a successful HTTP response resets the local store. Non-2xx responses are
                // logged and nothing else happens, while thrown errors reach onError and are shown
                // to the user.
                if (response.isSuccessful()) {
                    WTROrderedItemsStore.getInstance(BaseActivity.this).hardResetData();
                }
            }
        });
    }

    /**
     * Fetches the group order by its code for the current user. The local part of leaving happens
     * only when that fetch returns a successful response.
     */
    private void leaveUnavailableOrder() {
        WTROrderedItemsStore orderedItemsStore = WTROrderedItemsStore.getInstance(BaseActivity.this);


        Observable<Response<Order>> response = OrdersService.getInstance(BaseActivity.this)
                .fetchOrder(orderedItemsStore.getGroupOrderCode(), orderedItemsStore.getCurrentUserKey())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        response.subscribe(new Subscriber<Response<Order>>() {
            @Override
            public void onCompleted() {
                Log.e("Leave Order", "on Complete");
            }

            @Override
            public void onError(Throwable e) {
                ErrorToaster.getInstance().showError(BaseActivity.this, e);
            }

            @Override
            public void onNext(Response<Order> response) {
                Log.e("Leave Order", "in OnNext");
                Log.e("response", response.toString());
                if (response.isSuccessful()) {
                    // The unavailable-items list is cleared before the server-side order data is
                    // dropped from the store.
                    WTROrderedItemsStore.getInstance(BaseActivity.this).getUnavailableItems().clear();
                    WTROrderedItemsStore.getInstance(BaseActivity.this).removeServerData();
                }
            }
        });
    }

    /**
     * Sends one multi-item delete per member in the unavailable-items map, keyed by member id,
     * with each member's ids deduplicated.
     */
    private void removeUnavailableItems() {
        WTROrderedItemsStore orderedItemStore = WTROrderedItemsStore.getInstance(BaseActivity.this);
        Iterator<Map.Entry<String, List<String>>> iterator = orderedItemStore.getUnavailableItems().entrySet().iterator();
        // The count is recorded before the loop because iterator.remove shrinks the map. For
        // example, {m1: [a, a, b], m2: [c]} records 2 and sends [a, b] for m1 and [c] for m2.
        orderedItemStore.setItemsBeingRemoved(orderedItemStore.getUnavailableItems().size());
        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> entry = iterator.next();
            MultiItemDeleteBody deleteBody = new MultiItemDeleteBody();
            List<String> items = new ArrayList<>();
            // Removes duplicate ids while keeping the order in which each id first appears.
            for (String uniqueId : entry.getValue()) {
                if (!items.contains(uniqueId)) {
                    items.add(uniqueId);
                }
            }
            deleteBody.setMemberItemIdList(items);
            OrdersService ordersService = OrdersService.getInstance(BaseActivity.this);
            String orderId = orderedItemStore.getOrderId();
            String memberId = entry.getKey();

            // Use the current token if there is one, otherwise refresh it first unless authentication already failed
            ordersService.loadCredential();
            Observable<Response<Order>> request;
            // The refresh path uses flatMap, so the delete is sent only after the session refresh
            // emits. With failed authentication, an error observable is used, so onError shows the
            // message and no request is made.
            if (ordersService.credential != null) {
                request = ordersService.orderItemsApi.deleteMultipleItems(ordersService.bearerToken(), orderId, memberId, deleteBody);
            } else if (!SessionManager.getInstance().authenticationFailed) {
                request = OrdersService.refreshUserSession().flatMap(new MultiItemDeleteAction(ordersService, orderId, memberId, deleteBody));
            } else {
                request = Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
            }

            Observable<Response<Order>> response = request
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());

            // Each member's request is subscribed on its own, so one failure is shown on its own
            // and does not stop the deletes for other members.
            response.subscribe(new Subscriber<Response<Order>>() {
                @Override
                public void onCompleted() {
                    Log.e("Remove Items", "on Complete");
                }

                @Override
                public void onError(Throwable e) {
                    ErrorToaster.getInstance().showError(BaseActivity.this, e);
                }

                @Override
                public void onNext(Response<Order> response) {
                    Log.e("Remove Items", "in OnNext");
                }
            });

            // The map is emptied entry by entry, so after the loop getUnavailableItems() is empty
            // even while the delete requests are still in flight.
            iterator.remove(); // avoids a ConcurrentModificationException
        }
    }

}
