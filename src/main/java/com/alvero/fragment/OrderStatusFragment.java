/*
 * Shows one order taken from SelectedRecentOrder. onCreateView fills the restaurant, price, item,
 * payment and address views and wires the help, reorder, receipt and rating buttons. onStart then
 * fetches the restaurant, the menu and each item's options one after another, so that a reorder
 * can rebuild the items from the local menu database. For an active order, onResume measures the
 * collapsible layouts, builds the color animators and attaches a Firebase listener; each snapshot
 * moves currentStage from -1 through 3, and delayed runnables handle late deliveries and pickup
 * times. onStop ends the animators, unschedules the runnables and detaches every listener.
 */
package com.alvero.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.activity.CampaignActivity;
import com.alvero.activity.MenuActivity;
import com.alvero.activity.ProfileActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.adapter.OrderedItemsRecyclerAdapter;
import com.alvero.auth.OrderManager;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.CampaignHelper;
import com.alvero.model.RecentOrder;
import com.alvero.model.SelectedRecentOrder;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTRFirebaseManager;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.WTROrderedOptionItem;
import com.alvero.model.WtrOrderMethod;
import com.alvero.model.donationmodels.Campaign;
import com.alvero.model.donationmodels.Cta;
import com.alvero.model.donationmodels.Promotion;
import com.alvero.model.orderfirebasemodels.FirebaseCarryout;
import com.alvero.model.orderfirebasemodels.FirebaseDelivery;
import com.alvero.model.orderfirebasemodels.FirebaseMemberOrder;
import com.alvero.model.orderfirebasemodels.FirebaseOrderItem;
import com.alvero.model.orderfirebasemodels.FirebaseOrderStatus;
import com.alvero.model.ordermodels.CreditCard;
import com.alvero.model.ordermodels.Financials;
import com.alvero.model.ordermodels.MemberOrder;
import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.ordermodels.OrderItem;
import com.alvero.model.ordermodels.OrderItemModifierItem;
import com.alvero.model.ordermodels.OrderItemSubmodifierItem;
import com.alvero.model.ordermodels.ReceiptUser;
import com.alvero.model.ordermodels.SendReceiptSubmission;
import com.alvero.model.usermodels.User;
import com.alvero.service.CompletionHandler;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpResponseException;
import com.alvero.utility.NtpClock;
import com.alvero.waitrmenumodel.WTRMenu;
import com.alvero.waitrmenumodel.WTRMenuGroup;
import com.alvero.waitrmenumodel.WTRMenuItemDao;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTROption;
import com.alvero.waitrmenumodel.WTROptionDao;
import com.alvero.waitrmenumodel.WTROptionItem;
import com.alvero.waitrmenumodel.WTROptionItemDao;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantDao;

import de.greenrobot.dao.query.QueryBuilder;

