/*
 * Shows the restaurants near the user's location and lets the user file them into collections.
 * Location comes in as broadcasts from LocationService, is stored on WTRApplication, and is turned
 * into an address label through GeocodeAddressIntentService and AddressResultReceiver. Before the
 * first load, checkVersionThenLoad compares the version data in SessionManager with this build and
 * either shows an update dialog or calls refreshRestaurantList, which fetches nearby chains from
 * WTRAPIv2Service and switches between the list, empty and error views. A bottom sheet built from
 * the adapter's callbacks adds a restaurant to a collection, removes it, or creates a new one, and
 * a banner then slides in to report the change. A dialog resolves a clash between a local and a
 * stored order, and its cancellation result comes back through a resubscribing RxJava subscriber.
 */
package com.alvero.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.activity.CollectionActivity;
import com.alvero.activity.LocationSettingsActivity;
import com.alvero.activity.ProfileActivity;
import com.alvero.activity.RestaurantInfoActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.activity.SearchActivity;
import com.alvero.adapter.RestaurantChainAdapter;
import com.alvero.adapter.RestaurantCollectionAdapter;
import com.alvero.auth.OrderUpdates;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.CampaignHelper;
import com.alvero.model.CollectionsHelper;
import com.alvero.model.LocationBroadcastEvent;
import com.alvero.model.LogInConflictEvent;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.collectionmodels.CollectionInfo;
import com.alvero.model.collectionmodels.RestaurantDigest;
import com.alvero.model.ordermodels.NewCancellation;
import com.alvero.service.GeocodeAddressIntentService;
import com.alvero.service.LocationService;
import com.alvero.service.CompletionHandler;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.donationsapi.DonationsManager;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.utility.AddressFormatter;
import com.alvero.utility.CustomBottomSheetBehavior;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.ScrollLockRecyclerView;
import com.alvero.waitrmenumodel.WTRRestaurant;

import io.intercom.android.sdk.Intercom;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;
import at.wirecube.additiveanimations.additive_animator.AnimationEndListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The hosting RestaurantListActivity can forward back presses to handleBack, which uses this
 * fragment's bottom sheet state to decide whether to close part of the sheet or finish the app's
 * task.
 */
public class RestaurantListFragment extends BaseFragment2 implements RestaurantListActivity.BackPressListener {

    private static final String TAG = RestaurantListFragment.class.getSimpleName() + ".TAG";

    /**
     * Shared location state for the whole screen: latitude, longitude, the GPS flag and the
     * address label are read from it and written to it by the receivers below.
     */
    private WTRApplication application = null;

    /**
     * Created only when the fragment is attached during onCreateView, together with its click,
     * collection and favorite listeners; the list, the campaign callback and the fetch callbacks
     * all use this one instance.
     */
    RestaurantChainAdapter restaurantAdapter = null;
    private LocationManager locationManager;

    /**
     * Coordinates of the last successful fetch, not of the last known location. Starting both at
     * -Double.MAX_VALUE makes the first real location differ by far more than the 0.01 degree
     * threshold, so the first refresh always fetches.
     */
    private double lastLatitude = -Double.MAX_VALUE;
    private double lastLongitude = -Double.MAX_VALUE;

    /**
     * Only one of these two error views is shown, and only after four fetches in a row have
     * failed; the failure message decides which one.
     */
    private LinearLayout networkErrorLayout;
    private LinearLayout serverErrorLayout;
    private FrameLayout initialLoadLayout;
    /**
     * Becomes true once the version check lets the list load or only offers an optional update.
     * While it is false, the lifecycle and event callbacks run the version check instead of a
     * refresh.
     */
    private boolean listReady = false;
    /**
     * Cleared once an update dialog has been shown, after which checkVersionThenLoad does nothing
     * on later calls.
     */
    private boolean checkUpdatesPending = true;
    /**
     * Lives in the activity's layout, not in this fragment's view, so it is looked up through
     * getActivity().
     */
    private TextView locationTextView;
    /**
     * Overlay shown while a fetch or a collection request is running. The request callbacks hide
     * it again, on both success and error.
     */
    FrameLayout loadingContainer;

    private AppEventsLogger appEventsLogger;

    /**
     * The cancel stream of this repository is observed through subscription. The stored
     * Subscription is replaced each time OrderDeletionSubscriber resubscribes, so
     * unsubscribeFromNetworkRequests always cancels the current one.
     */
    private OrderUpdates orderRepository;
    private rx.Subscription subscription;

    /**
     * Shared by onCreateView and onLoginConflict, so the order conflict dialog appears at most
     * once for each fragment instance, whichever path reaches it first.
     */
    private boolean conflictShown = false;

    /**
     * Registered with LocalBroadcastManager in onResume and unregistered in onPause.
     * receiverRegistered keeps onResume from registering it twice if it runs again before onPause.
     */
    private BroadcastReceiver locationReceiver;
    private boolean receiverRegistered = false;

    /**
     * Counts fetch failures in a row. It is reset only by a successful fetch and decides between
     * an automatic retry and the error view.
     */
    private int failedAttempts = 0;
    /**
     * Set just before the nearby fetch starts and cleared in both of its callbacks. Refreshes that
     * arrive in between do nothing, so a second fetch never overlaps the first.
     */
    private boolean requestInFlight = false;

    ScrollLockRecyclerView restaurantList;

    private RelativeLayout emptyContainer;
    LinearLayout locationButton;

    /**
     * The banner views are part of the activity's layout. favoritesLayout's height is animated
     * between 0 and 60dp to show and hide the banner.
     */
    LinearLayout favoritesLayout;

    LinearLayout addToFavoritesLayout;

    TextView addToCollectionText;

    TextView removedFromCollectionText;

    LinearLayout removeFromFavoritesLayout;

    /**
     * Reads touches on the banner: a tap opens the profile or collection screens, and an upward
     * fling hides the banner early.
     */
    GestureDetector gestureDetector;

    RoundedImageView favoriteRestaurantImage;

    /**
     * Passed to the geocoding service in every address request, both from the location broadcast
     * and from refreshRestaurantList.
     */
    AddressResultReceiver addressResultReceiver;

    private LinearLayout bottomSheet;

    /**
     * The cast needs the sheet's layout behavior to be CustomBottomSheetBehavior;
     * BottomSheetBehavior.from only returns whatever behavior the layout declares.
     */
    CustomBottomSheetBehavior bottomSheetBehavior;

    View bottomSheetShadow;

    FrameLayout bottomSheetCover;

    ImageView collectionsRestaurantImage;

    TextView collectionsRestaurantName;

    ImageView addCollectionRestaurantImage;

    TextView addCollectionRestaurantName;

    /**
     * Horizontal list whose first item is a placeholder Collection for "new collection", followed
     * by the user's collections.
     */
    RecyclerView collectionsList;

    RestaurantCollectionAdapter collectionAdapter;

    ConstraintLayout collectionsLayout;

    ConstraintLayout addCollectionLayout;

    private ImageView addCollectionBackButton;

    EditText addCollectionNameEdit;

    TextView addCollectionCountText;

    AppCompatCheckBox addCollectionPublicCheckBox;

    Button addCollectionSaveButton;

    /**
     * The restaurant, collection and row the user last acted on. They are set when the sheet opens
     * or a favorite changes, and are read later by the network callbacks and the banner tap.
     */
    WTRRestaurant selectedRestaurant;
    String selectedCollectionId;