import io.intercom.android.sdk.Intercom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.collections4.CollectionUtils;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public final class OrderStatusFragment extends BaseFragment2 {

    /**
     * Height the campaign banner slides open to. showCampaignBanner multiplies it by the screen
     * density, so on a 2.0 density screen the banner opens to 280 pixels.
     */
    private static final int CAMPAIGN_BANNER_HEIGHT = 140; // in DP
    /**
     * Passed to ErrorToaster when no credential is loaded and a session refresh is already
     * pending, so the receipt request fails at once.
     */
    private static final String RECEIPT_DEFAULT_ERROR_MESSAGE = "Uh oh, something went wrong. Please try again. If this happens again, please logout and back in.";

    /**
     * Log tag used by onCreateView, listenForOrderStatus and onOrderStatusChanged.
     */
    private static final String TAG = "OrderStatusFragment";

    /**
     * Duration in milliseconds of one pass of pulseAnimator. With REVERSE repeat mode, a full
     * high-low-high color cycle takes 4000 ms.
     */
    private static final long timeToAnimate = 2000;

    // price format of the sales tax line
    private static final String SALES_TAX_FORMAT_STRING = "$%.2f";

    /**
     * Progress of the option fetch chain for each menu item, kept as the values of
     * itemOptionStates. After each success, loadItemOptions picks the next entry that is still
     * NOT_LOADED.
     */
    enum ItemOptionLoadingState
    {
        ITEM_OPTION_LOADING_STATE_NOT_LOADED,
        ITEM_OPTION_LOADING_STATE_LOADED,
        ITEM_OPTION_LOADING_STATE_LOADING,
        ITEM_OPTION_LOADING_STATE_LOAD_FAILED
    }

    private ScrollView scrollView;
    private LinearLayout scrollContainer;
    private LinearLayout scrollGap;
    private LinearLayout orderedItemsLayout;
    private LinearLayout priceBreakdownLayout;
    private LinearLayout paymentMethodLayout;
    private LinearLayout timeLayout;
    /**
     * Holds the stage icons and labels. It is hidden for inactive orders and whenever a snapshot
     * is empty, unreadable, rejected or a delivery cancellation; the next normal snapshot shows it
     * again.
     */
    LinearLayout activeLayout;
    private LinearLayout discountLayout;
    private LinearLayout deliveryFeeLayout;

    private TextView timeText;
    TextView amPmText;
    private TextView timeLabel;
    private TextView addressLabel;
    private TextView addressText;
    TextView sendingLabel;
    TextView preparingFoodLabel;
    TextView pickUpLabel;
    TextView timeToEatLabel;
    private TextView timeOrderedText;
    TextView statusLabel;
    private TextView subtotalText;
    private TextView salesTaxText;
    private TextView gratuityText;
    private TextView orderTotalLabel;
    private TextView orderTotalText;
    private TextView discountText;
    private TextView deliveryFeeText;
    private TextView cardNumberText;
    private TextView paymentMethodLabel;
    private TextView totalText;
    private TextView refundText;
    private TextView upchargeText;

    //rate layout related views and variables
    private TextView rateMessage;
    private LinearLayout rateLayout;
    private LinearLayout rateYesButton;
    private TextView rateYesText;
    private LinearLayout rateNoButton;
    private TextView rateNoText;
    /**
     * Natural height of rateLayout, measured once in onResume before the layout is hidden.
     * animateRateLayout slides between 0 and this value, so the value is 0 until that first layout
     * pass.
     */
    private int rateLayoutHeight;

    /**
     * Starts hidden. showCampaignBanner reveals it with a height animation once the campaign image
     * has loaded.
     */
    FrameLayout campaignBanner;
    private TextView campaignDescription;
    private Button campaignCtaButton;
    private ImageView campaignImage;

    private ImageView creditCardImage;

    /**
     * Check type of the selected order. Values above CHECK_TYPE_INDIVIDUAL add member name headers
     * in populateOrderedItems; CHECK_TYPE_GROUP_COMBINED together with an owned check makes every
     * member's refunds, upcharges and option prices count.
     */
    private int checkType;
    /**
     * Logged-in user read from SessionManager. Its id picks out the current member's part of the
     * order, and its name and email go into receipts.
     */
    private User user;

    private SessionManager userSessionManager;

    /**
     * Stays null when onCreateView finds no logged-in user or no selected order, which makes
     * onStart and onResume skip all their work.
     */
    RecentOrder recentOrder;

    /**
     * Stage codes: -1 means no snapshot has set a stage since the last onResume; 0 is waiting for
     * acceptance, 1 preparing, 2 on the way or ready for pickup, 3 delivered. A snapshot arriving
     * at -1 jumps straight to its stage, while later snapshots advance by one with label
     * animations.
     */
    int currentStage = -1;

    /**
     * Natural height of timeLayout, captured in onResume for active orders. animateTimeLayout
     * expands to this height or collapses from it.
     */
    int timeLayoutHeight;
    /**
     * Both heights start at -1. Whichever global layout listener runs second then knows the other
     * value is ready and can size scrollGap.
     */
    private int scrollHeight = -1;
    private int containerHeight = -1;

    /**
     * Scheduled ready time text from the latest snapshot that carried ready_by. It is never
     * cleared once set, and while the order waits for acceptance it takes precedence over the
     * order's own future delivery date string.
     */
    String formattedReadyBy;

    /**
     * Driver's first name, taken from the picked-up snapshot. When it is null, the on-the-way
     * texts fall back to a generic driver wording.
     */
    String driverName;

    /**
     * Handler created on the main thread in onCreateView. pickupRunnable is posted on it for the
     * carryout ready time and removed in onStop.
     */
    Handler pickupHandler;

    Runnable pickupRunnable;

    /**
     * Handler created in onCreateView. deliveryRunnable is posted on it for the estimated delivery
     * time and removed in onStop.
     */
    Handler deliveryHandler;

    ImageView sendOrderImage;
    ImageView preparingFoodImage;
    ImageView deliveryImage;
    ImageView pickUpImage;
    ImageView timeToEatImage;

    /**
     * Submits reordered items to an order that already exists on the server. Its submitResponses
     * observable is what AddItemsSubscriber listens to.
     */
    private OrderManager orderItemsRepository;
    /**
     * Current subscription to the repository's responses. AddItemsSubscriber replaces it after
     * each completion or error, and unsubscribeFromNetworkRequests cancels it.
     */
    private Subscription subscription;
    Button sendReceiptButton;
    /**
     * Covering progress view. It is shown during reorder and receipt requests and hidden when each
     * one finishes or fails.
     */
    View loadingView;

    Runnable deliveryRunnable;
    /**
     * Firebase reference to this order's status node. listenForOrderStatus sets it, and onStop
     * uses it to detach listeners.
     */
    private DatabaseReference orderStatusRef;
    /**
     * Every value listener attached to orderStatusRef, in the order they were attached, so that
     * onStop can remove them all. Each successful authentication after a resume adds one.
     */
    private List<ValueEventListener> listeners = new ArrayList<> ();

    /**
     * Becomes true once the estimated delivery time has passed. It turns animateTimeLayout into a
     * no-op, stops pulseAnimator from tinting the stage icons and switches the status texts to
     * their late variants.
     */
    boolean deliveryLate;
    /**
     * Keeps each new delivery snapshot from posting deliveryRunnable again. onStop resets it when
     * it removes the handler's callbacks.
     */
    boolean lateRunnableScheduled;

    /**
     * onResume rebuilds these four animators for active orders and onStop ends them. They stay
     * null for inactive orders.
     */
    ValueAnimator pulseAnimator;
    ValueAnimator labelFadeOutAnimator;
    ValueAnimator labelFadeInAnimator;
    ValueAnimator statusColorAnimator;

    /**
     * Local menu rows for the ordered item ids, queried after the menu backbone loads.
     * loadItemOptions searches this list for the next item to fetch.
     */
    private List<WTRMenuItem> menuItems;
    /**
     * Maps menu item id to option fetch state. onCreateView fills it with NOT_LOADED before
     * onStart reads its keys to query the menu. An id that appears twice in an order keeps a
     * single entry.
     */
    private Map<Long, ItemOptionLoadingState> itemOptionStates = new HashMap<Long, ItemOptionLoadingState> ();
    /**
     * Set when the user accepts the unavailable items dialog. Later reorders from this fragment
     * then add the available items without asking again.
     */
    private boolean unavailableConfirmed = false;
    /**
     * menuLoaded, menuLoading and menuLoadFailed track the onStart load chain. Every terminal path
     * of that chain sets all three and then calls handlePendingReorder.
     */
    private boolean menuLoaded = false;
    private boolean menuLoading = false;
    private boolean menuLoadFailed = false;
    /**
     * Set when order-again is tapped while the menu is still loading. handlePendingReorder
     * consumes it once the chain finishes or fails.
     */
    private boolean pendingReorder = false;

    public static OrderStatusFragment newInstance() {
        return new OrderStatusFragment();
    }

    @Override
    public final void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called and the order-sent menu item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_order_status;
    }

    @Override
    public final void onCreateOptionsMenu (Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_order_sent_fragment, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // This menu item returns to the restaurant list. CLEAR_TOP removes the activities above
        // the list if it is already in the stack.
        if (item.getItemId() == R.id.menu_item_order_sent) {
            Intent intent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view, then takes one of three paths: leave for the restaurant list when the
     * session is lost; fill the screen from the selected order; or, with no selected order,
     * restart the restaurant list with the profile's recent orders on top.
     */
    @Override
    public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "In On Create View");
        View fragmentView = inflater.inflate(getLayoutResId(), container, false);

        // Both singletons are cached in fields because populateOrderedItems and the click
        // listeners use them later.
        userSessionManager = SessionManager.getInstance();

        orderItemsRepository = OrderManager.getInstance(getActivity());

        scrollView = (ScrollView) fragmentView.findViewById(R.id.fragment_payment_scrollView);
        scrollContainer = (LinearLayout) fragmentView.findViewById(R.id.fragment_scrollview_container);
        scrollGap = (LinearLayout) fragmentView.findViewById(R.id.scroll_gap);

        timeLayout = (LinearLayout) fragmentView.findViewById(R.id.fragment_order_status_time_layout);
        timeText = (TextView) fragmentView.findViewById(R.id.fragment_order_status_time);
        amPmText = (TextView) fragmentView.findViewById(R.id.fragment_order_status_AM_PM);
        timeLabel = (TextView) fragmentView.findViewById(R.id.fragment_order_status_time_label);
        statusLabel = (TextView) fragmentView.findViewById(R.id.fragment_order_status_label);
        // Kept local because its text or visibility is settled later in this method from the
        // cancellation state.
        TextView cancellationReasonText = (TextView) fragmentView.findViewById(R.id.fragment_order_status_cancellation_reason);

        //get references to views for animating the order status
        sendOrderImage = (ImageView) fragmentView.findViewById(R.id.send_order_imageview);
        preparingFoodImage = (ImageView) fragmentView.findViewById(R.id.preparing_food_imageview);
        deliveryImage = (ImageView) fragmentView.findViewById(R.id.delivery_imageview);
        pickUpImage = (ImageView) fragmentView.findViewById(R.id.pick_up_order_imageview);
        timeToEatImage = (ImageView) fragmentView.findViewById(R.id.time_to_eat_imageview);

        sendingLabel = (TextView) fragmentView.findViewById(R.id.sending_order_label);
        preparingFoodLabel = (TextView) fragmentView.findViewById(R.id.preparing_food_label);
        pickUpLabel = (TextView) fragmentView.findViewById(R.id.pick_up_or_on_the_way_label);
        timeToEatLabel = (TextView) fragmentView.findViewById(R.id.time_to_eat_label);
        //end view animation references

        //views that need to be accessed to make changes to the view based on the order type
        paymentMethodLayout = (LinearLayout) fragmentView.findViewById(R.id.payment_method_layout);
        LinearLayout timeToEatLayout = (LinearLayout) fragmentView.findViewById(R.id.time_to_eat_layout);
        FrameLayout carryoutLayout = (FrameLayout) fragmentView.findViewById(R.id.carryout_layout);
        FrameLayout deliveryLayout = (FrameLayout) fragmentView.findViewById(R.id.delivery_layout);
        //end order type specific views

        //views that display the order information
        addressLabel = (TextView) fragmentView.findViewById(R.id.fragment_address_label);
        addressText = (TextView) fragmentView.findViewById(R.id.fragment_address_textview);
        orderedItemsLayout = (LinearLayout) fragmentView.findViewById(R.id.fragment_order_review_orderedItemsViewGroup);
        priceBreakdownLayout = (LinearLayout) fragmentView.findViewById(R.id.order_price_breakdown_layout);
        activeLayout = (LinearLayout) fragmentView.findViewById(R.id.fragment_is_active_layout);
        discountLayout = (LinearLayout) fragmentView.findViewById(R.id.discount_layout);
        deliveryFeeLayout = (LinearLayout) fragmentView.findViewById(R.id.delivery_fee_layout);

        final TextView restaurantNameText = (TextView) fragmentView.findViewById(R.id.restaurant_name_textview);

        timeOrderedText = (TextView) fragmentView.findViewById(R.id.time_ordered_textview);
        subtotalText = (TextView) fragmentView.findViewById(R.id.subtotal_textview);
        salesTaxText = (TextView) fragmentView.findViewById(R.id.sales_tax_textview);
        gratuityText = (TextView) fragmentView.findViewById(R.id.gratuity_textview);
        deliveryFeeText = (TextView) fragmentView.findViewById(R.id.delivery_fee_textview);
        discountText = (TextView) fragmentView.findViewById(R.id.discount_textview);

        LinearLayout upchargeLayout = (LinearLayout) fragmentView.findViewById(R.id.upcharge_layout);
        LinearLayout refundLayout = (LinearLayout) fragmentView.findViewById(R.id.refund_layout);
        LinearLayout totalLayout = (LinearLayout) fragmentView.findViewById(R.id.total_layout);

        upchargeText = (TextView) fragmentView.findViewById(R.id.upcharge_textview);
        refundText = (TextView) fragmentView.findViewById(R.id.refund_textview);
        totalText = (TextView) fragmentView.findViewById(R.id.total_textview);

        orderTotalLabel = (TextView) fragmentView.findViewById(R.id.order_total_label);
        orderTotalText = (TextView) fragmentView.findViewById(R.id.order_total_textview);

        paymentMethodLabel = (TextView) fragmentView.findViewById(R.id.payment_method_label);
        cardNumberText = (TextView) fragmentView.findViewById(R.id.payment_method_card_number);
        creditCardImage = (ImageView) fragmentView.findViewById(R.id.payment_method_creditCardImageView);

        loadingView = fragmentView.findViewById(R.id.fragment_order_status_loadingView);
        //end order information views

        //quick access buttons
        Button needHelpButton = (Button) fragmentView.findViewById(R.id.need_help_button);
        sendReceiptButton = (Button) fragmentView.findViewById(R.id.order_status_send_receipt_button);
        //end quick access buttons

        //rating layout views
        rateLayout = (LinearLayout) fragmentView.findViewById(R.id.order_status_rate_layout);
        rateYesButton = (LinearLayout) fragmentView.findViewById(R.id.rate_yes_button);
        rateYesText = (TextView) fragmentView.findViewById(R.id.rate_yes_text);
        rateNoButton = (LinearLayout) fragmentView.findViewById(R.id.rate_no_button);
        rateNoText = (TextView) fragmentView.findViewById(R.id.rate_no_text);
        rateMessage = (TextView) fragmentView.findViewById(R.id.rate_message);
        //end rate layout views

        campaignBanner = (FrameLayout) fragmentView.findViewById(R.id.campaign_banner);
        campaignCtaButton = (Button) fragmentView.findViewById(R.id.campaign_cta);
        campaignDescription = (TextView) fragmentView.findViewById(R.id.campaign_description_textview);
        campaignImage = (ImageView) fragmentView.findViewById(R.id.campaign_image);

         /*
            What below does is:
            Listens for click on the yes button on the rate layout
            Checks what is currently being asked:
                If it is asking "Are you enjoying the app?" then change question to asking for rating of app
                if it is asking for quality feedback: open a conversation with intercom
                otherwise open the app's page in the market, or in the Play Store website if there is no market app
         */
        rateYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    // The current question is tracked only by the text on screen, so each branch
                    // compares rateMessage with a string resource. Any text that matches neither
                    // question falls through to the store branch.
                    if (rateMessage.getText().toString().equals(getActivity().getResources().getString(R.string.order_status_rate_enjoying_message))) {
                        rateMessage.setText(getActivity().getResources().getString(R.string.order_status_rate_app_message));
                        rateYesText.setText(getActivity().getResources().getString(R.string.order_status_rate_feedback_yes));
                        rateNoText.setText(getActivity().getResources().getString(R.string.order_status_rate_feedback_no));
                    } else if (rateMessage.getText().toString().equals(getActivity().getResources().getString(R.string.order_status_rate_feedback_message))) {
                        // A yes to the feedback question opens the Intercom message composer.
                        Intercom.client().displayMessageComposer();
                    } else {
                        // The remaining case is the rate-the-app question. The market scheme is
                        // tried first; when no app can handle it, startActivity throws
                        // ActivityNotFoundException and the web store page is opened instead.
                        final String appPackageName = getActivity().getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                }
            }
        });

        /*
            What below does is:
            Listens for click on the no button on the rate layout
            Checks what is currently being asked:
            If it is asking "Are you enjoying the app?" then change question to asking about feedback
            otherwise close the rate layout
         */
        rateNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    // A no to the enjoying question switches to the feedback question. A no to any
                    // later question collapses the layout from its measured height.
                    if (rateMessage.getText().toString().equals(getActivity().getResources().getString(R.string.order_status_rate_enjoying_message))) {
                        rateMessage.setText(getActivity().getResources().getString(R.string.order_status_rate_feedback_message));
                        rateYesText.setText(getActivity().getResources().getString(R.string.order_status_rate_feedback_yes));
                        rateNoText.setText(getActivity().getResources().getString(R.string.order_status_rate_feedback_no));
                    } else if (!rateMessage.getText().toString().equals(getActivity().getResources().getString(R.string.order_status_rate_feedback_message))) {
                        animateRateLayout(rateLayoutHeight, 0);
                    } else {
                        animateRateLayout(rateLayoutHeight, 0);
                    }
                }
            }
        });

        // without a logged in user the order status can't be shown, so go back to the restaurant list
        if(SessionManager.getInstance().currentUser == null)
        {
            if (isAdded()) {
                Toast.makeText(getActivity(), "It seems like you have been logged out, please login again.", Toast.LENGTH_LONG).show();
            }
            // The intent uses the application context held by the Facebook SDK. Returning here
            // leaves recentOrder and the handlers null, so onStart and onResume skip their work.
            Intent intent = new Intent(FacebookSdk.getApplicationContext(), RestaurantListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
            return fragmentView;
        }
        else
        {
            user = SessionManager.getInstance().currentUser;
        }

        /*
            Following order data from SelectedRecentOrder
            Start of population of order data
            - Sets Name of restaurant
            - sets order time
            - sets payment method if any
            - sets pricing information
            - iterates through item in order and prepares them for display
            - sets address text if any
            - changes the title of the time label to accurately indicate to the user what the label is for
         */
        RecentOrder selectedRecentOrder = SelectedRecentOrder.getInstance().getSelectedRecentOrder();

        if(selectedRecentOrder!= null)
        {
            // checkType must be set before populateOrderedItems runs below, because that method
            // reads it to decide on member headers and option prices.
            checkType = selectedRecentOrder.getCheckType();

            final String restaurantName = selectedRecentOrder.getOrderedRestaurantName();
            // The name is split on single spaces. For a name like "Corner Grill", the span below
            // covers the first 6 characters.
            final String[] splitRestaurantName = restaurantName.split(" ");

            restaurantNameText.setText(restaurantName);
            // Posted so that the span is applied after the text view has been laid out. The
            // isAdded check covers the fragment being detached before the runnable runs.
            restaurantNameText.post(new Runnable() {
                // runs once the text view has been laid out
                @Override
                public void run() {
                    if (!isAdded() || splitRestaurantName.length == 0) {
                        return;
                    }

                    // shows the first word of the name in the bold font
                    SpannableStringBuilder nameBuilder = new SpannableStringBuilder(restaurantNameText.getText());
                    CalligraphyTypefaceSpan boldSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getActivity().getAssets(), "fonts/AvenirNext-DemiBold.ttf"));
                    nameBuilder.setSpan(boldSpan, 0, splitRestaurantName[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    restaurantNameText.setText(nameBuilder, TextView.BufferType.SPANNABLE);
                }
            });

            // formatOrderDate gives relative text for recent orders. onResume sets it again for
            // active orders, so the text stays current after returning to the screen.
            timeOrderedText.setText(formatOrderDate(selectedRecentOrder));

            // orderMethod must be set before the delivery or carryout layout choice further down
            // and before any status snapshot arrives.
            orderMethod = selectedRecentOrder.getOrderMethod();

            // A card whose payment token equals this marker is treated as untracked, so the
            // payment section is hidden just as when no card is stored.
            if (selectedRecentOrder.getCreditCard() != null && !selectedRecentOrder.getCreditCard().getPaymentToken().equals("UNTRACKED_FROM_V1"))
            {
                CreditCard creditCard = selectedRecentOrder.getCreditCard();
                // Only the last four digits are shown, after four asterisks.
                String ccNumber = "****" + creditCard.getLastFour();
                cardNumberText.setText(ccNumber);
                if (creditCard.getImageUrl() != null) {
                    // Without an image URL the card icon is removed rather than left empty.
                    Picasso.with(getActivity()).load(creditCard.getImageUrl()).into(creditCardImage, null);
                } else {
                    creditCardImage.setVisibility(View.GONE);
                }
            } else {
                paymentMethodLayout.setVisibility(View.GONE);
            }

            // A total of exactly 0.0 hides the whole price breakdown. Amounts are formatted with
            // Locale.US so the decimal separator is always a dot; for example, 12.5 becomes
            // $12.50.
            if (selectedRecentOrder.getTotal().doubleValue() != 0.0) {
                subtotalText.setText(String.format(Locale.US, "$%.2f", selectedRecentOrder.getSubTotal()));
                salesTaxText.setText(String.format(Locale.US, SALES_TAX_FORMAT_STRING, selectedRecentOrder.getTax()));
                gratuityText.setText(String.format(Locale.US, "$%.2f", selectedRecentOrder.getGratuity()));
                if (selectedRecentOrder.getDeliveryFee().doubleValue() == 0.0) {
                    deliveryFeeLayout.setVisibility(View.GONE);
                } else {
                    deliveryFeeText.setText(String.format(Locale.US, "$%.2f", selectedRecentOrder.getDeliveryFee()));
                }
                if (selectedRecentOrder.getDiscount().doubleValue() == 0.0) {
                    discountLayout.setVisibility(View.GONE);
                } else {
                    // The discount is stored as a positive number and shown with a leading minus,
                    // so 3.0 becomes -$3.00. A discount of 0.0 hides the row instead.
                    discountText.setText(String.format(Locale.US, "-$%.2f", selectedRecentOrder.getDiscount()));
                }
                totalText.setText(String.format(Locale.US, "$%.2f", selectedRecentOrder.getTotal()));
                orderTotalText.setText(String.format(Locale.US, "$%.2f", selectedRecentOrder.getTotal()));
            } else {
                priceBreakdownLayout.setVisibility(View.GONE);
            }

            // Items are listed before the totals below are adjusted. If the session was lost,
            // populateOrderedItems itself leaves for the restaurant list.
            populateOrderedItems(selectedRecentOrder);

            // A null address hides both the address text and its label.
            if (selectedRecentOrder.getAddress() != null)
            {
                addressText.setText(selectedRecentOrder.getAddress());
            } else {
                addressText.setVisibility(View.GONE);
                addressLabel.setVisibility(View.GONE);
            }

            Log.e("isActive", Boolean.toString(selectedRecentOrder.getIsActive()));
            // An order that is inactive, or whose delivery event is a cancellation, loses the live
            // status views, and the help button becomes order-again. The status label stays only
            // to show the canceled text.
            if (!selectedRecentOrder.getIsActive() || (selectedRecentOrder.getOrderObject()!= null && selectedRecentOrder.getOrderObject().getDelivery() != null && selectedRecentOrder.getOrderObject().getDelivery().getEvent_type().equals("cancellation"))) {
                activeLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);

                needHelpButton.setText(R.string.order_this_again_button);

                if (!selectedRecentOrder.getIsCanceled()) {
                    statusLabel.setVisibility(View.GONE);
                }
            }

            // Canceled orders show the cancellation reason when one exists and grey out every
            // price.
            if (selectedRecentOrder.getIsCanceled()) {
                statusLabel.setText(R.string.order_status_canceled);
                if (selectedRecentOrder.getCancellationReason() != null) {
                    cancellationReasonText.setText(selectedRecentOrder.getCancellationReason());
                } else {
                    cancellationReasonText.setVisibility(View.GONE);
                }

                subtotalText.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_light_text));
                salesTaxText.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_light_text));
                gratuityText.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_light_text));
                deliveryFeeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_light_text));
                discountText.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_light_text));
                orderTotalText.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_dark_text));

            }
            else
            {
                cancellationReasonText.setVisibility(View.GONE);
            }

            //the below is loading option state information for later lookup in the reorderItems method
            recentOrder = selectedRecentOrder;

            // Option states come from the REST order object when it exists, otherwise from the
            // Firebase order object. Either way, only the current user's items are recorded.
            if (recentOrder.getOrderObject() != null) {
                MemberOrder memberOrder = findMemberOrder(recentOrder.getOrderObject().getMembersList());
                loadItemOptionStates(memberOrder);
            } else {
                FirebaseMemberOrder firebaseMemberOrder = findFirebaseMemberOrder(recentOrder.getFirebaseOrderObject().getMembers());
                loadFirebaseItemOptionStates(firebaseMemberOrder);
            }

            // Refunds and upcharges are summed from the members' financials. Only orders with a
            // REST order object get this adjustment.
            double upchargeTotal = 0.0;
            double refundTotal = 0.0;

            if (recentOrder.getOrderObject() != null) {
                // The owner of a combined group check sees every member's adjustments. Anyone else
                // sees only the member whose id matches the current user key.
                if (selectedRecentOrder.getOwnsCheck() && checkType == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED) {
                    for (int i = 0; i < selectedRecentOrder.getOrderObject().getMembersList().size(); i++) {
                        MemberOrder m = selectedRecentOrder.getOrderObject().getMembersList().get(i);
                        Financials f = m.getSubmission().getFinancials();
                        if (f != null) {
                            for (int j = 0; j < f.getRefunds().size(); j++) {
                                refundTotal = refundTotal + f.getRefunds().get(j).getAmount();
                            }
                            for (int j = 0; j < f.getUpcharges().size(); j++) {
                                upchargeTotal = upchargeTotal + f.getUpcharges().get(j).getAmount();
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < selectedRecentOrder.getOrderObject().getMembersList().size(); i++) {
                        if (selectedRecentOrder.getOrderObject().getMembersList().get(i).getId().equals(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey())) {
                            Financials f = selectedRecentOrder.getOrderObject().getMembersList().get(i).getSubmission().getFinancials();
                            if (f != null) {
                                for (int j = 0; j < f.getRefunds().size(); j++) {
                                    refundTotal = refundTotal + f.getRefunds().get(j).getAmount();
                                }
                                for (int j = 0; j < f.getUpcharges().size(); j++) {
                                    upchargeTotal = upchargeTotal + f.getUpcharges().get(j).getAmount();
                                }
                            }
                        }
                    }
                }

                // With no adjustments, the total, refund and upcharge rows are hidden. Otherwise
                // the order total becomes total minus refunds plus upcharges, shown under the
                // new-total label; for example, 20.00 - 5.00 + 2.50 gives $17.50.
                if (refundTotal == 0.0 && upchargeTotal == 0.0) {
                    totalLayout.setVisibility(View.GONE);
                    refundLayout.setVisibility(View.GONE);
                    upchargeLayout.setVisibility(View.GONE);
                } else {
                    orderTotalText.setText(String.format(Locale.US, "$%.2f", selectedRecentOrder.getTotal().doubleValue() - refundTotal + upchargeTotal));
                    totalLayout.setVisibility(View.VISIBLE);
                    orderTotalLabel.setText(getString(R.string.order_status_new_order_total));
                    // Each adjustment row is shown only when its own sum is non-zero.
                    if (upchargeTotal != 0.0) {
                        upchargeText.setText(String.format(Locale.US, "$%.2f", upchargeTotal));
                        upchargeLayout.setVisibility(View.VISIBLE);
                    } else {
                        upchargeLayout.setVisibility(View.GONE);
                    }
                    if (refundTotal != 0.0) {
                        refundText.setText(String.format(Locale.US, "$%.2f", refundTotal));
                        refundLayout.setVisibility(View.VISIBLE);
                    } else {
                        refundLayout.setVisibility(View.GONE);
                    }
                }
            }

            // for active orders this button opens an Intercom conversation,
            // for past orders it is the "order this again" button
            needHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (recentOrder.getIsActive()) {
                        Intercom.client().displayMessageComposer();
                    } else {
                        // Order-again path. After logging the tap, it refuses when the menu failed
                        // to load, when the store holds an order with another restaurant, when the
                        // restaurant is disabled, or when its order methods mask is unknown.
                        AnalyticsSDKHelper.getInstance(getActivity()).logOrderAgainClicked(recentOrder.getOrderId());
                        if (menuLoadFailed) {
                            Toast.makeText(getActivity(), "There was an error loading menu information.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        WTROrderedItemsStore orderStore = WTROrderedItemsStore.getInstance(getActivity());
                        WTRRestaurant orderedRestaurant = orderStore.getOrderedRestaurant();

                        // if the ordered restaurant is not the restaurant from the past order, don't allow them to reorder
                        if (orderedRestaurant != null && orderedRestaurant.id != recentOrder.getRestaurantId()) {
                            Toast.makeText(getActivity(), "You have an active order with another restaurant.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (recentOrder != null && recentOrder.getRestaurant() != null && recentOrder.getRestaurant().disabled) {
                            Toast.makeText(getActivity(), "This restaurant is currently unavailable", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (recentOrder.getRestaurant() != null && (recentOrder.getRestaurant().orderMethodsMask != WtrOrderMethod.ORDER_METHOD_UNKNOWN.getValue())) {
                            // The loading view stays up until reorderItems finishes. While the
                            // menu is still loading, the reorder is deferred through
                            // pendingReorder rather than run on partial data.
                            loadingView.setVisibility(View.VISIBLE);

                            if (menuLoading) {
                                pendingReorder = true;
                            } else {
                                reorderItems(recentOrder.getOrderObject());
                            }
                        }
                        else {
                            Toast.makeText(getActivity(), "This restaurant's menu is unavailable.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // sends the receipt to the user's email address
            sendReceiptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The receipt goes only to the logged-in user's name and email.
                    ReceiptUser receiptUser = new ReceiptUser();
                    receiptUser.setName(user.getFirstName() + " " + user.getLastName());
                    receiptUser.setAddress(user.getEmail());

                    List<ReceiptUser> receiptUserList = new ArrayList<>();
                    receiptUserList.add(receiptUser);
                    loadingView.setVisibility(View.VISIBLE);
                    final SendReceiptSubmission receiptSubmission = new SendReceiptSubmission();
                    receiptSubmission.setUsers(receiptUserList);
                    final OrdersService ordersService = OrdersService.getInstance(getActivity());
                    final String orderId = recentOrder.getOrderId();
                    final String userId = WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
                    // Loads the stored credential first. Three cases follow: send with the bearer
                    // token, refresh the session and then send, or fail at once when a refresh is
                    // already in flight.
                    ordersService.loadCredential();
                    Observable<Response<Void>> sendReceiptObservable;
                    if (ordersService.credential != null) {
                        sendReceiptObservable = ordersService.orderItemsApi.sendReceipt(ordersService.bearerToken(), orderId, userId, receiptSubmission);
                    } else if (!SessionManager.getInstance().refreshPending) {
                        // refresh the access token first, then send the receipt
                        sendReceiptObservable = OrdersService.refreshUserSession().flatMap(new Func1<Object, Observable<Response<Void>>>() {
                            @Override
                            public Observable<Response<Void>> call(Object refreshResult) {
                                // The bearer token is read inside flatMap, so it is only read
                                // after the refresh has emitted.
                                return ordersService.orderItemsApi.sendReceipt(ordersService.bearerToken(), orderId, userId, receiptSubmission);
                            }
                        });
                    } else {
                        sendReceiptObservable = Observable.error(new Throwable(RECEIPT_DEFAULT_ERROR_MESSAGE));
                    }
                    // The request runs on a new thread and the callbacks run on the main thread,
                    // so the subscriber can touch views directly.
                    sendReceiptObservable = sendReceiptObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
                    sendReceiptObservable.subscribe(new Subscriber<Response<Void>>() {
                        @Override
                        public void onCompleted() {
                            Log.e("Send Receipt", "on Complete");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("Send Receipt", "Failed to get order");
                            // Every failure, including the pending-refresh case, hides the loading
                            // view and shows a toast built from the throwable.
                            loadingView.setVisibility(View.GONE);
                            ErrorToaster.getInstance().showError(getActivity(), e);
                        }

                        @Override
                        public void onNext(Response<Void> orderItemsResponse) {
                            Log.e("Send Receipt", "in OnNext");
                            loadingView.setVisibility(View.GONE);
                            // Only HTTP 200 shows the confirmation dialog. Other codes just hide
                            // the loading view.
                            if (orderItemsResponse.code() == 200) {
                                showReceiptSentDialog();
                            }

                        }
                    });
                }
            });

            // Delivery shows the time-to-eat step and the delivery icons. Every other method is
            // treated as carryout, with pick-up wording and the carryout icons.
            if (orderMethod.equals(WtrOrderMethod.ORDER_METHOD_DELIVERY)) {
                timeLabel.setText(R.string.order_status_time_label_delivery);
                addressLabel.setText(R.string.food_address_label_delivery);
                pickUpLabel.setText(R.string.order_status_icon_on_the_way);
                timeToEatLayout.setVisibility(View.VISIBLE);
                carryoutLayout.setVisibility(View.GONE);
                deliveryLayout.setVisibility(View.VISIBLE);
            } else {
                timeLabel.setText(R.string.order_status_time_label_carryout);
                addressLabel.setText(R.string.food_address_label_carryout);
                pickUpLabel.setText(R.string.order_status_icon_pick_up);
                timeToEatLayout.setVisibility(View.GONE);
                carryoutLayout.setVisibility(View.VISIBLE);
                deliveryLayout.setVisibility(View.GONE);
            }

            addressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The geo:0,0?q= form asks a maps app to search for the encoded address text
                    // rather than go to fixed coordinates.
                    String uri = "geo:0,0?q=" + Uri.encode(recentOrder.getAddress());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                }
            });

            /*
            The below sets the handlers that handle the order status for active orders
            The pickupRunnable runs when a carryout order is ready for pickup and moves the status on
            The deliveryRunnable runs when the estimated delivery time has passed and marks the order as late
         */
            pickupHandler = new Handler();
            pickupRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs at the ready-for-pickup time. With no stage set yet it jumps straight
                    // to the pick-up stage; otherwise it advances one stage with the label
                    // animations and collapses the time layout.
                    if (currentStage == -1) {
                        showOnTheWayStage();
                    } else {
                        sendReceiptButton.setVisibility(View.VISIBLE);
                        currentStage += 1;
                        labelFadeOutAnimator.start();
                        labelFadeInAnimator.start();
                        animateTimeLayout(timeLayoutHeight, 0, null);
                    }
                }
            };

            deliveryHandler = new Handler();
            deliveryRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs at the estimated delivery time unless the order is already delivered.
                    // It collapses the time layout before setting deliveryLate, because
                    // animateTimeLayout does nothing once that flag is true.
                    if (currentStage != 3) {
                        animateTimeLayout(timeLayoutHeight, 0, null);
                        if (currentStage == 1) {
                            statusLabel.setText(R.string.order_status_prepared_late);
                        } else if (currentStage == 2) {
                            if (driverName != null) {
                                // Uses the driver's first name when a picked-up snapshot supplied
                                // one.
                                statusLabel.setText(String.format(getActivity().getResources().getString(R.string.order_status_on_the_way_late), driverName));
                            } else {
                                statusLabel.setText(String.format(getActivity().getResources().getString(R.string.order_status_on_the_way_late), "a driver"));
                            }
                        }

                        deliveryLate = true;
                    }
                }
            };

            // Both flags start false for each new view, so the first delivery snapshot decides
            // lateness.
            deliveryLate = false;
            lateRunnableScheduled = false;
        }
        else {
            // if there is no order, go back to the Restaurant List and clear all the activities above it, then open the recent orders in the Profile Activity
            if (isAdded()) {
                Toast.makeText(getActivity(), "Failed to load order status, please try again", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(FacebookSdk.getApplicationContext(), RestaurantListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Starts the restaurant list and the profile activity together. The profile opens
                // on top showing its recent orders, and back returns to the list.
                Intent profile = new Intent(getActivity(), ProfileActivity.class);
                profile.putExtra("open_with_recent_orders", true);
                getActivity().startActivities(new Intent[]{intent, profile});
            }
        }

        return fragmentView;
    }

    /**
     * Set from the selected order in onCreateView and compared with ORDER_METHOD_DELIVERY; any
     * other value takes the carryout paths.
     */
    WtrOrderMethod orderMethod;

    /**
     * Adds reordered items by one of three paths. A member who has already submitted only gets a
     * toast. When the order exists on the server, the items are converted and submitted, and
     * AddItemsSubscriber opens the menu on success. Otherwise the items go into the local store
     * and the menu opens at once.
     */
    private void addItemsToOrder(List<WTROrderedItem> orderedItems) {

        if (isAdded()) {
            WTROrderedItemsStore orderStore = WTROrderedItemsStore.getInstance(getActivity());

            // users who have already submitted their part of the order can't add items
            if (!WTROrderedItemsStore.getInstance(getActivity()).getMembersSubmitted().containsKey(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey())) {
                // getOrderCreated decides between adding to the server order and adding to the
                // local cart.
                if (orderStore.getOrderCreated()) {

                    List<NewOrderItem> newOrderItems = new ArrayList<>();

                    for (WTROrderedItem item : orderedItems) {
                        NewOrderItem newOrderItem = new NewOrderItem();
                        // Ids are sent as strings. Empty special instructions become null, so no
                        // empty field is sent.
                        newOrderItem.setMenuItemId(Long.toString(item.getMenuItemId()));
                        newOrderItem.setName(item.getMenuItemName());
                        newOrderItem.setPrice(item.getPrice().doubleValue());
                        newOrderItem.setRestaurantId(Long.toString(item.getRestaurantId()));
                        if (item.getSpecialInstructions() != null && !item.getSpecialInstructions().equals("")) {
                            newOrderItem.setSpecialInstructions(item.getSpecialInstructions());
                        } else {
                            newOrderItem.setSpecialInstructions(null);
                        }

                        // Option items become modifiers and their suboption items become
                        // submodifiers, each keeping its parent option id, item id, name and
                        // price. Items without options send no modifier list.
                        if (item.getOrderedOptionItems().size() > 0) {
                            List<OrderItemModifierItem> orderItemModifiers = new ArrayList<>();
                            for (WTROrderedOptionItem modifier : item.getOrderedOptionItems()) {

                                OrderItemModifierItem orderItemModifier = new OrderItemModifierItem();
                                orderItemModifier.setMenuModifierId(Long.toString(modifier.getParentOptionId()));
                                orderItemModifier.setMenuModifierItemId(Long.toString(modifier.getOptionItemId()));
                                orderItemModifier.setName(modifier.getOptionItemName());
                                orderItemModifier.setPrice(modifier.getPrice().doubleValue());
                                if (modifier.getOrderedSuboptionItems().size() > 0) {
                                    List<OrderItemSubmodifierItem> orderItemSubmodifiers = new ArrayList<>();
                                    for (WTROrderedOptionItem submodifier : modifier.getOrderedSuboptionItems()) {
                                        OrderItemSubmodifierItem orderItemSubmodifier = new OrderItemSubmodifierItem();
                                        orderItemSubmodifier.setMenuModifierId(Long.toString(submodifier.getParentOptionId()));
                                        orderItemSubmodifier.setMenuModifierItemId(Long.toString(submodifier.getOptionItemId()));
                                        orderItemSubmodifier.setName(submodifier.getOptionItemName());
                                        orderItemSubmodifier.setPrice(submodifier.getPrice().doubleValue());
                                        orderItemSubmodifiers.add(orderItemSubmodifier);
                                    }
                                    orderItemModifier.setModifierItems(orderItemSubmodifiers);
                                }

                                orderItemModifiers.add(orderItemModifier);
                            }
                            newOrderItem.setModifierItems(orderItemModifiers);
                        }

                        newOrderItems.add(newOrderItem);
                    }

                    // The loading view stays up until AddItemsSubscriber reports back. The toast
                    // counts the items, so one item reads "1 item has been added to your order".
                    loadingView.setVisibility(View.VISIBLE);

                    //Show a toast
                    Toast.makeText(getActivity(), orderedItems.size() + ((orderedItems.size() == 1) ? " item has " : " items have ") + "been added to your order", Toast.LENGTH_SHORT).show();
                    orderItemsRepository.submitOrder(orderStore.getOrderId(), orderStore.getCurrentUserKey(), newOrderItems);

                } else {
                    // Local path: the store is tied to the order's restaurant, then each item is
                    // added under the current user key.
                    WTROrderedItemsStore.getInstance(getActivity()).setOrderedRestaurant(recentOrder.getRestaurant());
                    for (WTROrderedItem item : orderedItems) {
                        WTROrderedItemsStore.getInstance(getActivity()).addOrderedItem(item, WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey());
                    }

                    //Show a toast
                    Toast.makeText(getActivity(), orderedItems.size() + ((orderedItems.size() == 1) ? " item has " : " items have ") + "been added to your order", Toast.LENGTH_SHORT).show();
                    // CLEAR_TOP plus the restaurant id opens the menu for that restaurant and
                    // removes any activities above an existing menu screen.
                    Intent intent = new Intent(getActivity(), MenuActivity.class);
                    intent.putExtra("restaurant_id", recentOrder.getRestaurantId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(getActivity(), "You have already submitted your order. Please wait for your leader to submit.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Formats the date for the order to be more readable
     * @param recentOrder the RecentOrder object that has date information
     * @return The string that is now a more user-friendly representation of the order date
     */
    private static String formatOrderDate(RecentOrder recentOrder) {
        String formattedOrderTimeString;
        // An ordered date of -1 means no date is known.
        long createdAtMillis = recentOrder.getOrderedDate();

        if (createdAtMillis == -1) {
            formattedOrderTimeString = "Date Unavailable";
            return formattedOrderTimeString;
        }
        // Age is measured against NtpClock, not the device clock. More than a week shows the full
        // date and time; under 2 minutes shows "Just Now", which also covers a negative age; under
        // an hour, a day, or longer gives relative text rounded to minutes, hours or days. For
        // example, an order 90 minutes old gets hour-resolution text.
        long timeDifference = NtpClock.getInstance().getCurrentTime().getTime() - createdAtMillis;

        if (timeDifference > DateUtils.WEEK_IN_MILLIS) {
            // Locale.US keeps month names and AM/PM in English, while the device's default time
            // zone sets the clock time.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy | hh:mm a", Locale.US);
            sdf.setTimeZone(TimeZone.getDefault());
            formattedOrderTimeString = sdf.format(createdAtMillis);
        } else if (timeDifference < 2 * DateUtils.MINUTE_IN_MILLIS) {
            formattedOrderTimeString = "Just Now";
        } else if (timeDifference < DateUtils.HOUR_IN_MILLIS) {
            formattedOrderTimeString = String.valueOf(DateUtils.getRelativeTimeSpanString(createdAtMillis, NtpClock.getInstance().getCurrentTime().getTime(), DateUtils.MINUTE_IN_MILLIS));
        } else if (timeDifference < DateUtils.DAY_IN_MILLIS) {
            formattedOrderTimeString = String.valueOf(DateUtils.getRelativeTimeSpanString(createdAtMillis, NtpClock.getInstance().getCurrentTime().getTime(), DateUtils.HOUR_IN_MILLIS));
        } else {
            formattedOrderTimeString = String.valueOf(DateUtils.getRelativeTimeSpanString(createdAtMillis, NtpClock.getInstance().getCurrentTime().getTime(), DateUtils.DAY_IN_MILLIS));
        }
        return formattedOrderTimeString;
    }


    /**
     * the below method:
     * - clears the ordered items from the view and gets the map from user id to the items ordered by the user
     * - adds the current user's items first; if the check is split their full name is shown above them
     * - adds the items of every other member, with the member's name above them if the check is split
     * - determines whether each item list should have the modifier prices shown
     * - adds a separator line after each list
     * @param recentOrder The RecentOrder object that has information about the order's properties
     */
    private void populateOrderedItems(RecentOrder recentOrder) {
        // The session is checked again because user.getId() is needed below. If the session is
        // lost, the method leaves for the restaurant list.
        if(SessionManager.getInstance().currentUser == null)
        {
            if (isAdded()) {
                Toast.makeText(getActivity(), "It seems like you have been logged out, please login again.", Toast.LENGTH_LONG).show();
            }
            Intent intent = new Intent(FacebookSdk.getApplicationContext(), RestaurantListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        else
        {
            user = SessionManager.getInstance().currentUser;
        }

        // Clearing first means a repeated call does not duplicate the lists.
        orderedItemsLayout.removeAllViews();

        Map<String, List<WTROrderedItem>> orderedItemsMap = recentOrder.getOrderedItems();

        String userIdToShowFirst;

        // An order keyed by the placeholder key currentUserKey shows that entry first; otherwise
        // the logged-in user's id is used.
        if (orderedItemsMap.containsKey("currentUserKey")) {
            userIdToShowFirst = "currentUserKey";
        } else {
            userIdToShowFirst = user.getId();
        }

        // if there are items for the user's ID
        // then we add them first
        if (orderedItemsMap.containsKey(userIdToShowFirst)) {
            TextView userNameView;
            LinearLayout.LayoutParams layoutParams;

            // sets the layout for the orderedItemsList using the RecyclerView Adapter
            final RecyclerView orderedItemsRecyclerView = createItemsList(orderedItemsMap.get(userIdToShowFirst), true, recentOrder.getIsCanceled());

            // if check is being split, add the username to the layout
            if (checkType > WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL) {
                userNameView = new TextView(getActivity());
                userNameView.setSingleLine(true);
                userNameView.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_dark_text));
                userNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNext-DemiBold.ttf");
                CalligraphyUtils.applyFontToTextView(userNameView, medium);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Top margin of 15 dp converted with the display density, giving 45 pixels at
                // density 3.0.
                layoutParams.setMargins(0, (int) ((15 * getActivity().getResources().getDisplayMetrics().density)), 0, 0);
                userNameView.setLayoutParams(layoutParams);
                // The header shows the session's full name in upper case.
                userNameView.setText(userSessionManager.getUserFullName().toUpperCase());
                orderedItemsLayout.addView(userNameView, userNameView.getLayoutParams());
            }

            // adds the orderedItemsRecyclerView to the layout
            orderedItemsRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            orderedItemsLayout.addView(orderedItemsRecyclerView, orderedItemsRecyclerView.getLayoutParams());

            // this sets the view after the orderedItemsRecyclerView to display as a line separator between this and the next set of items
            float scale = getActivity().getResources().getDisplayMetrics().density;
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * scale));
            lineParams.setMargins(0, (int) ((5) * scale), 0, 0);

            View line = new View(getActivity());
            line.setLayoutParams(lineParams);
            line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_separator_inset_gray));

            orderedItemsLayout.addView(line, lineParams);
        }

        // Other members follow in the map's iteration order. Their option prices are shown only to
        // the owner of a combined group check.
        for (Map.Entry<String, List<WTROrderedItem>> orderedItemsEntry : orderedItemsMap.entrySet()) {
            if (!orderedItemsEntry.getKey().equals(userIdToShowFirst)) {
                TextView companionNameView;
                LinearLayout.LayoutParams layoutParams;

                RecyclerView orderedItemsRecyclerView = createItemsList(orderedItemsEntry.getValue(), checkType == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED && recentOrder.getOwnsCheck(), recentOrder.getIsCanceled());

                // if their check is split, we want to show the user the names of their companions
                // as section headers. that is done here
                if (checkType > WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL) {
                    companionNameView = new TextView(getActivity());
                    companionNameView.setSingleLine(true);
                    companionNameView.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_dark_text));
                    companionNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNext-DemiBold.ttf");
                    CalligraphyUtils.applyFontToTextView(companionNameView, medium);

                    // getGroupMemberName turns the member key into the name used for the header.
                    companionNameView.setText(recentOrder.getGroupMemberName(orderedItemsEntry.getKey()).toUpperCase());

                    // this is to set a margin at the top of the linear layout so that the username isn't cramped up against the last item
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, (int) ((15 * getActivity().getResources().getDisplayMetrics().density)), 0, 0);
                    companionNameView.setLayoutParams(layoutParams);
                    orderedItemsLayout.addView(companionNameView, companionNameView.getLayoutParams());
                }

                orderedItemsRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                orderedItemsLayout.addView(orderedItemsRecyclerView, orderedItemsRecyclerView.getLayoutParams());

                // this sets the view after the orderedItemsRecyclerView to display as a line separator between this and the next set of items
                float scale = getActivity().getResources().getDisplayMetrics().density;
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * scale));
                lineParams.setMargins(0, (int) ((5) * scale), 0, 0);

                View line = new View(getActivity());
                line.setLayoutParams(lineParams);
                line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_separator_inset_gray));

                orderedItemsLayout.addView(line, lineParams);
            }
        }
    }

    /**
     * Creates a non-scrolling list of ordered items.
     * @param orderedItemsList the items to show
     * @param displayOptionValues whether the option prices are shown
     * @param isCanceled whether the order was canceled
     * @return the list view
     */
    private RecyclerView createItemsList (List<WTROrderedItem> orderedItemsList, boolean displayOptionValues, boolean isCanceled) {
        RecyclerView orderedItemsRecyclerView = new RecyclerView(getActivity());

        // keeps the recycler view from scrolling so it can be nested in the ScrollView
        orderedItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // Auto measure lets the wrap_content list measure all its rows, so its full height shows
        // inside the outer ScrollView.
        orderedItemsRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        orderedItemsRecyclerView.setAdapter(new OrderedItemsRecyclerAdapter(orderedItemsList, displayOptionValues, isCanceled));

        return orderedItemsRecyclerView;
    }

    /**
     * Slides timeLayout's height from startHeight to endHeight over 500 ms and does nothing once
     * deliveryLate is set. If the final frame arrives in stage 2 or 3, the layout is hidden. When
     * a delivery is passed, the campaign or delivered banner is then shown, so the banner follows
     * the collapse.
     */
    private void animateTimeLayout(int startHeight, int endHeight, final FirebaseDelivery firebaseDelivery) {
        if (!deliveryLate) {
            if (timeLabel.getVisibility() != View.VISIBLE) {
                timeLabel.setVisibility(View.VISIBLE);
            }
            // When expanding, the layout must be visible before its height grows. When collapsing,
            // it stays visible until the last frame.
            if (startHeight < endHeight) {
                timeLayout.setVisibility(View.VISIBLE);
            }
            ValueAnimator slideAnimator = ValueAnimator.ofInt(startHeight, endHeight);
            slideAnimator.setDuration(500);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    timeLayout.getLayoutParams().height = value;
                    timeLayout.requestLayout();
                    // getAnimatedFraction is exactly 1 only on the final frame, so these branches
                    // run once per animation.
                    if (animation.getAnimatedFraction() == 1 && (currentStage == 2 || currentStage == 3)) {
                        timeLayout.setVisibility(View.GONE);
                    }

                    if (animation.getAnimatedFraction() == 1 && firebaseDelivery != null) {
                        showCampaignOrBanner(firebaseDelivery);
                    }
                }
            });
            slideAnimator.start();
        }
    }

    /**
     * Slides rateLayout between the two heights over 500 ms. It is visible on every frame and
     * hidden at the end only when collapsing. Each call also logs an exception to Crashlytics with
     * the current user key.
     */
    private void animateRateLayout(final int startHeight, final int endHeight) {

        if (isAdded()) {
            String message = "Message: The app showed rate layout " + " userId: " + WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
            Crashlytics.logException(new HttpResponseException(message));
        }

        if (startHeight < endHeight) {
            rateLayout.setVisibility(View.VISIBLE);
        }
        ValueAnimator slideAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        slideAnimator.setDuration(500);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                rateLayout.getLayoutParams().height = value;
                rateLayout.requestLayout();
                if (animation.getAnimatedFraction() == 1 && startHeight > endHeight) {
                    rateLayout.setVisibility(View.GONE);
                } else {
                    rateLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        slideAnimator.start();
    }

    /**
     * Sets stage 1 directly. For a late delivery it hides the time layout and uses the late text.
     * The preparing label and icon turn green while the other icons are dimmed, then
     * statusColorAnimator fades the preparing icon after its delay.
     */
    final void showPreparingStage() {
        currentStage = 1;
        sendReceiptButton.setVisibility(View.VISIBLE);

        if (deliveryLate) {
            timeLayout.setVisibility(View.GONE);
            statusLabel.setText(R.string.order_status_prepared_late);
        } else {
            timeLayout.setVisibility(View.VISIBLE);
            statusLabel.setText(R.string.order_status_prepared);
        }

        sendingLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_light_text));
        preparingFoodLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_green));

        preparingFoodImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_green), android.graphics.PorterDuff.Mode.SRC_ATOP);
        sendOrderImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
        deliveryImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
        pickUpImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
        timeToEatImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);

        statusColorAnimator.start();
    }

    /**
     * Sets stage 2 directly. Deliveries show the driver text, late or not, and tint the delivery
     * icon; carryout shows the pick-up text and icon. Only deliveries touch the time layout.
     */
    final void showOnTheWayStage() {
        currentStage = 2;
        sendReceiptButton.setVisibility(View.VISIBLE);

        if (orderMethod.equals(WtrOrderMethod.ORDER_METHOD_DELIVERY)) {
            if (deliveryLate) {
                timeLayout.setVisibility(View.GONE);
                if (driverName != null) {
                    statusLabel.setText(String.format(getActivity().getResources().getString(R.string.order_status_on_the_way_late), driverName));
                } else {
                    statusLabel.setText(String.format(getActivity().getResources().getString(R.string.order_status_on_the_way_late), "a driver"));
                }
            } else {
                timeLayout.setVisibility(View.VISIBLE);
                if (driverName != null) {
                    statusLabel.setText(String.format(getActivity().getResources().getString(R.string.order_status_on_the_way), driverName));
                } else {
                    statusLabel.setText(String.format(getActivity().getResources().getString(R.string.order_status_on_the_way), "A driver"));
                }
            }

            deliveryImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_green), android.graphics.PorterDuff.Mode.SRC_ATOP);
            preparingFoodImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
            sendOrderImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
            pickUpImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
            timeToEatImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else {
            statusLabel.setText(R.string.order_status_pick_up);

            pickUpImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_green), android.graphics.PorterDuff.Mode.SRC_ATOP);
            deliveryImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
            preparingFoodImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
            sendOrderImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
            timeToEatImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        preparingFoodLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_light_text));
        pickUpLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_green));

        statusColorAnimator.start();
    }

    /**
     * With more than one member, returns the one whose id equals the logged-in user's id, or null.
     * With one member, returns that member whatever its id. The list must not be empty, because
     * get(0) would throw.
     */
    private MemberOrder findMemberOrder(List<MemberOrder> memberOrders) {
        if (memberOrders.size() > 1) {
            for (int i = 0; i < memberOrders.size(); i++) {
                MemberOrder memberOrder = memberOrders.get(i);
                if (memberOrder.getId().equals(user.getId())) {
                    return memberOrder;
                }
            }
        } else {
            return memberOrders.get(0);
        }

        return null;
    }

    /**
     * Returns the Firebase member whose id equals the user's id, or null for an empty map or no
     * match.
     */
    private FirebaseMemberOrder findFirebaseMemberOrder(Map<String, FirebaseMemberOrder> memberOrders) {
        if (memberOrders.size() > 0) {
            for (Map.Entry<String, FirebaseMemberOrder> memberOrderEntry : memberOrders.entrySet()) {
                FirebaseMemberOrder fm = memberOrderEntry.getValue();
                if (fm.getId().equals(user.getId())) {
                    return fm;
                }
            }
        }

        return null;
    }

    /**
     * Records each of the member's menu item ids as NOT_LOADED for the onStart fetch chain. It is
     * skipped once a menu load has started, finished or failed, and null or empty ids are ignored.
     * The ids must parse as long.
     */
    private void loadItemOptionStates(MemberOrder memberOrder)
    {
        if (memberOrder != null) {
            List<OrderItem> items = memberOrder.getItems();

            if (items != null && items.size() > 0) {

                if (menuLoaded || menuLoading || menuLoadFailed) {
                    return;
                }

                for (int i = 0; i < items.size(); i++) {
                    OrderItem orderItem = items.get(i);

                    if (orderItem != null) {
                        String id = orderItem.getMenuItemId();

                        if (id != null && !id.equals("")) {
                            long menuItemId = Long.parseLong(id);

                            itemOptionStates.put(menuItemId, ItemOptionLoadingState.ITEM_OPTION_LOADING_STATE_NOT_LOADED);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as loadItemOptionStates, but for the Firebase member, whose items are keyed in a map
     * and carry the id in getMenu_item_id.
     */
    private void loadFirebaseItemOptionStates(FirebaseMemberOrder firebaseMemberOrder) {
        if (firebaseMemberOrder != null) {

            Map<String, FirebaseOrderItem> items = firebaseMemberOrder.getItems();

            if (items != null && items.size() > 0) {

                if (menuLoaded || menuLoading || menuLoadFailed) {
                    return;
                }

                for (Map.Entry<String, FirebaseOrderItem> orderItemEntry : firebaseMemberOrder.getItems().entrySet()) {

                    FirebaseOrderItem orderItem = orderItemEntry.getValue();

                    if (orderItem != null) {
                        String id = orderItem.getMenu_item_id();

                        if (id != null && !id.equals("")) {
                            long menuItemId = Long.parseLong(id);

                            itemOptionStates.put(menuItemId, ItemOptionLoadingState.ITEM_OPTION_LOADING_STATE_NOT_LOADED);
                        }
                    }
                }
            }
        }
    }

    // This method:
    //  1. Gets the items and options/suboptions of the user's part of this order.
    //  2. Finds the items and options/suboptions in the stored menu and turns them into available items.
    //  3. Creates dummy items for any that aren't found.
    //  4. Alerts the user of unavailable items.
    //  5. Adds all of the found items to the user's order.
    private void reorderItems(Order order) {
        // orderedItems collects the items rebuilt from the local menu. unavailableItems holds
        // placeholders that carry only the item name for the dialog.
        final List<WTROrderedItem> orderedItems = new ArrayList<>();
        final List<WTROrderedItem> unavailableItems = new ArrayList<>();

        // Precondition: the order contains the current user's member entry.
        MemberOrder memberOrder = findMemberOrder(order.getMembersList());

        List<OrderItem> orderItems = memberOrder.getItems();

        if (orderItems == null) {
            return;
        }

        // iterate through all the items in this order and retrieve their WTRMenuItem equivalents
        for (int orderedItemIndex = 0; orderedItemIndex < orderItems.size(); orderedItemIndex++) {

            OrderItem orderItem = orderItems.get(orderedItemIndex);

            if (orderItem == null) {
                continue;
            }

            String orderedItemName = orderItem.getName();
            // The menu item id string must parse as long. It is looked up by primary key in the
            // local menu database.
            long menuItemId = Long.valueOf(orderItem.getMenuItemId());

            WTRMenuItem menuItem = QueryBuilder.internalCreate(((WTRApplication)WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().menuItemDao).where(WTRMenuItemDao.Properties.Id.eq((menuItemId))).build().unique();

            // A missing menu row, an item not available at this restaurant, or modifiers that no
            // longer match each produce a placeholder with -1 ids and a price of 0.0.
            if (menuItem == null) {
                WTROrderedItem unavailableItem = new WTROrderedItem(recentOrder.getRestaurantId(), -1, -1, menuItemId, orderedItemName, "", "", "0.0", -1);
                unavailableItems.add(unavailableItem);
                continue;
            }

            WTROrderedItem orderedItem = toOrderedItem(menuItem);

            if (orderedItem != null) {
                orderedItem = applyModifiers(orderedItem, menuItem, orderItem);

                if (orderedItem != null) {
                    orderedItems.add(orderedItem);
                } else {
                    WTROrderedItem unavailableItem = new WTROrderedItem(recentOrder.getRestaurantId(), -1, -1, menuItemId, orderedItemName, "", "", "0.0", -1);
                    unavailableItems.add(unavailableItem);
                }
            } else {
                WTROrderedItem unavailableItem = new WTROrderedItem(recentOrder.getRestaurantId(), -1, -1, menuItemId, orderedItemName, "", "", "0.0", -1);
                unavailableItems.add(unavailableItem);
            }
        }

        // The rebuild runs synchronously, so the loading view can be hidden before any dialog or
        // navigation.
        loadingView.setVisibility(View.GONE);

        // If every item is unavailable, a toast is shown and nothing is added. If some are
        // unavailable and the user has not yet confirmed, a dialog asks first, and only Yes adds
        // the rest. Otherwise every found item is added directly. For example, 3 ordered items
        // with 1 missing shows a dialog listing that one name.
        if (unavailableItems.size() > 0) {
            if (orderedItems.size() == 0) {
                Toast.makeText(getActivity(), "Unable to reorder, items are not available.", Toast.LENGTH_SHORT).show();
                return;
            } else if (!unavailableConfirmed) {
                StringBuilder builder = new StringBuilder("The following items are not available:\n\n");

                for (WTROrderedItem orderedItem : unavailableItems) {
                    builder.append("-  ").append(orderedItem.getMenuItemName()).append("\n");
                }

                builder.append("\nWould you like to add the remaining items to your order?");
                String message = builder.toString();

                new AlertDialog.Builder(getActivity())
                        .setTitle("Items Unavailable")
                        .setMessage(message)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unavailableConfirmed = true;
                                addItemsToOrder(orderedItems);
                            }
                        })
                        .setNegativeButton("No", null)
                        .create()
                        .show();

                return;
            }
        }

        addItemsToOrder(orderedItems);
    }

    // This method creates an instance of WTROrderedItem from a given WTRMenuItem.
    private WTROrderedItem toOrderedItem(WTRMenuItem menuItem){

        // A menu shared by several groups is checked only once. The first menu that is served at
        // the order's restaurant and in which the item is available sets the group and menu of the
        // result; if no menu qualifies, the method returns null.
        Set<Long> menuIdsMarked = new HashSet<Long>();

        for (WTRMenuGroup group : menuItem.getGroups()) {
            for (WTRMenu menuFromItem : group.getMenus()) {
                if (!menuIdsMarked.contains(menuFromItem.id)) {
                    menuIdsMarked.add(menuFromItem.id);

                    boolean containsRestaurantId = false;

                    List<WTRRestaurant> restaurantsFromItem = menuFromItem.getRestaurants();

                    for (int restaurantIndex = 0; restaurantIndex < restaurantsFromItem.size(); restaurantIndex++) {
                        WTRRestaurant restaurantToCheck = restaurantsFromItem.get(restaurantIndex);

                        if ( restaurantToCheck.id == recentOrder.getRestaurantId()) {
                            containsRestaurantId = true;
                            break;
                        }
                    }

                    if (containsRestaurantId) {
                        if (menuItem.isAvailable(recentOrder.getRestaurant(), menuFromItem, group)) {
                            String displayPrice = menuItem.getPrice(recentOrder.getRestaurant());

                            // A null price, the literal text "null" or "0.00" all become "0.00".
                            if (displayPrice == null || displayPrice.equals("0.00") || displayPrice.equals("null")) {
                                displayPrice = "0.00";
                            }

                            WTROrderedItem orderedItem = new WTROrderedItem(recentOrder.getRestaurant(), menuFromItem, group, menuItem, displayPrice, "");

                            return orderedItem;
                        }
                    }
                }
            }
        }

        return null;
    }

    // This method applies any included modifiers/submodifiers to the given WTROrderedItem.
    // It returns item if it was successfully processed and null if it encountered an error.
    private static WTROrderedItem applyModifiers(WTROrderedItem item,
                                                 WTRMenuItem menuItem,
                                                 OrderItem orderItem) {
        // Each modifier must resolve to a local option and option item; the option must belong to
        // the menu item, and the option item to the option. Suboptions must belong to the chosen
        // option item. Any miss returns null, which makes the whole item unavailable.
        List<OrderItemModifierItem> modifierItems = orderItem.getModifierItems();

        // With no modifier list, the item is reordered plain.
        if (modifierItems == null) {
            return item;
        }

        for (int modifierItemIndex = 0; modifierItemIndex < modifierItems.size(); modifierItemIndex++) {
            OrderItemModifierItem om = modifierItems.get(modifierItemIndex);
            if (om == null) {
                continue;
            }

            om.getId();
            om.getName();

            if (orderItem.getSpecialInstructions() != null) {
                item.setSpecialInstructions(orderItem.getSpecialInstructions());
            }

            // Modifier ids are stored as strings and must parse as long.
            long modifierId = Long.parseLong(om.getMenuModifierId());
            long modifierItemId = Long.parseLong(om.getMenuModifierItemId());

            WTROption option = findOption(modifierId);
            WTROptionItem optionItem = findOptionItem(modifierItemId);

            if (option == null || optionItem == null) {
                return null;
            }

            List<WTROption> options = menuItem.getOptions();
            List<WTROptionItem> optionItems = option.getOptionItems();

            if (!options.contains(option) || !optionItems.contains(optionItem)) {
                return null;
            }

            // The option takes its current display price from the menu. The false flag marks a
            // top-level option; the suboptions below pass true.
            WTROrderedOptionItem optionItemToQueue = new WTROrderedOptionItem(option, optionItem, false, optionItem.getDisplayPrice());
            item.getOrderedOptionItems().add(optionItemToQueue);

            List<OrderItemSubmodifierItem> subOptionItems = om.getModifierItems();

            if (subOptionItems == null) {
                continue;
            }

            for (int submodifierItemIndex = 0; submodifierItemIndex < subOptionItems.size(); submodifierItemIndex++) {

                OrderItemSubmodifierItem sm = subOptionItems.get(submodifierItemIndex);
                if (sm == null) {
                    continue;
                }

                long submodifierId = Long.parseLong(sm.getMenuModifierId());
                long submodifierItemId = Long.parseLong(sm.getMenuModifierItemId());

                WTROption subOption = findOption(submodifierId);
                WTROptionItem subOptionItem = findOptionItem(submodifierItemId);

                if (subOption == null || subOptionItem == null) {
                    return null;
                }

                List<WTROption> subOptions = optionItem.getSuboptions();
                List<WTROptionItem> subOptionItems1 = subOption.getOptionItems();

                if (!subOptions.contains(subOption) || !subOptionItems1.contains(subOptionItem)) {
                    return null;
                }

                WTROrderedOptionItem subOptionItemToQueue = new WTROrderedOptionItem(subOption, subOptionItem, true, subOptionItem.getDisplayPrice());
                optionItemToQueue.getOrderedSuboptionItems().add(subOptionItemToQueue);
            }
        }

        // Once all modifiers are attached, the item's own validation has the final say.
        if (item.orderedOptionItemsAreValid()) {
            return item;
        } else {
            return null;
        }
    }

    /**
     * Runs at every end of the menu load chain. A deferred reorder either reports the load error
     * or runs now; the flag is cleared first so the reorder runs only once.
     */
    private void handlePendingReorder() {
        if (pendingReorder) {
            pendingReorder = false;
            if (menuLoadFailed) {
                loadingView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "There was an error loading menu information.", Toast.LENGTH_SHORT).show();
            } else {
                reorderItems(recentOrder.getOrderObject());
            }
        }
    }

    /**
     * Fetches options for one item at a time. Each success marks that item LOADED and starts the
     * next NOT_LOADED item found in menuItems, and ids not in menuItems become LOAD_FAILED. When
     * none are left, the menu is marked loaded. Any single failure marks the whole menu failed and
     * ends the chain.
     */
    private void loadItemOptions(WTRMenuItem menuItem) {
        // update state of item options for this item
        itemOptionStates.put(menuItem.id, ItemOptionLoadingState.ITEM_OPTION_LOADING_STATE_LOADING);

        // load menu item options
        WTRAPIv2Service.instance.fetchOptions(menuItem, new CompletionHandler() {
            @Override
            public void apiRequestCompleted(int requestType, Map<Class<?>, Object> parsedJSON) {
                // get menu item from api results and update item option state
                WTRMenuItem menuItem = (WTRMenuItem)parsedJSON.get(WTRMenuItem.class);
                // The item id is read from the API result, not from the argument.
                itemOptionStates.put(menuItem.id, ItemOptionLoadingState.ITEM_OPTION_LOADING_STATE_LOADED);

                // load the options of the next item that isn't loaded yet
                for (Map.Entry<Long, ItemOptionLoadingState> optionEntry : itemOptionStates.entrySet()) {

                    Long menuItemId = optionEntry.getKey();
                    ItemOptionLoadingState state = optionEntry.getValue();

                    if (state == ItemOptionLoadingState.ITEM_OPTION_LOADING_STATE_NOT_LOADED) {
                        WTRMenuItem fetchMenuItem = null;

                        for (int index = 0; index < menuItems.size(); index++) {
                            if (menuItems.get(index).id == menuItemId) {
                                fetchMenuItem = menuItems.get(index);
                                break;
                            }
                        }

                        if (fetchMenuItem != null) {
                            loadItemOptions(fetchMenuItem);
                        } else {
                            itemOptionStates.put(menuItemId, ItemOptionLoadingState.ITEM_OPTION_LOADING_STATE_LOAD_FAILED);
                            continue;
                        }

                        // Returns after starting one fetch, so only one request is in flight at a
                        // time; that request's completion continues the scan.
                        return;
                    }
                }

                menuLoaded = true;
                menuLoadFailed = false;
                menuLoading = false;
                handlePendingReorder();
            }

            @Override
            public void apiRequestFailed(int requestType, String error) {
                menuLoaded = false;
                menuLoadFailed = true;
                menuLoading = false;

                handlePendingReorder();
            }
        });
    }

    /**
     * Looks up an option by primary key in the local greenDAO menu database. unique() returns null
     * when no row matches.
     */
    private static WTROption findOption(long id) {
        return QueryBuilder.internalCreate(((WTRApplication)WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().optionDao).where(WTROptionDao.Properties.Id.eq(id)).build().unique();
    }

    /**
     * Looks up an option item by primary key in the same local database, or returns null.
     */
    private static WTROptionItem findOptionItem(long id) {
        return QueryBuilder.internalCreate(((WTRApplication)WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().optionItemDao).where(WTROptionItemDao.Properties.Id.eq(id)).build().unique();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    /**
     * Runs the load chain until one load succeeds: fetch the restaurant when it is missing
     * locally, then the menu backbone, then query the ordered items and fetch their options.
     * onCreateView must already have filled itemOptionStates, because its keys select the menu
     * rows.
     */
    @Override
    public final void onStart() {
        super.onStart();

        if (!menuLoaded && recentOrder != null) {
            // menuLoading is set before the async calls, so an order-again tap in the meantime is
            // deferred.
            menuLoading = true;

            // load restaurant if needed
            if (recentOrder.getRestaurant() == null || findRestaurant(recentOrder.getRestaurantId().longValue()) == null) {
                WTRAPIv2Service.instance.fetchRestaurant(recentOrder.getRestaurantId(), new CompletionHandler() {
                    @Override
                    public void apiRequestCompleted(int requestType, Map<Class<?>, Object> parsedJSON) {
                        // The restaurant just fetched is read back from the local database by its
                        // id.
                        WTRAPIv2Service.instance.fetchMenuBackbone(findRestaurant(recentOrder.getRestaurantId().longValue()), new CompletionHandler() {
                            @Override
                            public void apiRequestCompleted(int requestType, Map<Class<?>, Object> parsedJSON) {
                                Set<Long> menuItemIds = itemOptionStates.keySet();

                                menuItems = QueryBuilder.internalCreate(((WTRApplication)WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().menuItemDao).where(WTRMenuItemDao.Properties.Id.in(menuItemIds)).build().list();

                                // If no ordered item is in the menu, the load counts as done, and
                                // a later reorder marks every item unavailable.
                                if (menuItems.size() == 0) {
                                    menuLoaded = true;
                                    menuLoading = false;
                                    menuLoadFailed = false;
                                    handlePendingReorder();
                                    return;
                                }

                                // The disjunction of the requested ids and the found ids gives the
                                // requested ids that have no menu row; for example, {1,2,3} and
                                // {1,3} give {2}. These are marked LOAD_FAILED so the chain skips
                                // them.
                                if (menuItems.size() != menuItemIds.size()) {
                                    Set<Long> foundMenuItems = new HashSet<>();

                                    for (WTRMenuItem menuItem : menuItems) {
                                        foundMenuItems.add(menuItem.id);
                                    }

                                    Collection<Long> missingMenuItems = CollectionUtils.disjunction(menuItemIds, foundMenuItems);
                                    for (Iterator<Long> iterator = missingMenuItems.iterator(); iterator.hasNext(); ) {
                                        Long id = iterator.next();
                                        itemOptionStates.put(id, ItemOptionLoadingState.ITEM_OPTION_LOADING_STATE_LOAD_FAILED);
                                    }
                                }

                                // Option fetching starts with the first found item, and
                                // loadItemOptions moves on from there.
                                WTRMenuItem firstItem = menuItems.get(0);

                                loadItemOptions(firstItem);
                            }

                            @Override
                            public void apiRequestFailed(int requestType, String error) {
                                menuLoading = false;
                                menuLoaded = false;
                                menuLoadFailed = true;
                                handlePendingReorder();
                            }
                        });
                    }

                    @Override
                    public void apiRequestFailed(int requestType, String error) {
                        menuLoading = false;
                        menuLoaded = false;
                        menuLoadFailed = true;

                        handlePendingReorder();
                    }
                });
            } else {
                // When the restaurant is already known locally, the chain goes straight to the
                // menu backbone, with the same handling as above.
                WTRAPIv2Service.instance.fetchMenuBackbone(recentOrder.getRestaurant(), new CompletionHandler() {
                    @Override
                    public void apiRequestCompleted(int requestType, Map<Class<?>, Object> parsedJSON) {
                        Set<Long> menuItemIds = itemOptionStates.keySet();

                        menuItems = QueryBuilder.internalCreate(((WTRApplication)WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().menuItemDao).where(WTRMenuItemDao.Properties.Id.in(menuItemIds)).build().list();

                        if (menuItems.size() == 0) {
                            menuLoaded = true;
                            menuLoading = false;
                            menuLoadFailed = false;
                            handlePendingReorder();
                            return;
                        }

                        if (menuItems.size() != menuItemIds.size()) {
                            Set<Long> foundMenuItems = new HashSet<>();

                            for (WTRMenuItem menuItem : menuItems) {
                                foundMenuItems.add(menuItem.id);
                            }

                            Collection<Long> missingMenuItems = CollectionUtils.disjunction(menuItemIds, foundMenuItems);
                            for (Iterator<Long> iterator = missingMenuItems.iterator(); iterator.hasNext(); ) {
                                Long id = iterator.next();
                                itemOptionStates.put(id, ItemOptionLoadingState.ITEM_OPTION_LOADING_STATE_LOAD_FAILED);
                            }
                        }

                        WTRMenuItem firstItem = menuItems.get(0);

                        loadItemOptions(firstItem);
                    }

                    @Override
                    public void apiRequestFailed(int requestType, String error) {
                        menuLoading = false;
                        menuLoaded = false;
                        menuLoadFailed = true;
                        handlePendingReorder();
                    }
                });
            }
        }
    }

    /**
     * Returns the locally stored restaurant with this id, or null.
     */
    private static WTRRestaurant findRestaurant(long restaurantId) {
        return QueryBuilder.internalCreate(((WTRApplication)WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().restaurantDao).where(WTRRestaurantDao.Properties.Id.eq(restaurantId)).build().unique();
    }

    /**
     * Tears down what onResume and the snapshots set up. It ends the animators, removes scheduled
     * runnables and detaches every Firebase listener, so no snapshot updates the views while the
     * fragment is stopped.
     */
    @Override
    public final void onStop() {
        super.onStop();

        // onResume creates all four animators in the same block, so checking one of them covers
        // all four.
        if (labelFadeOutAnimator != null) {
            pulseAnimator.end();
            pulseAnimator.removeAllUpdateListeners();
            labelFadeOutAnimator.end();
            labelFadeOutAnimator.removeAllUpdateListeners();
            labelFadeInAnimator.end();
            labelFadeInAnimator.removeAllUpdateListeners();
            statusColorAnimator.end();
            statusColorAnimator.removeAllUpdateListeners();
        }

        // these remove any runnables that are running on delay if the activity is stopped for some reason
        if (pickupHandler != null) {
            pickupHandler.removeCallbacks(pickupRunnable);
        }

        if (deliveryHandler != null) {
            deliveryHandler.removeCallbacks(deliveryRunnable);
            // Clearing the flag lets the next delivery snapshot post deliveryRunnable again.
            lateRunnableScheduled = false;
        }

        if (orderStatusRef != null) {
            // Removes listeners from the front until the list is empty, so each listener added in
            // listenForOrderStatus is detached exactly once.
            while (listeners.size() > 0) {
                orderStatusRef.removeEventListener(listeners.get(0));
                listeners.remove(0);
            }
        }
    }

    /**
     * Subscribes a new AddItemsSubscriber to the repository's submit responses, running on a new
     * thread and delivering on the main thread. The Subscription is kept so that it can be
     * cancelled and replaced.
     */
    @Override
    protected final void subscribeForNetworkRequests() {
        Observable<Response<Order>> addItemsObservable = orderItemsRepository.submitResponses;
        addItemsObservable = addItemsObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        subscription = addItemsObservable.subscribe(new AddItemsSubscriber());
    }

    /**
     * Cancels the current response subscription, if one was made.
     */
    @Override
    protected final void unsubscribeFromNetworkRequests() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Once the views are laid out this:
     * - sizes the gap below the scroll container so it fills the scroll view
     * - measures the rate layout and shows the campaign or rating banner for completed orders
     * - for active orders, sets up the status animations and starts listening for the order status
     */
    @Override
    public final void onResume() {
        super.onResume();

        // Nothing was filled in when onCreateView found no order or no user.
        if (recentOrder == null) {
            return;
        }

        // change the layout on the scroll container to fill the view pager
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap is the scroll view's height minus the content's height, so 1800 - 1200
                // gives 600 pixels and short content still fills the scroll view. Each listener
                // removes itself after its first call.
                scrollHeight = scrollView.getHeight();
                if (containerHeight != -1) {
                    LinearLayout.LayoutParams gap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollHeight - containerHeight);
                    scrollGap.setLayoutParams(gap);
                }
                scrollView.requestLayout();
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        scrollContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                containerHeight = scrollContainer.getHeight();
                if (scrollHeight != -1) {
                    LinearLayout.LayoutParams gap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollHeight - containerHeight);
                    scrollGap.setLayoutParams(gap);
                }
                timeLayout.requestLayout();
                scrollContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        orderedItemsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { //this is a bit of a hack because for some reason the scrollview can't get the height of the layout otherwise
            @Override
            public void onGlobalLayout() {
                // Pins the items layout to its measured height and adds equal top and bottom
                // margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, orderedItemsLayout.getHeight());
                // Density is cast to int before multiplying, so 30 dp becomes 60 pixels at density
                // 2.625 and 90 pixels at 3.0.
                int margin = ((int) getActivity().getResources().getDisplayMetrics().density) * 30;
                params.setMargins(0, margin,0, margin);
                orderedItemsLayout.setLayoutParams(params);
                orderedItemsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        rateLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Measures the rate layout's natural height, then hides it so animateRateLayout
                // can slide it open from 0.
                rateLayoutHeight = rateLayout.getHeight();
                rateLayout.setVisibility(View.GONE);
                rateLayout.requestLayout();
                rateLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if(!recentOrder.getIsActive()) //if the order is already completed
                {
                    //show the campaign if there is one, OR show the end of order prompt to rate the app
                    CampaignHelper campaignHelper = CampaignHelper.getInstance();
                    // The banners need rateLayoutHeight, so a completed order chooses between a
                    // campaign and the rating prompt only after this measurement.
                    if(campaignHelper.hasValidCampaign() && campaignHelper.getValidCampaign() != null) {
                        showCampaignBanner(campaignHelper.getValidCampaign(), null);
                    } else {
                        maybeShowRatingBanner();
                    }
                }
            }
        });

        if (recentOrder.getIsActive()) {
            timeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The same measure-then-hide step for the time layout; later expansions use
                    // timeLayoutHeight.
                    timeLayoutHeight = timeLayout.getHeight();
                    timeLayout.setVisibility(View.GONE);
                    timeLayout.requestLayout();
                    timeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            final int startColor = ContextCompat.getColor(getActivity(), R.color.status_high);
            int endColor = ContextCompat.getColor(getActivity(), R.color.status_low);
            int notYetColor = ContextCompat.getColor(getActivity(), R.color.waitr_green);
            int labelNotificationColor = ContextCompat.getColor(getActivity(), R.color.waitr_light_text);

            // pulseAnimator cycles the status label and the current stage's icon between the high
            // and low status colors. It is ended right after being configured.
            pulseAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int animatedValue = (int) animator.getAnimatedValue();
                    statusLabel.setTextColor(animatedValue);

                    if (!deliveryLate) {
                        if (currentStage == 1) {
                            preparingFoodImage.setColorFilter(animatedValue, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        } else if (currentStage == 2) {
                            deliveryImage.setColorFilter(animatedValue, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            });

            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            pulseAnimator.setDuration(timeToAnimate);

            // Fades the current stage's icon from green to the high status color over 1 second,
            // after a 1 second delay. Stages other than 1 and 2 are left untouched.
            statusColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), notYetColor, startColor);
            statusColorAnimator.setDuration(1000);
            statusColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int animatedValue = (int) animator.getAnimatedValue();
                    if (currentStage == 1) {
                        preparingFoodImage.setColorFilter(animatedValue, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    } else if (currentStage == 2) {
                        deliveryImage.setColorFilter(animatedValue, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    }
                }
            });
            statusColorAnimator.setStartDelay(1000);
            pulseAnimator.end();

            timeOrderedText.setText(formatOrderDate(recentOrder));

            // The fade-out animator moves the sending and preparing labels and icons from the
            // light text color to green. The fade-in animator moves the preparing and pick-up
            // labels, and the delivery or pick-up icon, from green to the light text color. Both
            // run for 500 ms and are started together when a stage advances.
            labelFadeInAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), notYetColor, labelNotificationColor);
            labelFadeOutAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), labelNotificationColor, notYetColor);
            labelFadeOutAnimator.setDuration(500);
            labelFadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    sendingLabel.setTextColor(animatedValue);
                    preparingFoodLabel.setTextColor(animatedValue);

                    sendOrderImage.setColorFilter(animatedValue, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    preparingFoodImage.setColorFilter(animatedValue, android.graphics.PorterDuff.Mode.SRC_ATOP);
                }

            });
            labelFadeInAnimator.setDuration(500);
            // A StageTextUpdateListener built with this fragment is attached before the color
            // listener.
            labelFadeInAnimator.addUpdateListener(new StageTextUpdateListener(this));
            labelFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    preparingFoodLabel.setTextColor(animatedValue);
                    pickUpLabel.setTextColor(animatedValue);
                    if (orderMethod == WtrOrderMethod.ORDER_METHOD_DELIVERY) {
                        deliveryImage.setColorFilter(animatedValue, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    } else {
                        pickUpImage.setColorFilter(animatedValue, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    }
                }

            });
            // Canceled orders get the animators but no status listener.
            if (recentOrder.getIsCanceled()) {
                return;
            }

            // animate the status
            currentStage = -1;
            // With currentStage reset just above, the first snapshot after each resume sets its
            // stage directly instead of animating a transition.
            listenForOrderStatus();
        }
    }

    /**
     * Authenticates against the order's status node, whose path is the base URL, then
     * order_statuses/, then the order id. On success it attaches a value listener that passes
     * every snapshot to onOrderStatusChanged. On failure it may log out, or retry by calling
     * itself while a token refresh is pending.
     */
    final void listenForOrderStatus () {

        //authenticate with Firebase and listen for changes of the order status
        String firebaseBaseUrl = WTRFirebaseManager.getSharedManager(getActivity()).getFirebaseBaseUrl();
        String endpoint = "order_statuses/";
        String endpointUrl = firebaseBaseUrl + endpoint + recentOrder.getOrderId();

        orderStatusRef = FirebaseDatabase.getInstance().getReferenceFromUrl(endpointUrl);
        WTRFirebaseManager.getSharedManager(getActivity()).authenticate(orderStatusRef, new WTRFirebaseManager.AuthCompletionHandler() {
            @Override
            public void onAuthSuccess (FirebaseAuth firebaseAuth) {

                ValueEventListener orderStatusListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        onOrderStatusChanged(dataSnapshot);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                };

                // The listener is recorded so that onStop can detach it. Each successful call adds
                // one.
                orderStatusRef.addValueEventListener(orderStatusListener);
                listeners.add(orderStatusListener);
            }

            @Override
            public void onAuthFailure (Exception error) {
                if (error != null) {
                    Log.e(TAG, "ERROR authenticating with Firebase: " + error.getMessage());

                    // For "No Valid Access Credential": with a user and no refresh pending, it
                    // logs out; with no user and no refresh pending, it stops. When a refresh is
                    // pending there is no break, so it falls through to the retry below, which
                    // "Failed to get Refresh Token" also reaches.
                    switch (error.getMessage()) {
                        case "No Valid Access Credential":
                            if (SessionManager.getInstance().currentUser != null && !SessionManager.getInstance().refreshPending) {
                                SessionManager.getInstance().logout2();
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), "It seems like you have been logged out, please login again.", Toast.LENGTH_LONG).show();
                                }
                                Intent intent = new Intent(FacebookSdk.getApplicationContext(), RestaurantListActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                return;
                            } else if (!SessionManager.getInstance().refreshPending) {
                                return;
                            }
                            // a token refresh is pending, so try again
                        case "Failed to get Refresh Token":
                            listenForOrderStatus();
                            break;
                    }
                }
            }
        }, true);
    }

    // updates the status views from the order status stored in Firebase
    void onOrderStatusChanged(DataSnapshot dataSnapshot) {
        // Snapshots can arrive after the fragment has left its activity, and they are ignored
        // then.
        if (getActivity() == null) {
            return;
        }

        Log.v(TAG, "Firebase state changed:\n" + (dataSnapshot.getValue() != null ? dataSnapshot.getValue().toString() : "<null>"));

        // An empty node hides the live status views.
        if (dataSnapshot.getValue() == null) {
            activeLayout.setVisibility(View.GONE);
            return;
        }

        FirebaseOrderStatus firebaseOrderStatus = dataSnapshot.getValue(FirebaseOrderStatus.class);

        // A node that cannot be mapped to FirebaseOrderStatus hides the status. The toast is shown
        // only while the fragment is attached; otherwise the exception is logged to Crashlytics
        // and the loading view is hidden.
        if (firebaseOrderStatus == null) {
            activeLayout.setVisibility(View.GONE);
            if (isAdded()) {
                Toast.makeText(getActivity(), "We had a hard time getting your order status. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }
            Crashlytics.logException(new HttpResponseException("isAdded returned false. Order Status: onChange"));
            loadingView.setVisibility(View.GONE);
            return;
        }

        // Checks run in a fixed order: rejection, delivery cancellation, ready-by text, not yet
        // accepted, then order type. A rejection shows the canceled text, collapses the time
        // layout if it was open in stage 1 or 2, and resets the stage to -1.
        if (firebaseOrderStatus.getRejected_timestamp() != null) {
            statusLabel.setText(R.string.order_status_canceled);
            statusLabel.setVisibility(View.VISIBLE);
            if (currentStage == 1 || currentStage == 2) {
                animateTimeLayout(timeLayoutHeight, 0, null);
            }
            if (activeLayout.getVisibility() == View.VISIBLE) {
                activeLayout.setVisibility(View.GONE);
            }
            currentStage = -1;
            return;
        }

        // Any later snapshot that is not rejected brings the live views back.
        if (activeLayout.getVisibility() == View.GONE) {
            activeLayout.setVisibility(View.VISIBLE);
        }

        // A delivery cancellation hides the live views and the status label. Whenever a delivery
        // object is present, its event type must be non-null.
        if (firebaseOrderStatus.getDelivery() != null && firebaseOrderStatus.getDelivery().getEvent_type().equals("cancellation")) {
            if (currentStage == 1 || currentStage == 2) {
                animateTimeLayout(timeLayoutHeight, 0, null);
            }
            if (activeLayout.getVisibility() == View.VISIBLE) {
                activeLayout.setVisibility(View.GONE);
            }
            statusLabel.setVisibility(View.GONE);
            return;
        }

        // ready_by is in seconds, so it is multiplied by 1000 to build the Date. The formatted
        // text is kept for the waiting-for-acceptance message.
        if (firebaseOrderStatus.getReady_by() != null) {
            Long readyBy = firebaseOrderStatus.getReady_by();
            if (readyBy != null) {
                SimpleDateFormat readyByFormat = new SimpleDateFormat("MMMM dd, yyyy  |  hh:mm a", Locale.US);
                readyByFormat.setTimeZone(TimeZone.getDefault());
                formattedReadyBy = readyByFormat.format(new Date(readyBy * 1000L));
            }
        }

        // the order hasn't been accepted yet
        if (firebaseOrderStatus.getAccepted_timestamp() == null && currentStage != 0) {
            // Stage 0 is entered once. Text priority is: plain sending when there is neither a
            // ready-by time nor a future date, then the ready-by time, then the order's future
            // date, each worded for delivery or carryout. A later unaccepted snapshot skips this
            // block and goes on to the order type checks.
            currentStage = 0;
            sendReceiptButton.setVisibility(View.GONE);

            if (recentOrder.getFutureDeliveryDateString() == null && formattedReadyBy == null) {
                statusLabel.setText(R.string.order_status_sending);
            } else if (formattedReadyBy != null) {
                if (recentOrder.getOrderMethod().equals(WtrOrderMethod.ORDER_METHOD_DELIVERY)) {
                    statusLabel.setText(String.format(getActivity().getResources().getString(R.string.order_status_future_delivery), formattedReadyBy));
                } else {
                    statusLabel.setText(String.format(getActivity().getResources().getString(R.string.order_status_future_carryout), formattedReadyBy));
                }
            } else if (recentOrder.getOrderMethod().equals(WtrOrderMethod.ORDER_METHOD_DELIVERY)) {
                statusLabel.setText(String.format(getActivity().getResources().getString(R.string.order_status_future_delivery), recentOrder.getFutureDeliveryDateString()));
            } else {
                statusLabel.setText(String.format(getActivity().getResources().getString(R.string.order_status_future_carryout), recentOrder.getFutureDeliveryDateString()));
            }

            sendingLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_green));
            sendOrderImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_green), android.graphics.PorterDuff.Mode.SRC_ATOP);
            preparingFoodImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
            deliveryImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
            pickUpImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
            timeToEatImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
            statusColorAnimator.start();
            sendReceiptButton.setVisibility(View.GONE);
            return;
        }

        // Without an order type there is nothing more to show.
        if (firebaseOrderStatus.getOrder_type() == null) {
            return;
        }

        switch (firebaseOrderStatus.getOrder_type()) {
            case "delivery": {
                FirebaseDelivery firebaseDelivery = firebaseOrderStatus.getDelivery();
                if (firebaseDelivery != null) {
                    // The estimated delivery time, in seconds, is shown as h:mm plus AM/PM.
                    Long estimatedDeliveryTimestamp = firebaseDelivery.getEstimated_delivery_timestamp();
                    if (estimatedDeliveryTimestamp != null) {
                        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm", Locale.US);
                        timeText.setText(timeFormat.format(new Date(estimatedDeliveryTimestamp * 1000L)));
                        SimpleDateFormat amPmFormat = new SimpleDateFormat("a", Locale.US);
                        amPmText.setText(amPmFormat.format(new Date(estimatedDeliveryTimestamp * 1000L)));

                        // offset between the wall clock and the uptime clock used by the handler
                        long uptimeOffset = Calendar.getInstance().getTimeInMillis() - SystemClock.uptimeMillis();
                        // The late runnable is posted once per start. For example, a wall clock of
                        // 50,000 ms and an uptime of 20,000 ms give an offset of 30,000; an
                        // estimate of 60 s is then posted at uptime 30,000, ten seconds from now.
                        // An estimate that has already passed sets deliveryLate at once and posts
                        // nothing.
                        deliveryLate = estimatedDeliveryTimestamp * 1000L <= Calendar.getInstance().getTimeInMillis();
                        if (!deliveryLate && !lateRunnableScheduled) {
                            lateRunnableScheduled = true;
                            deliveryHandler.postAtTime(deliveryRunnable, estimatedDeliveryTimestamp * 1000L - uptimeOffset);
                        }
                    }

                    // Accepted but not yet picked up means preparing. From a fresh stage it is set
                    // directly; otherwise it advances one stage with the label animations and
                    // expands the time layout.
                    if (firebaseOrderStatus.getAccepted_timestamp() != null && firebaseDelivery.getPicked_up_timestamp() == null && currentStage != 1) {
                        if (currentStage == -1) {
                            showPreparingStage();
                            return;
                        }
                        sendReceiptButton.setVisibility(View.VISIBLE);
                        currentStage++;
                        labelFadeOutAnimator.start();
                        labelFadeInAnimator.start();
                        animateTimeLayout(0, timeLayoutHeight, null);
                        return;
                    }

                    // Picked up but not yet delivered means on the way. The driver's first name is
                    // stored first so the stage text can use it; the time layout is left as it is
                    // here.
                    if (firebaseDelivery.getPicked_up_timestamp() != null && firebaseDelivery.getDelivered_timestamp() == null && currentStage != 2) {
                        if (firebaseDelivery.getDriver() != null) {
                            driverName = firebaseDelivery.getDriver().getFirst_name();
                        }
                        if (currentStage == -1) {
                            showOnTheWayStage();
                            return;
                        }
                        sendReceiptButton.setVisibility(View.VISIBLE);
                        currentStage++;
                        labelFadeOutAnimator.start();
                        labelFadeInAnimator.start();
                        return;
                    }

                    // Delivered: from a fresh stage, every icon is set statically and the campaign
                    // or delivered banner is shown at once. After a live transition, the banner
                    // appears when the time layout finishes collapsing.
                    if (firebaseDelivery.getDelivered_timestamp() != null && currentStage != 3) {
                        if (currentStage == -1) {
                            showCampaignOrBanner(firebaseDelivery);
                            currentStage = 3;
                            sendReceiptButton.setVisibility(View.VISIBLE);
                            pickUpLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_light_text));
                            timeToEatLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_green));
                            statusLabel.setText(R.string.order_status_delivered);
                            timeToEatImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_green), android.graphics.PorterDuff.Mode.SRC_ATOP);
                            pickUpImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
                            deliveryImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
                            preparingFoodImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
                            sendOrderImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
                            statusColorAnimator.start();
                            return;
                        }
                        sendReceiptButton.setVisibility(View.VISIBLE);
                        currentStage++;
                        labelFadeOutAnimator.start();
                        labelFadeInAnimator.start();
                        animateTimeLayout(timeLayoutHeight, 0, firebaseDelivery);
                    }
                    return;
                }
                // A delivery order without a delivery object leaves the switch with nothing
                // changed.
                break;
            }
            case "carryout": {
                FirebaseCarryout firebaseCarryout = firebaseOrderStatus.getCarryout();
                if (firebaseCarryout != null) {
                    // A ready-for-pickup time is set but the ready flag is not. The time is shown;
                    // then, if NtpClock is already past it and no stage is set, the pick-up stage
                    // is shown. Otherwise the order enters preparing and pickupRunnable is
                    // scheduled for that time, using the same wall-clock-to-uptime offset as
                    // deliveries.
                    if (firebaseCarryout.getReady_for_pickup_timestamp() != null && currentStage != 1
                            && (firebaseOrderStatus.getIs_ready_for_pickup() == null || !firebaseOrderStatus.getIs_ready_for_pickup())) {
                        Long readyForPickupTimestamp = firebaseCarryout.getReady_for_pickup_timestamp();
                        Date readyForPickupDate = new Date(readyForPickupTimestamp * 1000L);
                        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm", Locale.US);
                        timeText.setText(timeFormat.format(new Date(readyForPickupTimestamp * 1000L)));
                        SimpleDateFormat amPmFormat = new SimpleDateFormat("a", Locale.US);
                        amPmText.setText(amPmFormat.format(new Date(readyForPickupTimestamp * 1000L)));

                        if (NtpClock.getInstance().getCurrentTime().after(readyForPickupDate)) {
                            if (currentStage == -1) {
                                showOnTheWayStage();
                                return;
                            }
                        } else {
                            if (currentStage == -1) {
                                showPreparingStage();
                            } else {
                                sendReceiptButton.setVisibility(View.VISIBLE);
                                currentStage++;
                                labelFadeOutAnimator.start();
                                labelFadeInAnimator.start();
                                animateTimeLayout(0, timeLayoutHeight, null);
                            }
                            // offset between the wall clock and the uptime clock used by the handler
                            long uptimeOffset = Calendar.getInstance().getTimeInMillis() - SystemClock.uptimeMillis();
                            pickupHandler.postAtTime(pickupRunnable, readyForPickupTimestamp * 1000L - uptimeOffset);
                        }
                        return;
                    }

                    // The ready flag on its own advances to the pick-up stage and collapses the
                    // time layout, or sets that stage directly from a fresh stage.
                    if (firebaseOrderStatus.getIs_ready_for_pickup() != null && firebaseOrderStatus.getIs_ready_for_pickup()) {
                        if (currentStage == -1) {
                            showOnTheWayStage();
                            return;
                        }
                        sendReceiptButton.setVisibility(View.VISIBLE);
                        currentStage++;
                        labelFadeOutAnimator.start();
                        labelFadeInAnimator.start();
                        animateTimeLayout(timeLayoutHeight, 0, null);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows the campaign's mobile banner when it has a call to action. It tints and labels the
     * button, loads the image, fills the description and wires the button to CampaignActivity.
     * Without a mobile banner or CTA, it falls back to the delivered banner when a delivery is
     * known, and to the rating prompt otherwise.
     */
    private void showCampaignBanner(final Campaign campaign, FirebaseDelivery firebaseDelivery) {
        if(campaign.getPromotions().getMobileBanner() != null) {
            Cta cta = null;

            if(campaign.getPromotions().getMobileBanner().getCta() != null) {
                cta = campaign.getPromotions().getMobileBanner().getCta();
            }

            if(cta != null) {

                // bgColor and textColor must be strings that Color.parseColor accepts, such as
                // #RRGGBB, or it throws IllegalArgumentException. The button background is
                // multiplied with the background color.
                campaignCtaButton.getBackground().setColorFilter(Color.parseColor(cta.getBgColor()), PorterDuff.Mode.MULTIPLY);
                campaignCtaButton.setTextColor(Color.parseColor(cta.getTextColor()));
                campaignCtaButton.setText(cta.getText());


                if (campaign.getPromotions().getMobileBanner().getImageUrl() != null && !campaign.getPromotions().getMobileBanner().getImageUrl().equals("")) {
                    final Promotion promotionReference = campaign.getPromotions().getMobileBanner();
                    // resize(0, 640) with onlyScaleDown shrinks taller images to 640 pixels high,
                    // keeping the aspect ratio, and never enlarges smaller ones. The memory cache
                    // is skipped.
                    Picasso.with(getActivity())
                        .load(promotionReference.getImageUrl())
                        .resize(0, 640)
                        .onlyScaleDown()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(campaignImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (isAdded()) {
                            campaignImage.setVisibility(View.VISIBLE);

                            float scale = getActivity().getResources().getDisplayMetrics().density;
                            // Target height in pixels; 140 dp at density 3.0 gives 420.
                            final int actualHeight = (int) (CAMPAIGN_BANNER_HEIGHT * scale);

                            if (isAdded()) {
                                String message = "Message: The app showed rate layout " + " userId: " + WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
                                Crashlytics.logException(new HttpResponseException(message));
                            }

                            if (actualHeight > 0) {
                                campaignBanner.setVisibility(View.VISIBLE);
                            }

                            // The banner grows from 0 over 500 ms. A computed height under 150
                            // pixels also removes the description's minimum line count.
                            ValueAnimator slideAnimator = ValueAnimator.ofInt(0, actualHeight);
                            slideAnimator.setDuration(500);
                            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int value = (Integer) animation.getAnimatedValue();
                                    campaignBanner.getLayoutParams().height = value;
                                    campaignBanner.requestLayout();

                                    if (actualHeight < 150) {
                                        campaignDescription.setMinLines(0);
                                    }

                                    if (animation.getAnimatedFraction() == 1 && value == 0) {
                                        campaignBanner.setVisibility(View.GONE);
                                    }
                                }
                            });
                            slideAnimator.start();
                        }
                    }

                    @Override
                    public void onError() {
                        // If the image fails to load, the banner is not opened and the rating
                        // prompt is considered instead.
                        campaignImage.setVisibility(View.GONE);
                        maybeShowRatingBanner();
                    }
                });
                } else {
                    campaignImage.setVisibility(View.GONE);
                }

                if (campaign.getPromotions().getMobileBanner().getDescription() != null && !campaign.getPromotions().getMobileBanner().getDescription().equals("")) {
                    campaignDescription.setText(campaign.getPromotions().getMobileBanner().getDescription());
                    campaignDescription.setVisibility(View.VISIBLE);
                } else {
                    campaignDescription.setVisibility(View.GONE);
                }

                campaignCtaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CampaignActivity.class);
                        intent.putExtra("campaign_id", campaign.getId());
                        intent.putExtra("campaign_toolbar_title", campaign.getTitle());
                        startActivity(intent);

                        AnalyticsSDKHelper.getInstance(getActivity()).logCampaignOrderStatusClicked(campaign.getId(), campaign.getTitle());
                    }
                });

                // The view event is logged as soon as the banner is set up, before the image has
                // finished loading.
                AnalyticsSDKHelper.getInstance(getActivity()).logCampaignOrderStatusViewed(campaign.getId(), campaign.getTitle());

            } else if (firebaseDelivery != null) {
                maybeShowDeliveredBanner(firebaseDelivery);
            } else {
                maybeShowRatingBanner();
            }

        } else if (firebaseDelivery != null) {
            maybeShowDeliveredBanner(firebaseDelivery);
        } else {
            maybeShowRatingBanner();
        }
    }


    /**
     * For a delivered order, a valid campaign is shown when there is one; otherwise the
     * delivered-on-time banner check runs.
     */
    private void showCampaignOrBanner(FirebaseDelivery firebaseDelivery) {
        CampaignHelper campaignHelper = CampaignHelper.getInstance();
        if (campaignHelper.hasValidCampaign() && campaignHelper.getValidCampaign() != null) {
            showCampaignBanner(campaignHelper.getValidCampaign(), firebaseDelivery);
        } else {
            maybeShowDeliveredBanner(firebaseDelivery);
        }
    }

    /**
     * Counts distinct order ids in an application-wide set while the banner flag is on. When the
     * set already holds 3 or more ids, or this order brings it to 3, the flag is turned off and
     * the rate layout slides open, so the prompt shows once. For example, 2 stored ids plus this
     * new id make 3 and show the prompt; a repeated id changes nothing.
     */
    private void maybeShowRatingBanner() {
        if (isAdded()) {
            WTRApplication context = (WTRApplication) getActivity().getApplication();
            if (context.getShowBanner()) {
                if (context.getSuccessfulDeliveryList().size() >= 3) {
                    context.setShowBanner(false);
                    animateRateLayout(0, rateLayoutHeight);
                } else if (recentOrder != null && !context.getSuccessfulDeliveryList().contains(recentOrder.getOrderId())) {
                    Set<String> deliveryList = context.getSuccessfulDeliveryList();
                    deliveryList.add(recentOrder.getOrderId());
                    context.setSuccessfulDeliveryList(deliveryList);
                    if (context.getSuccessfulDeliveryList().size() >= 3) {
                        context.setShowBanner(false);
                        animateRateLayout(0, rateLayoutHeight);
                    }
                }
            }
        }
    }
    /**
     * Uses the same counting as maybeShowRatingBanner, but only deliveries with both timestamps
     * whose delivered time is not later than the estimate count. A delivery at 1,200 s against an
     * estimate of 1,500 s counts.
     */
    private void maybeShowDeliveredBanner(FirebaseDelivery firebaseDelivery) {
        if (firebaseDelivery == null || firebaseDelivery.getDelivered_timestamp() == null || firebaseDelivery.getEstimated_delivery_timestamp() == null || !isAdded() || firebaseDelivery.getDelivered_timestamp() > firebaseDelivery.getEstimated_delivery_timestamp()) {
            return;
        } else {
            WTRApplication context = (WTRApplication) getActivity().getApplication();
            if (context.getShowBanner()) {
                if (context.getSuccessfulDeliveryList().size() >= 3) {
                    context.setShowBanner(false);
                    animateRateLayout(0, rateLayoutHeight);
                } else if (recentOrder != null && !context.getSuccessfulDeliveryList().contains(recentOrder.getOrderId())) {
                    context.getSuccessfulDeliveryList().add(recentOrder.getOrderId());
                    if (context.getSuccessfulDeliveryList().size() >= 3) {
                        context.setShowBanner(false);
                        animateRateLayout(0, rateLayoutHeight);
                    }
                }
            }
        }
    }

    /**
     * Shows the receipt confirmation with the user's email in a medium-font span. After show(),
     * the dialog width is set to 85% of the screen, so 918 of 1080 pixels.
     */
    private void showReceiptSentDialog() {
        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater dialogInflater = getActivity().getLayoutInflater();
            View dialogLayout = dialogInflater.inflate(R.layout.modal_sent_email_receipt, null);

            builder.setView(dialogLayout);

            final AlertDialog dialog = builder.create();

            TextView confirmationMessage = (TextView) dialogLayout.findViewById(R.id.receipt_message);

            SpannableStringBuilder confirmationMessageBuilder = new SpannableStringBuilder();
            CalligraphyTypefaceSpan mediumSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getActivity().getAssets(), "fonts/AvenirNext-Medium.ttf"));

            confirmationMessageBuilder.append(String.format(getActivity().getResources().getString(R.string.receipt_message), user.getEmail()));
            confirmationMessageBuilder.setSpan(mediumSpan , 20, 21 + user.getEmail().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            confirmationMessage.setText(confirmationMessageBuilder, TextView.BufferType.SPANNABLE);

            Button confirmButton = (Button) dialogLayout.findViewById(R.id.receipt_okay);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            if (dialog.getWindow() != null) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int width = (int) (metrics.widthPixels * 0.85);
                dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);

            }
        }
    }

    /**
     * Receives the server's responses to reorder submissions. A 200 opens the menu of the
     * reordered restaurant. Completion and error both cancel the current subscription and
     * subscribe a fresh subscriber to renewOrderResponses, so later submissions are still heard.
     */
    final class AddItemsSubscriber extends Subscriber<Response<Order>> {

        @Override
        public void onCompleted() {
            Log.e("Add Items", "in onCompleted");

            subscription.unsubscribe();

            // This resubscription runs on the io scheduler, unlike the new thread used in
            // subscribeForNetworkRequests.
            subscription = orderItemsRepository.renewOrderResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AddItemsSubscriber());

            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable e) {
            subscription.unsubscribe();

            subscription = orderItemsRepository.renewOrderResponses().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AddItemsSubscriber());

            loadingView.setVisibility(View.GONE);
            // Errors also hide the loading view and show a toast built from the throwable.
            ErrorToaster.getInstance().showError(getActivity(), e);
        }

        @Override
        public void onNext(Response<Order> orderItemsResponse) {
            Log.e("Add Items", "in OnNext");

            if (orderItemsResponse.code() == 200) {
                Intent intent = new Intent(getActivity(), MenuActivity.class);
                intent.putExtra("restaurant_id", recentOrder.getRestaurantId());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }
}