    /**
     * Unboxed when the add or remove callbacks look up the row's view holder, so onCollectionAdd
     * must have set it before a collection request finishes.
     */
    Integer selectedPosition;

    /**
     * Takes no arguments; all state is built in onCreateView.
     */
    public static RestaurantListFragment newInstance() {
        return new RestaurantListFragment();
    }

    public RestaurantListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout comes from getLayoutResId, so a subclass that overrides it changes the
        // inflated view.
        View rootView = inflater.inflate(getLayoutResId(), container, false);

        // A new repository for each created view. Its cancel streams feed OrderDeletionSubscriber
        // once subscribeForNetworkRequests runs.
        this.orderRepository = new OrderUpdates(getActivity());
        addressResultReceiver = new AddressResultReceiver();

        // Each LOCATION_UPDATE broadcast stores the new coordinates on the application and starts
        // a reverse geocode for the label. It does not refresh the list itself; that happens on
        // the next onResume refresh or LocationBroadcastEvent.
        locationReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // Only the intent is null-checked; the coordinates are read from its extras
                // bundle.
                if (intent != null) {
                    double latitude = intent.getExtras().getDouble("latitude");
                    double longitude = intent.getExtras().getDouble("longitude");

                    application.setLatitude(latitude);
                    application.setLongitude(longitude);

                    Intent addressIntent = new Intent(getActivity(), GeocodeAddressIntentService.class);
                    addressIntent.putExtra("com.alvero.RECEIVER", addressResultReceiver);
                    addressIntent.putExtra("com.alvero.LOCATION_LATITUDE_DATA_EXTRA", latitude);
                    addressIntent.putExtra("com.alvero.LOCATION_LONGITUDE_DATA_EXTRA", longitude);

                    // Android O and later limit starting background services, so on those versions
                    // the geocoding service is started as a foreground service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(getActivity(), addressIntent);
                    } else {
                        getActivity().startService(addressIntent);
                    }
                }
            }
        };

        // Start location updates when GPS is used and a location provider is available
        application = (WTRApplication) getActivity().getApplication();
        // LocationService starts only in GPS mode, with fine location permission granted and the
        // GPS provider enabled. Otherwise the coordinates already stored on the application are
        // used as they are.
        if ((application != null) && (application.isUsingGPS())) {

            boolean permission = (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED);

            if (permission && ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                if (locationManager == null)
                    locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                    getActivity().startService(new Intent(getActivity(), LocationService.class));

                }
            }
        }

        loadingContainer = (FrameLayout)rootView.findViewById(R.id.restaurant_list_loading_container);

        appEventsLogger = AppEventsLogger.newLogger(getActivity());

        networkErrorLayout = (LinearLayout) rootView.findViewById(R.id.fetch_restaurants_network_error_layout);
        serverErrorLayout = (LinearLayout) rootView.findViewById(R.id.fetch_restaurants_server_error_layout);

        // The initial loading screen is part of the activity; the fetch and version check hide it
        // once the list can be shown.
        initialLoadLayout = (FrameLayout)getActivity().findViewById(R.id.restaurant_list_initial_load);

        // The adapter, its listeners and the banner views are set up only while the fragment is
        // attached to its activity.
        if (isAdded()) {

            favoritesLayout = (LinearLayout) getActivity().findViewById(R.id.favorites_layout);
            addToFavoritesLayout = (LinearLayout) getActivity().findViewById(R.id.add_to_favorites_layout);
            removeFromFavoritesLayout = (LinearLayout) getActivity().findViewById(R.id.remove_from_favorites_layout);
            favoriteRestaurantImage = (RoundedImageView) getActivity().findViewById(R.id.favorite_restaurant_image);
            addToCollectionText = (TextView) getActivity().findViewById(R.id.add_to_collection_textview);
            removedFromCollectionText = (TextView) getActivity().findViewById(R.id.removed_from_collection_textview);

            application = (WTRApplication)getActivity().getApplication();

            restaurantAdapter = new RestaurantChainAdapter(new ArrayList<>());

            // Opens the restaurant screen with the id under "restaurant_id". It first logs the
            // click, with the row position, to the analytics helper.
            restaurantAdapter.clickListener = new RestaurantChainAdapter.OnRestaurantClickListener() {
                @Override
                public void onClick2(WTRRestaurant myCafe, int position) {
                    // User clicked on a restaurant

                    Bundle restaurantIdBundle = new Bundle();
                    restaurantIdBundle.putLong("restaurant_id", myCafe.id);

                    Intent restaurantInfoIntent = new Intent(getActivity(), RestaurantInfoActivity.class);
                    restaurantInfoIntent.putExtras(restaurantIdBundle);

                    AnalyticsSDKHelper.getInstance(getActivity()).logRestaurantClicked(
                            myCafe,
                            getActivity().getLocalClassName(),
                            position,
                            getActivity()
                    );

                    getActivity().startActivity(restaurantInfoIntent);
                }
            };

            // Opens the collections sheet for a restaurant. Index 0 of the list is a blank
            // Collection used as the "create new" tile, followed by a copy of the user's
            // collections. For example, with three saved collections the list holds four items,
            // and tapping position 2 picks the second saved collection.
            restaurantAdapter.collectionListener = new RestaurantChainAdapter.OnCollectionAddListener() {
                @Override
                public void onCollectionAdd(WTRRestaurant restaurant, int position) {

                    selectedRestaurant = restaurant;
                    selectedPosition = position;

                    List<Collection> collections = new ArrayList<>();
                    collections.add(0, new Collection());
                    collections.addAll(CollectionsHelper.getInstance().getMyCollections());

                    collectionsRestaurantName.setText(restaurant.name);
                    addCollectionRestaurantName.setText(restaurant.name);

                    // Only a non-empty cover URL is loaded, at 160px high, shrinking but never
                    // enlarging, and skipping the memory cache. The sheet expands after the image
                    // loads, after it fails, or at once when there is no URL. All three paths
                    // install the same collection click handling, and only a successful load shows
                    // the cover images.
                    if(restaurant.coverUrl != null && !restaurant.coverUrl.equals("")) {
                        Picasso.with(getActivity())
                            .load(restaurant.coverUrl)
                            .resize(0, 160)
                            .onlyScaleDown()
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(collectionsRestaurantImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                    if (collections != null) {
                                        collectionAdapter = new RestaurantCollectionAdapter(collections, restaurant);

                                        collectionsList.setAdapter(collectionAdapter);

                                        collectionAdapter.listener = new RestaurantCollectionAdapter.OnCollectionClickListener() {
                                            @Override
                                            public void onCollectionClicked(Collection newCollection, int position, boolean selected) {

                                                // The placeholder at position 0 switches the sheet
                                                // to the new collection form. The name is cleared
                                                // and focused and the soft keyboard is opened so the
                                                // user can type at once.
                                                if (position == 0) {
                                                    collectionsLayout.setVisibility(View.GONE);
                                                    addCollectionLayout.setVisibility(View.VISIBLE);

                                                    addCollectionNameEdit.setText("");
                                                    addCollectionNameEdit.requestFocus();
                                                    InputMethodManager imm =(InputMethodManager) getActivity()
                                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.showSoftInput(addCollectionNameEdit, InputMethodManager.SHOW_IMPLICIT);
                                                } else {

                                                    // Any other tile starts a network call. The selected
                                                    // flag from the adapter chooses between adding and
                                                    // removing, and the spinner is hidden again by that
                                                    // call's callbacks.
                                                    loadingContainer.setVisibility(View.VISIBLE);

                                                    if (selected) {
                                                        addRestaurantToCollection(newCollection.getCollectionInfo().getId(), selectedRestaurant, false);
                                                    } else {
                                                        removeRestaurantFromCollection(newCollection.getCollectionInfo().getId(), selectedRestaurant);
                                                    }
                                                }
                                            }
                                        };
                                    }

                                    collectionsRestaurantImage.setVisibility(View.VISIBLE);

                                    // Reuses the drawable that has just loaded for the new
                                    // collection header instead of loading the cover a second
                                    // time.
                                    addCollectionRestaurantImage.setImageDrawable(collectionsRestaurantImage.getDrawable());
                                    addCollectionRestaurantImage.setVisibility(View.VISIBLE);

                                    bottomSheetShadow.setVisibility(View.VISIBLE);
                                    bottomSheetCover.setVisibility(View.VISIBLE);

                                    // Expanding triggers the sheet callback's EXPANDED branch,
                                    // which makes the dimming cover fully opaque.
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                }

                                @Override
                                public void onError() {

                                    if (collections != null) {
                                        collectionAdapter = new RestaurantCollectionAdapter(collections, restaurant);

                                        collectionsList.setAdapter(collectionAdapter);

                                        collectionAdapter.listener = new RestaurantCollectionAdapter.OnCollectionClickListener() {
                                            @Override
                                            public void onCollectionClicked(Collection newCollection, int position, boolean selected) {

                                                if (position == 0) {
                                                    collectionsLayout.setVisibility(View.GONE);
                                                    addCollectionLayout.setVisibility(View.VISIBLE);

                                                    addCollectionNameEdit.setText("");
                                                    addCollectionNameEdit.requestFocus();
                                                    InputMethodManager imm =(InputMethodManager) getActivity()
                                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.showSoftInput(addCollectionNameEdit, InputMethodManager.SHOW_IMPLICIT);
                                                } else {

                                                    loadingContainer.setVisibility(View.VISIBLE);

                                                    if (selected) {
                                                        addRestaurantToCollection(newCollection.getCollectionInfo().getId(), selectedRestaurant, false);
                                                    } else {
                                                        removeRestaurantFromCollection(newCollection.getCollectionInfo().getId(), selectedRestaurant);
                                                    }
                                                }
                                            }
                                        };
                                    }

                                    // The image failed to load, so both restaurant images are
                                    // hidden and the sheet shows only the name.
                                    collectionsRestaurantImage.setVisibility(View.GONE);

                                    addCollectionRestaurantImage.setVisibility(View.GONE);

                                    bottomSheetShadow.setVisibility(View.VISIBLE);
                                    bottomSheetCover.setVisibility(View.VISIBLE);

                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                }
                            });
                    } else {

                        collectionAdapter = new RestaurantCollectionAdapter(collections, restaurant);

                        collectionsList.setAdapter(collectionAdapter);

                        collectionAdapter.listener = new RestaurantCollectionAdapter.OnCollectionClickListener() {
                            @Override
                            public void onCollectionClicked(Collection newCollection, int position, boolean selected) {

                                if (position == 0) {
                                    collectionsLayout.setVisibility(View.GONE);
                                    addCollectionLayout.setVisibility(View.VISIBLE);

                                    addCollectionNameEdit.setText("");
                                    addCollectionNameEdit.requestFocus();
                                    InputMethodManager imm =(InputMethodManager) getActivity()
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(addCollectionNameEdit, InputMethodManager.SHOW_IMPLICIT);
                                } else {

                                    loadingContainer.setVisibility(View.VISIBLE);

                                    if (selected) {
                                        addRestaurantToCollection(newCollection.getCollectionInfo().getId(), selectedRestaurant, false);
                                    } else {
                                        removeRestaurantFromCollection(newCollection.getCollectionInfo().getId(), selectedRestaurant);
                                    }
                                }
                            }
                        };

                        collectionsRestaurantImage.setVisibility(View.GONE);

                        addCollectionRestaurantImage.setVisibility(View.GONE);

                        bottomSheetShadow.setVisibility(View.VISIBLE);
                        bottomSheetCover.setVisibility(View.VISIBLE);

                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            };

            // A heart toggle points the banner tap at the user's favorites collection and plays
            // the banner with the favorites wording. The adapter only reports which way the
            // favorite changed.
            restaurantAdapter.favoriteListener = new RestaurantChainAdapter.OnFavoriteChangedListener() {
                @Override
                public void onFavoriteChanged(boolean didFavorite, WTRRestaurant myCafe) {

                    selectedCollectionId = SessionManager.getInstance().currentUser.getFavoritesCollectionId();

                    playFavoriteAnimation(myCafe, didFavorite, true, false);
                }
            };

            // For a signed-in user, the collections are fetched on a new thread, delivered on the
            // main thread and stored in CollectionsHelper. The sheet copies that list each time it
            // opens, so it uses whatever has arrived by then.
            if (SessionManager.getInstance().currentUser != null) {
                Observable userCollections = UsersApiClient.getInstance()
                        .getCollections(SessionManager.getInstance().currentUser.getId())
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

                userCollections.subscribe(new Subscriber<Response<List<Collection>>>() {
                    @Override
                    public void onCompleted() {
                        Log.e("Leave Order", "on Complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("Leave Order", "Failed to get order");

                        // The error toast needs a live activity, so it is skipped once the
                        // fragment has been detached.
                        if (isAdded())
                            ErrorToaster.getInstance().showError(getActivity(), e);
                    }

                    @Override
                    public void onNext(Response<List<Collection>> collectionResponse) {

                        Log.e("Leave Order", "in OnNext");

                        CollectionsHelper.getInstance().setMyCollections(collectionResponse.body());
                    }
                });
            }
        }

        emptyContainer = (RelativeLayout)rootView.findViewById(R.id.restaurant_list_empty_container);

        // On portrait screens 800 pixels high or less, the empty state removes the rocket image's
        // margins and shrinks the header to 20sp so it fits.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getActivity().getResources().getDisplayMetrics().heightPixels <= 800) {

                ImageView rocketImage = (ImageView) rootView.findViewById(R.id.no_restaurants_rocket);
                RelativeLayout.LayoutParams rocketParams = (RelativeLayout.LayoutParams) rocketImage.getLayoutParams();
                rocketParams.setMargins(0, 0, 0, 0);
                rocketImage.setLayoutParams(rocketParams);

                TextView myText = (TextView) rootView.findViewById(R.id.no_restaurants_header);
                myText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
        }

        Button betaButton = (Button)rootView.findViewById(R.id.no_restaurants_button);
        betaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-state button opens the Intercom message composer.
                Intercom.client().displayMessageComposer();
            }
        });

        locationTextView = (TextView) getActivity().findViewById(R.id.location_textview);

        String addressLabel = application.getLocationLabel();

        // "unknown" stands for a label that has not been set, in which case the TextView keeps its
        // current text.
        if (!addressLabel.equals("unknown")) {
            setEllipsizedLocation(locationTextView, addressLabel);
        }

        locationButton = (LinearLayout) getActivity().findViewById(R.id.location_button);

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent addressSettingIntent = new Intent(getActivity(), LocationSettingsActivity.class);
                startActivity(addressSettingIntent);
            }
        });

        restaurantList = (ScrollLockRecyclerView) rootView.findViewById(R.id.fragment_restaurant_list_lstvRestaurantList);
        restaurantList.setLayoutManager(new LinearLayoutManager(getActivity()));

        double latitude = application.getLatitude();
        double longitude = application.getLongitude();

        // Campaigns are requested only when both stored coordinates are real values rather than
        // the -Double.MAX_VALUE marker. The service takes longitude before latitude. The result
        // replaces the stored campaigns and rebuilds the adapter's chains from
        // WTRRestaurant.getChains(true).
        if (Double.compare(latitude, -Double.MAX_VALUE) != 0 && Double.compare(longitude, -Double.MAX_VALUE) != 0) {
            Observable getCampaigns = DonationsManager.getInstance().getCampaigns(10, longitude, latitude)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

            getCampaigns.subscribe(new Subscriber<Response>() {
                @Override
                public void onCompleted() {
                    Log.e("Get Campaigns", "on Complete");
                }

                @Override
                public void onError(Throwable e) {
                    ErrorToaster.getInstance().showError(getActivity(), e);
                }

                @Override
                public void onNext(Response campaignsResponse) {

                    Log.e("Get Campaigns", "in OnNext");

                    CampaignHelper.getInstance().setCampaigns((List) campaignsResponse.body());
                    restaurantAdapter.updateChains(WTRRestaurant.getChains(true));
                }
            });
        }

        restaurantList.setAdapter(restaurantAdapter);

        bottomSheet = (LinearLayout) rootView.findViewById(R.id.swipe_n_buy_bottom_sheet);
        // The bottom sheet and the views it shows are looked up after the adapter listeners above
        // are created. Those listeners only touch these views when the user taps, after
        // onCreateView has returned.
        bottomSheetBehavior = (CustomBottomSheetBehavior) BottomSheetBehavior.from(bottomSheet);

        bottomSheetShadow = rootView.findViewById(R.id.bottom_sheet_shadow);
        bottomSheetCover = (FrameLayout) rootView.findViewById(R.id.fragment_restaurant_list_bottom_sheet_cover);

        collectionsRestaurantImage = (ImageView) rootView.findViewById(R.id.collections_restaurant_image);
        collectionsRestaurantName = (TextView) rootView.findViewById(R.id.collections_restaurant_name);
        addCollectionRestaurantImage = (ImageView) rootView.findViewById(R.id.add_collection_restaurant_image);
        addCollectionRestaurantName = (TextView) rootView.findViewById(R.id.add_collection_restaurant_name);

        collectionsList = (RecyclerView) rootView.findViewById(R.id.bottom_sheet_collections_list);
        collectionsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        collectionsLayout = (ConstraintLayout) rootView.findViewById(R.id.bottom_sheet_collections_layout);

        addCollectionLayout = (ConstraintLayout) rootView.findViewById(R.id.bottom_sheet_add_collection_layout);

        addCollectionBackButton = (ImageView) rootView.findViewById(R.id.add_collection_back_button);

        addCollectionNameEdit = (EditText) rootView.findViewById(R.id.add_collection_name);
        addCollectionCountText = (TextView) rootView.findViewById(R.id.add_collection_text_count);
        addCollectionPublicCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.add_collection_make_collection_public);

        addCollectionSaveButton = (Button) rootView.findViewById(R.id.add_collection_save);

        // The Save button starts disabled and muted unless the name field already has text. The
        // TextWatcher below keeps it in step as the user types.
        if (hasCollectionName()) {
            addCollectionSaveButton.setEnabled(true);
            addCollectionSaveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        } else {
            addCollectionSaveButton.setEnabled(false);
            addCollectionSaveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_green_text));
        }

        addCollectionSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save sends a create request built from the typed title and the selected
                // restaurant's cover. isPublic is the opposite of the checkbox, so the collection
                // is marked public when the box is unchecked.
                loadingContainer.setVisibility(View.VISIBLE);

                CollectionInfo newCollectionInfo = new CollectionInfo();
                newCollectionInfo.setTitle(addCollectionNameEdit.getText().toString());
                newCollectionInfo.setIsPublic(!addCollectionPublicCheckBox.isChecked());
                newCollectionInfo.setCoverPhoto(selectedRestaurant.coverUrl);

                Observable collectionsCreate = RestaurantsService.getInstance()
                        .createCollection(newCollectionInfo)
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

                collectionsCreate.subscribe(new Subscriber<Response<CollectionInfo>>() {
                    @Override
                    public void onCompleted() {
                        Log.e("Leave Order", "on Complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("Leave Order", "Failed to get order");

                        if (isAdded())
                            ErrorToaster.getInstance().showError(getActivity(), e);
                        loadingContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Response<CollectionInfo> collectionResponse) {

                        Log.e("Leave Order", "in OnNext");

                        // The created collection is wrapped in a Collection and inserted at index
                        // 1 of the shared list, which needs that list to already hold at least one
                        // entry. The restaurant is then added to it with isNewCollection set, so
                        // the banner shows the new collection wording.
                        Collection newCollection = new Collection();
                        newCollection.setCollectionInfo(collectionResponse.body());

                        CollectionsHelper.getInstance().getMyCollections().add(1, newCollection);

                        AnalyticsSDKHelper.getInstance(getActivity()).logCollectionCreated();

                        addRestaurantToCollection(collectionResponse.body().getId(), selectedRestaurant, true);
                    }
                });
            }
        });

        addCollectionNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Shows the current length of the name in the count text, using the string
                // resource as a format with one string argument.
                addCollectionCountText.setText(String.format(getActivity().getResources()
                        .getString(R.string.restaurant_list_collections_new_text_count), Integer.toString(editable.length())));

                if (hasCollectionName()) {
                    addCollectionSaveButton.setEnabled(true);
                    addCollectionSaveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                } else {
                    addCollectionSaveButton.setEnabled(false);
                    addCollectionSaveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_green_text));
                }
            }
        });

        // A tap on the dimmed area behind the sheet collapses it, and the state callback then
        // resets the sheet.
        bottomSheetCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // A click listener makes the sheet clickable, so taps on its empty areas are used up there
        // and do not fall through to the cover, which would collapse the sheet.
        bottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // On collapse or hide, the sheet goes back to the collection list, the shadow and cover
        // are hidden, the cover's alpha is reset to 0 and the keyboard is closed. On expand, the
        // cover is shown fully opaque.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public final void onStateChanged(View sheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetShadow.setVisibility(View.GONE);
                    bottomSheetCover.setVisibility(View.GONE);

                    collectionsLayout.setVisibility(View.VISIBLE);
                    addCollectionLayout.setVisibility(View.GONE);

                    AdditiveAnimator.animate(bottomSheetCover).setDuration(0L).alpha(0.0F).start();

                    bottomSheetCover.setVisibility(View.GONE);

                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    AdditiveAnimator.animate(bottomSheetCover).setDuration(0L).alpha(1.0F).start();

                    bottomSheetCover.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void onSlide(View sheet, float slideOffset) {
                // The cover's alpha follows the sheet's slide offset, from 0 when collapsed to 1
                // when expanded, so a sheet dragged halfway dims the screen at 0.5.
                AdditiveAnimator.animate(bottomSheetCover).setDuration(0L).alpha(slideOffset).start();
            }
        });

        // Leaves the new collection form for the collection list without closing the sheet, and
        // hides the keyboard if any view still has focus.
        addCollectionBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectionsLayout.setVisibility(View.VISIBLE);
                addCollectionLayout.setVisibility(View.GONE);

                View focusedView = getActivity().getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
        });

        // onDown must return true, otherwise the detector gets no later events of the gesture and
        // neither taps nor flings are recognised.
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {

                favoritesLayout.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                // startActivities builds a back stack in which the last intent ends up on top.
                // With a selected collection, the stack is list, then profile, then collection,
                // and Back walks from the collection to the profile and then to the list.
                // CLEAR_TOP on the list intent reuses the existing list screen.
                Intent intent = new Intent(getActivity(), RestaurantListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if (selectedCollectionId != null && !selectedCollectionId.equals("")) {
                    Intent[] parentIntents = new Intent[3];

                    Bundle data = new Bundle();
                    data.putString("com.alvero.fragments.collection_fragment_collectionid", selectedCollectionId);

                    Intent collectionIntent = new Intent(getActivity(), CollectionActivity.class);
                    collectionIntent.putExtras(data);

                    parentIntents[2] = collectionIntent;

                    Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                    parentIntents[1] = profileIntent;

                    parentIntents[0] = intent;

                    getActivity().startActivities(parentIntents);
                } else {
                    Intent[] parentIntents = new Intent[2];

                    Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                    parentIntents[1] = profileIntent;

                    parentIntents[0] = intent;

                    getActivity().startActivities(parentIntents);
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

                Log.e("on Scroll", "on Scroll");

                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

                Log.e("onFling", "onFling");

                // Screen y grows downward, so a start point lower than the end point means an
                // upward fling, which shrinks the banner to height 0 over 50ms.
                if (motionEvent.getY() > motionEvent1.getY()) {
                    AdditiveAnimator.animate(favoritesLayout).setDuration(50L).height(0).start();
                }

                return true;
            }
        });

        // The banner's touches all go to the gesture detector, and its return value decides
        // whether the touch is used up.
        favoritesLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        WTROrderedItemsStore orderedItemsStore = WTROrderedItemsStore.getInstance(getActivity());

        // A non-empty local cart means an order clash to resolve. The dialog wording depends on
        // whether the cart's restaurant id matches the stored order's restaurant id, so both
        // restaurants must be present in the store here.
        int localItemCount = orderedItemsStore.getLocalItems().size();

        if (localItemCount > 0) {

            if (!conflictShown) {
                conflictShown = true;

                if (orderedItemsStore.getLocalRestaurant().id != orderedItemsStore.getOrderedRestaurant().id) {
                    showOrderConflictDialog("You have an existing order with a different restaurant. Would you like to keep your existing order?");
                } else {
                    showOrderConflictDialog("You have an existing order with the same restaurant. Would you like to keep your existing order?");
                }
            }
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_main_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            // The search action opens SearchActivity; other items go to the superclass.
            case R.id.action_search:
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(searchIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Receives the outcome of a cancellation. On completion, the order store is hard reset while
     * the fragment is attached. On both completion and error it subscribes a fresh instance to
     * renewCancelResponses, so the next cancellation from the conflict dialog still has a
     * listener, and it hides the spinner.
     */
    final class OrderDeletionSubscriber extends Subscriber {

        @Override
        public void onCompleted() {
            Log.e("Delete Order", "in onCompleted");

            if (isAdded()) {
                WTROrderedItemsStore orderedItemsStore = WTROrderedItemsStore.getInstance(getActivity());
                orderedItemsStore.hardResetData();
            }

            // The finished Subscription is dropped and replaced, so the field always holds the
            // live one that unsubscribeFromNetworkRequests cancels.
            subscription.unsubscribe();
            subscription = orderRepository
                            .renewCancelResponses()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new OrderDeletionSubscriber());

            loadingContainer.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable e) {
            subscription.unsubscribe();
            subscription = orderRepository
                            .renewCancelResponses()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new OrderDeletionSubscriber());

            loadingContainer.setVisibility(View.GONE);

            if (isAdded())
                ErrorToaster.getInstance().showError(getActivity(), e);
        }

        @Override
        public void onNext(Object response) {

            Log.e("Delete Order", "in OnNext");
        }
    }

    @Override
    protected void subscribeForNetworkRequests() {

        // Starts the first listener on the repository's cancel stream. Later listeners come from
        // renewCancelResponses inside OrderDeletionSubscriber.
        Observable cancelRequest = orderRepository
                .cancelResponses
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        subscription = cancelRequest.subscribe(new OrderDeletionSubscriber());
    }

    @Override
    protected void unsubscribeFromNetworkRequests() {
        // The field is null until subscribeForNetworkRequests has run at least once.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // @Subscribe methods receive events only between onStart and onStop, matching the
        // unregister call in onStop.
        EventBus.getDefault().register(this);

        // Check if list is loaded. If not, try to load it
        if (!listReady)
            this.checkVersionThenLoad();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Location broadcasts are received only while the fragment is resumed.
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"));
            receiverRegistered = true;
        }

        // Check if list is loaded. If not, try to load it
        if (!listReady)
            this.checkVersionThenLoad();

        if (listReady) {
            // Refresh the restaurant list
            this.refreshRestaurantList();
        }

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Both branches return false, so every key, Back included, goes on to the normal handling.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                else {
                    return false; // pass on to be processed as normal
                }
            }
        });
    }

    @Override
    public void onPause() {

        // Balances the registration in onResume; the flag lets the next onResume register again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationReceiver);
        receiverRegistered = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() { super.onDestroy(); }

    /**
     * Follows the same rule as onResume: run the version check until the list is ready, then
     * refresh. The move threshold in refreshRestaurantList stops small location changes from
     * refetching.
     */
    @Subscribe
    public void onLocationBroadcastEvent(LocationBroadcastEvent event) {

        // Check if list is loaded. If not, try to load it
        if (!listReady)
            this.checkVersionThenLoad();

        if (listReady) {
            // Refresh the restaurant list
            this.refreshRestaurantList();
        }
    }

    /**
     * Does nothing while a fetch is running. With no stored location it only hides the spinner. A
     * new geocode and fetch start only when latitude or longitude has moved at least 0.01 from the
     * last successful fetch: for example, 40.000 to 40.005 is skipped, while 40.000 to 40.012
     * fetches.
     */
    private void refreshRestaurantList() {

        Log.d("refreshRestaurantList", "CALLED");

        // Refresh the restaurant list
        if (!requestInFlight) {
            final double latitude = application.getLatitude();
            final double longitude = application.getLongitude();

            final double searchDistance = WTRApplication.SEARCH_DISTANCE;

            // Only fetch again once the location moved by at least this many degrees
            double latLimit = 0.01;

            double latDelta = Math.abs(lastLatitude - latitude);
            double lonDelta = Math.abs(lastLongitude - longitude);

            if ((Double.compare(latitude, -Double.MAX_VALUE) == 0) || (Double.compare(longitude, -Double.MAX_VALUE) == 0)) {
                loadingContainer.setVisibility(View.INVISIBLE);
            } else if ((latDelta >= latLimit) || (lonDelta >= latLimit)) {

                loadingContainer.setVisibility(View.VISIBLE);

                // Fetch address from location

                Intent addressIntent = new Intent(getActivity(), GeocodeAddressIntentService.class);
                addressIntent.putExtra("com.alvero.RECEIVER", addressResultReceiver);
                addressIntent.putExtra("com.alvero.LOCATION_LATITUDE_DATA_EXTRA", latitude);
                addressIntent.putExtra("com.alvero.LOCATION_LONGITUDE_DATA_EXTRA", longitude);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(getActivity(), addressIntent);
                } else {
                    getActivity().startService(addressIntent);
                }

                // Set before the fetch starts, so a refresh from onResume or the event bus that
                // runs before a callback returns is ignored.
                requestInFlight = true;

                // The callback does not read the result map; it reads the stored chains through
                // WTRRestaurant's static accessors.
                WTRAPIv2Service.instance.fetchNearbyRestaurants(latitude, longitude, searchDistance, new CompletionHandler() {
                    @Override
                    public void apiRequestCompleted(int statusCode, Map<Class<?>, Object> result) {

                        loadingContainer.setVisibility(View.INVISIBLE);
                        requestInFlight = false;
                        failedAttempts = 0;

                        // The last fetch position is updated only on success, so after a failure
                        // the same location still passes the move threshold and can be tried
                        // again.
                        lastLatitude = latitude;
                        lastLongitude = longitude;

                        // At least one chain fills the list and hides the empty view. None clears
                        // the adapter cache and shows the empty view. In both cases the address
                        // label is refreshed from the application.
                        if (WTRRestaurant.getChainsDefault().size() > 0) {

                            // Populate the list with results

                            restaurantAdapter.updateChains(WTRRestaurant.getChains(true));

                            loadingContainer.setVisibility(View.INVISIBLE);
                            emptyContainer.setVisibility(View.GONE);

                            restaurantList.setVisibility(View.VISIBLE);

                            String addressLabel = application.getLocationLabel();

                            if (!addressLabel.equals("unknown")) {
                                setEllipsizedLocation(locationTextView, addressLabel);
                            }

                        } else {

                            // NO RESULTS

                            restaurantAdapter.clearRestaurantCache();

                            emptyContainer.setVisibility(View.VISIBLE);

                            restaurantList.setVisibility(View.GONE);

                            String addressLabel = application.getLocationLabel();

                            if (!addressLabel.equals("unknown")) {
                                setEllipsizedLocation(locationTextView, addressLabel);
                            }
                        }

                        // The initial loading screen is hidden only while the fragment still has
                        // an activity.
                        if (getActivity() != null) {
                            initialLoadLayout.setVisibility(View.GONE);
                        }
                    }

                    // A failure retries at once, up to a point: the count goes 1, 2 and 3 with a
                    // toast and a retry each time, and the fourth failure in a row shows an error
                    // view instead. Because the count is reset only by success, a fifth failure
                    // after that goes straight to the error view.
                    @Override
                    public void apiRequestFailed(int statusCode, String errorMessage) {

                        Log.e("RestList", "GetFailed");

                        requestInFlight = false;
                        failedAttempts++;

                        String addressLabel = application.getLocationLabel();

                        if (!addressLabel.equals("unknown")) {
                            setEllipsizedLocation(locationTextView, addressLabel);
                        }

                        if (failedAttempts < 4) {
                            if (isAdded()) {
                                Toast.makeText(getActivity(),
                                        "There was an error getting the restaurants in your area. Trying again.",
                                        Toast.LENGTH_LONG).show();
                                refreshRestaurantList();
                            }
                        } else {
                            restaurantAdapter.clearRestaurantCache();

                            loadingContainer.setVisibility(View.GONE);

                            // Only an error message containing "Unable to reach server" shows the
                            // network error view; any other message shows the server error view.
                            if (errorMessage.contains("Unable to reach server")) {
                                networkErrorLayout.setVisibility(View.VISIBLE);
                            } else {
                                serverErrorLayout.setVisibility(View.VISIBLE);
                            }

                            restaurantList.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                loadingContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Compares SessionManager's version data with this build. An optional update offered and not
     * skipped shows the dismissible dialog and marks the list ready. A minimum above this build
     * shows the blocking dialog, and the list never loads. Any other loaded minimum loads now. A
     * minimum of -1, meaning not loaded yet, or a missing activity, retries after 1000ms.
     */
    private void checkVersionThenLoad() {

        SessionManager manager = SessionManager.getInstance();

        // 3904 is this build's version
        if (checkUpdatesPending) {
            if (getActivity() != null) {
                SharedPreferences skipMessage = getActivity().getSharedPreferences("alvero_SkipMessage", Context.MODE_PRIVATE);

                // For example, a minimum of 3900 and a latest of 3910 offers the update. A minimum
                // of exactly 3904 fails both of the first two tests and, since it is not -1, loads
                // the list.
                if (manager.minimumVersion < 3904 && manager.version > 3904 && !skipMessage.getBoolean("skipMessage", false)) {
                    showUpdateAvailableDialog();
                    checkUpdatesPending = false;

                    listReady = true;
                } else if (manager.minimumVersion > 3904) {
                    showUpdateRequiredDialog();
                    checkUpdatesPending = false;
                } else if (manager.minimumVersion != -1) {

                    initialLoadLayout.setVisibility(View.GONE);

                    listReady = true;

                    this.refreshRestaurantList();
                } else {
                    // Version info not loaded yet, try again later
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkVersionThenLoad();
                        }
                    }, 1000);
                }
            } else {
                // Without an activity, the delayed retry runs again only if the fragment has been
                // attached by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded())
                            checkVersionThenLoad();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Not cancelable and with only an UPDATE button, so the user cannot dismiss it through the
     * dialog itself. UPDATE opens the store's market link and falls back to the web store page
     * when no app handles that scheme.
     */
    private void showUpdateRequiredDialog() {

        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_app_update_required, null);

            builder.setCancelable(false);
            builder.setView(dialogView);

            builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialogView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                    final String appPackageName = getActivity().getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });

            AlertDialog dialog = builder.create();

            dialog.show();

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bt_blue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bt_blue));
        }
    }

    /**
     * Unlike the required update dialog, this one can be cancelled and has a CANCEL button that
     * only gives haptic feedback and lets the dialog close.
     */
    private void showUpdateAvailableDialog() {

        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_app_update_available, null);

            builder.setView(dialogView);

            builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialogView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                    final String appPackageName = getActivity().getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialogView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    // Remove the dialog and continue
                }
            });

            // The dialog is created before the skip handler is attached, because that handler
            // cancels this same instance.
            AlertDialog dialog = builder.create();

            TextView skipdialogBtn = (TextView) dialogView.findViewById(R.id.dont_remind_me_again_text);

            // "Don't remind me" stores skipMessage as true in the same preferences file that
            // checkVersionThenLoad reads, so the optional update is not offered again. apply
            // writes the value in the background.
            skipdialogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    skipdialogBtn.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                    SharedPreferences skipMessage = getActivity().getSharedPreferences("alvero_SkipMessage", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = skipMessage.edit();
                    editor.putBoolean("skipMessage", true);
                    editor.apply();

                    dialog.cancel();
                }
            });

            dialog.show();

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bt_blue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bt_blue));
        }
    }

    /**
     * A null handler means results are delivered on whatever thread sends them, not on the main
     * thread, which is why view updates are posted with runOnUiThread. Result code 0 with a
     * non-null address is the only case handled.
     */
    class AddressResultReceiver extends ResultReceiver {
        private AddressResultReceiver() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            if (resultCode == 0) {
                final Address address = resultData.getParcelable("com.alvero.RESULT_ADDRESS");

                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (address != null) {
                                AddressFormatter addrFormatter = new AddressFormatter();

                                String formattedAddress = addrFormatter.formatAddress(address);

                                // The label and zipcode are updated only in GPS mode, so an
                                // address the user chose by hand is not replaced by a geocoded
                                // one.
                                if (application.isUsingGPS()) {
                                    application.setLocationLabel(formattedAddress);
                                    application.setZipcode(address.getPostalCode());

                                    setEllipsizedLocation(locationTextView, formattedAddress);
                                }
                            }
                        }
                    });
                } else {
                    // When detached, the application's label and zipcode are still updated so the
                    // next view shows them, but no view is touched.
                    if (address != null) {
                        AddressFormatter addrFormatter = new AddressFormatter();

                        String formattedAddress = addrFormatter.formatAddress(address);

                        if (application.isUsingGPS()) {
                            application.setLocationLabel(formattedAddress);
                            application.setZipcode(address.getPostalCode());
                        }
                    }
                }
            }
        }
    }

    /**
     * Fits an address into one line of the TextView. Nothing happens when the new address contains
     * the current text with its dots removed, so a label that was already shortened is not
     * shortened again. Otherwise the full address is set, and a posted runnable drops words from
     * the end once the TextView has been laid out.
     */
    private void setEllipsizedLocation(TextView target, String address) {

        final TextView myTarget = target;
        final String[] words = address.split(" ");

        String previousAddress = myTarget.getText().toString();
        previousAddress = previousAddress.replace(".", "");

        if (!address.contains(previousAddress)) {

            myTarget.setText(address);

            myTarget.post(new Runnable() {
                @Override
                public void run() {

                    int numLines = myTarget.getLineCount();

                    // Example with the four words w1, w2, w3, and w4. Step 1 shows "w1 w2 w3..."
                    // with commas removed. Step 2 shows "w1 w2...". At step 3 no word would remain
                    // before the kept one, so the method returns and "w1 w2..." stays even if it
                    // still wraps.
                    if (numLines >= 2) {

                        int index = 0;

                        // Drop trailing words until the label fits on one line
                        while (numLines >= 2) {

                            index++;

                            String displayString = "";

                            for (int x = 0; x < (words.length - index - 1); x++)
                                displayString = displayString + words[x] + " ";

                            // When no word is left before the one that would be kept, the label
                            // keeps its current text and the loop ends.
                            if ((words.length - index - 1) <= 0) {

                                return;

                            } else {

                                displayString = displayString + words[words.length - index - 1];

                                if (displayString.contains(",")) {
                                    displayString = displayString.replace(",", "");
                                }

                                displayString = displayString + "...";

                                myTarget.setText(displayString);
                                myTarget.buildLayer();
                                myTarget.buildDrawingCache();
                            }

                            numLines = myTarget.getLineCount();
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses the platform AlertDialog and cannot be cancelled, so the user has to choose. Delete
     * sends a cancellation for the stored order id through orderRepository, and
     * OrderDeletionSubscriber handles the result. Keep clears only the local cart's restaurant and
     * items, leaving the stored order as it is.
     */
    private void showOrderConflictDialog(String message) {

        if (isAdded()) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setTitle("Existing Order Conflict");
            builder.setMessage(message).setCancelable(false)
                    .setPositiveButton("Delete Existing Order", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            NewCancellation cancellation = new NewCancellation();
                            cancellation.setReason("Order had unavailable items.");

                            orderRepository.cancelOrderUpdate(
                                    WTROrderedItemsStore.getInstance(getActivity()).getOrderId(),
                                    cancellation
                            );
                        }
                    })
                    .setNegativeButton("Keep Existing Order", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            WTROrderedItemsStore.getInstance(getActivity()).setLocalRestaurant(null);
                            WTROrderedItemsStore.getInstance(getActivity()).setLocalItems(new ArrayList<>());
                        }
                    });
            android.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Gives the same single conflict prompt as onCreateView when a login clash event arrives. It
     * runs only while registered, between onStart and onStop, and only while the fragment is
     * attached.
     */
    @Subscribe
    public void onLoginConflict(LogInConflictEvent success) {

        if (isAdded()) {

            WTROrderedItemsStore orderedItemsStore = WTROrderedItemsStore.getInstance(getActivity());

            if (!conflictShown) {
                conflictShown = true;
                if (orderedItemsStore.getLocalRestaurant().id != orderedItemsStore.getOrderedRestaurant().id) {
                    showOrderConflictDialog("You have an existing order with a different restaurant. Would you like to keep your existing order?");
                } else {
                    showOrderConflictDialog("You have an existing order with the same restaurant. Would you like to keep your existing order?");
                }
            }
        }
    }

    /**
     * Sends a digest for the restaurant, with a location built from its longitude and latitude as
     * floats. A float holds about seven significant digits, so 40.7128123 is stored as about
     * 40.71281. The sheet opening should have set selectedPosition before this call completes.
     */
    private void addRestaurantToCollection(String collectionId, WTRRestaurant myCafe, boolean isNewCollection) {

        RestaurantDigest restaurantDigest = CollectionsHelper.getInstance().buildRestaurantDigest(
                CollectionsHelper.getInstance().buildLocation(
                        (float) myCafe.longitude,
                        (float) myCafe.latitude
                ),
                myCafe
        );

        Observable collectionsCreate = RestaurantsService.getInstance()
                .addRestaurantToCollection(collectionId, restaurantDigest)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

        collectionsCreate.subscribe(new Subscriber<Response<Collection>>() {
            @Override
            public void onCompleted() {
                Log.e("Leave Order", "on Complete");
            }

            @Override
            public void onError(Throwable e) {
                Log.e("Leave Order", "Failed to get order");

                loadingContainer.setVisibility(View.GONE);

                if (isAdded())
                    ErrorToaster.getInstance().showError(getActivity(), e);
            }

            @Override
            public void onNext(Response<Collection> collectionResponse) {

                Log.e("Leave Order", "in OnNext");

                loadingContainer.setVisibility(View.GONE);

                List<Collection> collections = CollectionsHelper.getInstance().getMyCollections();

                AnalyticsSDKHelper.getInstance(getActivity()).logCollectionRestaurantAdded(Long.toString(myCafe.id));

                // The returned collection replaces the equal entry in the shared list, or is
                // appended if none matches, so later sheet openings see the restaurant inside it.
                if (collections.contains(collectionResponse.body())) {
                    collections.set(collections.indexOf(collectionResponse.body()), collectionResponse.body());
                } else {
                    collections.add(collectionResponse.body());
                }

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                // Looks up the row still bound at the position the sheet was opened from, to play
                // its heart animation.
                RestaurantChainAdapter.RestaurantViewHolder myCafeViewHolder = (RestaurantChainAdapter.RestaurantViewHolder) restaurantList.findViewHolderForAdapterPosition(selectedPosition);

                // Here the heart animation runs when the collection id contains "favorite". The
                // banner wording uses a different test: the title being exactly "My Favorites".
                if (collectionResponse.body().getCollectionInfo().getId().contains("favorite")) {
                    myCafeViewHolder.playHeartAnimation(myCafe);
                }

                // Points the banner tap at the collection just changed.
                selectedCollectionId = collectionResponse.body().getCollectionInfo().getId();

                playFavoriteAnimation(myCafe, true,
                        collectionResponse.body().getCollectionInfo().getTitle().equals("My Favorites"), isNewCollection);
            }
        });
    }

    /**
     * Removes the restaurant from the collection on the server by the string form of its id. Only
     * the local copy of that collection's digests is then updated.
     */
    private void removeRestaurantFromCollection(String collectionId, WTRRestaurant myCafe) {

        Observable collectionsRemove = RestaurantsService.getInstance()
                .removeRestaurantFromCollection(collectionId, Long.toString(myCafe.id))
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

        collectionsRemove.subscribe(new Subscriber<Response<Collection>>() {
            @Override
            public void onCompleted() {
                Log.e("Leave Order", "on Complete");
            }

            @Override
            public void onError(Throwable e) {
                Log.e("Leave Order", "Failed to get order");

                loadingContainer.setVisibility(View.GONE);

                if (isAdded())
                    ErrorToaster.getInstance().showError(getActivity(), e);
            }

            @Override
            public void onNext(Response<Collection> collectionResponse) {

                Log.e("Leave Order", "in OnNext");

                loadingContainer.setVisibility(View.GONE);

                List<Collection> collections = CollectionsHelper.getInstance().getMyCollections();

                Collection collectionToRemove = collectionResponse.body();

                AnalyticsSDKHelper.getInstance(getActivity()).logCollectionRestaurantRemoved(Long.toString(myCafe.id));

                if (collections.contains(collectionToRemove)) {
                    List<RestaurantDigest> restaurantDigests = collections.get(collections.indexOf(collectionToRemove)).getRestaurantDigests();

                    // The digest to remove carries only the restaurant id, so the contains and
                    // remove calls find the stored digest through RestaurantDigest's equals.
                    RestaurantDigest restaurantDigestToRemove = new RestaurantDigest();
                    restaurantDigestToRemove.setRestaurantId(Long.toString(myCafe.id));

                    if (restaurantDigests.contains(restaurantDigestToRemove)) {
                        restaurantDigests.remove(restaurantDigestToRemove);
                    }
                }

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                RestaurantChainAdapter.RestaurantViewHolder myCafeViewHolder = (RestaurantChainAdapter.RestaurantViewHolder) restaurantList.findViewHolderForAdapterPosition(selectedPosition);

                // In this method, both the heart animation and the banner wording depend on the
                // title equalling "My Favorites".
                if (collectionResponse.body().getCollectionInfo().getTitle().equals("My Favorites")) {
                    myCafeViewHolder.playHeartAnimation(myCafe);
                }

                selectedCollectionId = collectionResponse.body().getCollectionInfo().getId();

                playFavoriteAnimation(myCafe, false,
                        collectionResponse.body().getCollectionInfo().getTitle().equals("My Favorites"), false);
            }
        });
    }

    /**
     * Favorite animations: slides the banner telling that the restaurant was added to
     * or removed from a collection in and out again.
     */
    private void playFavoriteAnimation(WTRRestaurant myCafe, boolean added, boolean isFavorites, boolean isNewCollection) {

        // The banner is 60dp high, converted with the screen density: at density 2.0 it animates
        // to 120 pixels.
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

        float density  = metrics.density;

        // Nothing is shown for a null restaurant. Otherwise the location button is disabled,
        // running banner animations are cancelled, and the height is snapped to 0 so a new message
        // restarts from closed. For the wording, a new collection takes precedence over favorites,
        // and favorites over a plain collection.
        if (myCafe != null) {
            locationButton.setEnabled(false);
            AdditiveAnimator.cancelAnimations(favoritesLayout);
            AdditiveAnimator.animate(favoritesLayout)
                    .setDuration(0L).height(0).start();
            if (added) {
                if (isNewCollection) {
                    addToCollectionText.setText(R.string.restaurant_list_collections_drop_down_new_collection);
                } else if (isFavorites) {
                    addToCollectionText.setText(R.string.restaurant_list_collections_drop_down_favorites);
                } else {
                    addToCollectionText.setText(R.string.restaurant_list_collections_drop_down_collection);
                }
                addToFavoritesLayout.setVisibility(View.VISIBLE);
                removeFromFavoritesLayout.setVisibility(View.GONE);
            } else {
                if (isNewCollection) {
                    removedFromCollectionText.setText(R.string.restaurant_list_collections_drop_down_new_collection);
                } else if (isFavorites) {
                    removedFromCollectionText.setText(R.string.restaurant_list_collections_drop_down_favorites);
                } else {
                    removedFromCollectionText.setText(R.string.restaurant_list_collections_drop_down_collection);
                }
                addToFavoritesLayout.setVisibility(View.GONE);
                removeFromFavoritesLayout.setVisibility(View.VISIBLE);
            }

            // With a cover URL, the banner opens only after the image loads or fails, at 640px
            // high and shrinking only. The return keeps the no-image path below from running a
            // second animation.
            if(myCafe.coverUrl != null && !myCafe.coverUrl.equals("")) {
                Picasso.with(getActivity())
                    .load(myCafe.coverUrl)
                    .resize(0, 640)
                    .onlyScaleDown()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(favoriteRestaurantImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                            favoriteRestaurantImage.setVisibility(View.VISIBLE);

                            // The banner opens over 400ms. A second animation waits 3000ms, then
                            // closes it over 400ms and re-enables the location button when it
                            // ends, whether or not it was cancelled.
                            AdditiveAnimator.animate(favoritesLayout).setDuration(400L).height((int)(60.0F * density)).start();
                            AdditiveAnimator.animate(favoritesLayout).setDuration(400L).height(0).setStartDelay(3000L)
                                    .addEndAction(new AnimationEndListener() {
                                        @Override
                                        public void onAnimationEnd(boolean wasCancelled) {

                                            // Finish animations

                                            locationButton.setEnabled(true);
                                        }
                                    }).start();
                        }

                        @Override
                        public void onError() {
                            favoriteRestaurantImage.setVisibility(View.GONE);

                            AdditiveAnimator.animate(favoritesLayout).setDuration(400L).height((int)(60.0F * density)).start();
                            AdditiveAnimator.animate(favoritesLayout).setDuration(400L).height(0).setStartDelay(3000L)
                                    .addEndAction(new AnimationEndListener() {
                                        @Override
                                        public void onAnimationEnd(boolean wasCancelled) {

                                            // Finish animations

                                            locationButton.setEnabled(true);
                                        }
                                    }).start();
                        }
                    });
                return;
            }

            favoriteRestaurantImage.setVisibility(View.GONE);

            AdditiveAnimator.animate(favoritesLayout).setDuration(400L).height((int)(60.0F * density)).start();
            AdditiveAnimator.animate(favoritesLayout).setDuration(400L).height(0).setStartDelay(3000L)
                    .addEndAction(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(boolean wasCancelled) {

                            // Finish animations

                            locationButton.setEnabled(true);
                        }
                    }).start();
        }
    }

    @Override
    public int getLayoutResId() {
        // The same layout that onCreateView inflates.
        return R.layout.fragment_restaurant_list;
    }

    /**
     * Back first closes the new collection form, if the expanded sheet shows it, and hides the
     * keyboard. Otherwise it collapses the expanded sheet. If the sheet is not expanded or not
     * visible, finishAffinity closes this activity and every activity below it in the task with
     * the same affinity.
     */
    @Override
    public final void handleBack() {

        if (bottomSheet.getVisibility() == View.VISIBLE) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                if (addCollectionLayout.getVisibility() == View.VISIBLE) {
                    collectionsLayout.setVisibility(View.VISIBLE);
                    addCollectionLayout.setVisibility(View.GONE);

                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            } else {
                getActivity().finishAffinity();
            }
        } else {
            getActivity().finishAffinity();
        }
    }

    /**
     * Any character counts, spaces included, so a name of a single space enables Save.
     */
    boolean hasCollectionName() {
        return addCollectionNameEdit.getText().length() > 0;
    }
}
