/*
 * Renders the current cart or group check held in WTROrderedItemsStore and drives its submission.
 * Members' items go into per-member list views, carryout or delivery is picked from the
 * restaurant's method bitmask, and one of three modes is set up: a quick-purchase sheet (phone,
 * address, card, swipe to submit), a sheet for changing the card on a group share already
 * submitted, or no sheet. Requests go out through RxJava to the users, orders and deliveries
 * services; OrderUpdates results come back on streams subscribed in subscribeForNetworkRequests,
 * and each subscriber re-subscribes itself after a terminal event. EventBus events, received
 * between onStart and onStop, rebuild the item lists. updateTotals must run before a swipe
 * submission, because the submission's financials copy its subtotal, tax, gratuity and total
 * fields.
 */
package com.alvero.fragment;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.activity.AddAddressActivity;
import com.alvero.activity.AddCreditCardActivity;
import com.alvero.activity.AddTelephoneActivity;
import com.alvero.activity.CarryoutActivity;
import com.alvero.activity.ConfirmNumberActivity;
import com.alvero.activity.MainActivity;
import com.alvero.activity.MenuActivity;
import com.alvero.activity.OrderSentActivity;
import com.alvero.activity.PaymentActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.activity.SelectOrderTypeActivity;
import com.alvero.adapter.CreditCardAdapter2;
import com.alvero.adapter.OrderedItemListAdapter;
import com.alvero.adapter.SelectableAddressAdapter;
import com.alvero.adapter.SelectablePhoneAdapter;
import com.alvero.auth.OrderUpdates;
import com.alvero.customui.WTRNonScrollingListView;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.FirebaseUpdatedEvent;
import com.alvero.model.LogInConflictEvent;
import com.alvero.model.RecentOrder;
import com.alvero.model.RecentOrders;
import com.alvero.model.RemoveServerDataEvent;
import com.alvero.model.SelectedRecentOrder;
import com.alvero.model.SwipeNBuyHelper;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.WtrOrderMethod;
import com.alvero.model.deliverymodels.DeliveryAvailability;
import com.alvero.model.orderfirebasemodels.FirebaseCreditCard;
import com.alvero.model.orderfirebasemodels.FirebaseMemberOrder;
import com.alvero.model.orderfirebasemodels.FirebaseOrder;
import com.alvero.model.ordermodels.CreditCard;
import com.alvero.model.ordermodels.NewCancellation;
import com.alvero.model.ordermodels.NewFinancials;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.model.ordermodels.NewSubmission;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.ordermodels.PaymentTokenBody;
import com.alvero.model.usermodels.Address;
import com.alvero.model.usermodels.Card;
import com.alvero.model.usermodels.Location;
import com.alvero.model.usermodels.NewAddress;
import com.alvero.model.usermodels.NewPhone;
import com.alvero.model.usermodels.Phone;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.deliveriesapi.DeliveriesService;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.utility.BooleanCallback;
import com.alvero.utility.CustomBottomSheetBehavior;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpResponseException;
import com.alvero.utility.NtpClock;
import com.alvero.utility.SwipeButton;
import io.shortlink.LinkShortener;
import io.shortlink.ShortLink;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Reads most of its state from the WTROrderedItemsStore and SessionManager singletons each time it
 * needs it. The fields below hold only view bindings, adapter instances, pending-selection
 * bookkeeping and the totals last computed for the quick-purchase sheet.
 */
public class OrderReviewFragment extends BaseFragment2 {

	/**
	 * Behavior of the quick-purchase sheet, assigned only in the first branch of onCreateView.
	 * Code that can also run in the other modes either null-checks it or first checks that
	 * mBottomSheetLayout is visible.
	 */
	CustomBottomSheetBehavior bottomSheetBehavior;
	/**
	 * Behavior of the sheet that swaps the card on a group share already submitted. It is assigned
	 * only in the second branch of onCreateView and is null-checked everywhere else.
	 */
	private CustomBottomSheetBehavior updateCardSheetBehavior;
	/**
	 * Menu captured in onCreateOptionsMenu, or in onPrepareOptionsMenu if still unset.
	 * hideMenuItem, showMenuItem and setMenuItemTitle dereference it and the found item with no
	 * checks, so they may only run once this menu exists.
	 */
	private Menu optionsMenu;
	/**
	 * Slide offset from the previous onSlide call, reset to 0 when the quick-purchase sheet is
	 * built. onSlide uses it as the end value of the submit button's translation before
	 * overwriting it with the new offset.
	 */
	private float sheetSlideOffset;
	private UsersApiClient usersApiClient;
	private SessionManager userSession;
	private SwipeNBuyHelper swipeNBuyHelper;
	/**
	 * Adapters over the user's full card, address and phone lists for the selection panel.
	 * setupSelectionLists creates fresh instances each time it passes its guard.
	 */
	private CreditCardAdapter2 cardAdapter;
	private SelectableAddressAdapter addressAdapter;
	private SelectablePhoneAdapter phoneAdapter;
	/**
	 * Index in the user's full card, address or phone list whose entry is replaced by the server's
	 * response. One field serves all three kinds and is read only when the response arrives, so it
	 * must still hold the value set just before that request.
	 */
	private int selectedIndex;
	/**
	 * Requests made through this object (cancel, submit, status change, order creation) report
	 * back on its response streams, which subscribeForNetworkRequests subscribes to, rather than
	 * returning a result to the caller.
	 */
	OrderUpdates orderRepository;
	private Subscription submitOrderSubscription;
	/**
	 * String form of the last delivery price fetched. It stays null until the first successful
	 * fetch, and until then updateTotals skips its delivery branch.
	 */
	private String deliveryFeeText;
	/**
	 * -1 means no card add is pending. -2 marks an add started from the update-card sheet. Any
	 * other value is the card count recorded before AddCreditCardActivity opened; onResume
	 * compares it with the new count to find out whether a card was added.
	 */
	private int selectedCardIndex = -1;
	/**
	 * Same scheme as selectedCardIndex, minus the -2 case: -1 means nothing is pending, otherwise
	 * the value is the list size recorded just before the add screen opened.
	 */
	private int selectedAddressIndex = -1;
	private int selectedPhoneIndex = -1;
	/**
	 * Queue of member keys to remove from the group order. Removals go out one at a time through
	 * changeOrderStatus with the head key, and DeleteMemberSubscriber drops the head when a result
	 * comes back and sends the next one.
	 */
	List<String> pendingRemovalKeys;
	/**
	 * Display names for the members placeOrder queues. They are used only to build the
	 * confirmation message listing who will be removed.
	 */
	List<String> pendingRemovalNames;
	// Set by "Remove Members" before placing the order; a member removed from its row places nothing.
	private boolean placeOrderAfterRemovals;
	/**
	 * Handles for the repository streams. Each subscriber class replaces its own handle when it
	 * re-subscribes, and unsubscribeFromNetworkRequests releases whichever handle is current.
	 */
	private Subscription deleteItemsSubscription;
	private Subscription deleteOrderSubscription;
	private Subscription deleteMemberSubscription;
	private Subscription individualOrderSubscription;
	/**
	 * One adapter per member key, filled by createItemsList. getTotalItemCount sums these
	 * adapters, so the empty-cart state depends on what is registered here.
	 */
	Map<String, OrderedItemListAdapter> itemAdaptersByMember = new HashMap<>();
	/**
	 * Set only by a failed delivery availability request, and cleared again by a successful one.
	 * While set, updateSwipeNBuyState shows the empty state instead of the swipe button for
	 * delivery.
	 */
	private boolean deliveryUnavailable = false;
	/**
	 * Set after any delivery availability answer, success or failure. updateSwipeNBuyState fetches
	 * the fee only while this is false, so the fee is requested once until an address change calls
	 * fetchDeliveryFee directly.
	 */
	private boolean deliveryChecked = false;
	/**
	 * Maps a member key to the header row built for it, so a click on a row can be traced back to
	 * the member by comparing views.
	 */
	private Map<String, View> memberRowViews = new HashMap<>();
	@BindView(R.id.scrollView) ScrollView mScrollView;
	@BindView(R.id.order_review_ordered_items) LinearLayout mOrderedItemsViewGroup;
	@BindView(R.id.order_review_carryout_message) TextView mCarryoutMessage;
	@BindView(R.id.restaurant_name_layout) LinearLayout mRestaurantNameLayout;
	@BindView(R.id.restaurant_name_text_view) TextView mRestaurantNameTextView;
	@BindView(R.id.restaurant_cuisine_text_view) TextView mRestaurantCuisineTextView;
	@BindView(R.id.order_review_carryout_button) LinearLayout mCarryoutButtonLayout;
	@BindView(R.id.carryout_text_view) TextView mCarryoutText;
	@BindView(R.id.carryout_icon) ImageView mCarryoutIcon;
	@BindView(R.id.delivery_button) LinearLayout mDeliveryButtonLayout;
	@BindView(R.id.delivery_text_view) TextView mDeliveryText;
	@BindView(R.id.delivery_icon) ImageView mDeliveryIcon;
	@BindView(R.id.restaurant_no_items_message) TextView mRestaurantNoItemsMessageTextView;
	@BindView(R.id.restaurant_name_no_items) TextView mRestaurantNameNoItemsTextView;
	@BindView(R.id.restaurant_cuisine_no_items) TextView mRestaurantCuisineNoItemsTextView;
	@BindView(R.id.order_review_no_items) LinearLayout mNoItemsLayout;
	@BindView(R.id.order_method_button_layout) LinearLayout mOrderMethodButtonLayout;
	@BindView(R.id.submit_button_text_view) TextView mSubmitButtonText;
	@BindView(R.id.submit_button_price_text_view) TextView mTotalTextView;
	@BindView(R.id.submit_order_button) ConstraintLayout mSubmitOrderButton;
	@BindView(R.id.order_review_waiting_for_submission) TextView mWaitingForSubmission;
	@BindView(R.id.bottom_sheet_layout) LinearLayout mBottomSheetLayout;
	@BindView(R.id.bottom_sheet_dark_cover) View mBottomSheetDarkCover;
	@BindView(R.id.swipe_n_submit_total) TextView mBottomSheetTotal;
	@BindView(R.id.swipe_n_submit_total_label) TextView mBottomSheetTotalLabel;
	@BindView(R.id.swipe_n_submit_total_message) TextView mBottomSheetTotalMessage;
	@BindView(R.id.bottom_sheet_empty_state) LinearLayout mBottomSheetEmptyState;
	@BindView(R.id.bottom_sheet_empty_state_title) TextView mBottomSheetEmptyStateTitle;
	@BindView(R.id.phone_number_card_view) ConstraintLayout mPhoneLayout;
	@BindView(R.id.address_card_view) ConstraintLayout mAddressLayout;
	@BindView(R.id.address_separator) View mAddressSeparator;
	@BindView(R.id.credit_card_card_view) ConstraintLayout mCreditCardLayout;
	@BindView(R.id.default_phone_layout) LinearLayout mDefaultPhoneLayout;
	@BindView(R.id.default_phone_number) TextView mDefaultPhoneNumber;
	@BindView(R.id.default_phone_number_label) TextView mDefaultPhoneLabel;
	@BindView(R.id.default_address_layout) LinearLayout mDefaultAddressLayout;
	@BindView(R.id.default_address_line_one_text_view) TextView mDefaultAddressLineOne;
	@BindView(R.id.default_address_line_two_text_view) TextView mDefaultAddressLineTwo;
	@BindView(R.id.default_address_city_state_zip_text_view) TextView mDefaultAddressCityStateZip;
	@BindView(R.id.default_address_label) TextView mDefaultAddressLabel;
	@BindView(R.id.default_card_layout) LinearLayout mDefaultCardLayout;
	@BindView(R.id.default_card_label_text_view) TextView mDefaultCardLabel;
	@BindView(R.id.default_card_number_text_view) TextView mDefaultCardNumber;
	@BindView(R.id.default_card_expired_text_view) TextView mDefaultCardExpired;
	@BindView(R.id.default_swipe_n_submit_card_image_view) ImageView mDefaultCardImage;
	@BindView(R.id.new_phone_text_view) TextView mNewPhoneText;
	@BindView(R.id.new_address_text_view) TextView mNewAddressText;
	@BindView(R.id.new_card_text_view) TextView mNewCardText;
	@BindView(R.id.select_view_group) ConstraintLayout mSelectLayout;
	@BindView(R.id.select_label) TextView mSelectLabel;
	@BindView(R.id.select_recycler_view) RecyclerView mSelectRecyclerView;
	@BindView(R.id.select_new_text_view) TextView mSelectText;
	@BindView(R.id.recent_view_group) LinearLayout mRecentLayout;
	@BindView(R.id.recent_recycler_view) RecyclerView mRecentRecyclerView;
	@BindView(R.id.recent_view_more) TextView mRecentViewMore;
	@BindView(R.id.swipe_view_group) ConstraintLayout mSwipeNBuyLayout;
	@BindView(R.id.swipe_n_submit_back_arrow) ImageView mSwipeNBuyBackArrow;
	@BindView(R.id.swipe_n_submit_label) TextView mSwipeNBuyLabel;
	@BindView(R.id.swipe_n_submit_button) SwipeButton mSwipeButton;
	@BindView(R.id.swipe_n_submit_arrow) ImageView mSwipeNBuyArrow;
	@BindView(R.id.bottom_sheet_shadow) View mBottomSheetShadow;
	@BindView(R.id.bottom_sheet_loading_cover) View mLoadingView;
	@BindView(R.id.update_card_bottom_sheet_layout) LinearLayout mUpdateCardBottomSheetLayout;
	@BindView(R.id.update_card_layout) ConstraintLayout mUpdateCardLayout;
	@BindView(R.id.update_card_arrow) ImageView mUpdateCardArrow;
	@BindView(R.id.update_card_label) TextView mUpdateCardLabel;
	@BindView(R.id.update_card_shadow) View mUpdateCardShadow;
	@BindView(R.id.update_card_select_view_group) LinearLayout mUpdateCardRecentLayout;
	@BindView(R.id.update_card_recent_recycler_view) RecyclerView mUpdateCardRecentRecyclerView;
	@BindView(R.id.update_card_select_view_more) TextView mUpdateCardRecentViewMore;
	@BindView(R.id.update_card_select_label) TextView mUpdateCardSelectLabel;
	@BindView(R.id.update_card_select_recycler_view) RecyclerView mUpdateCardSelectRecyclerView;
	@BindView(R.id.update_card_select_new_text_view) TextView mUpdateCardSelectText;
	/**
	 * Adapters over only the last two entries of each list, created when the user has more than
	 * two. When present, the selection panel shows them first and offers "view more" for the full
	 * list.
	 */
	private CreditCardAdapter2 recentCardAdapter;
	private SelectableAddressAdapter recentAddressAdapter;
	private SelectablePhoneAdapter recentPhoneAdapter;
	/**
	 * Full and recent card adapters for the update-card sheet. Picking a card there pays the
	 * current member's share with that card through payOrder, rather than changing the user's
	 * default card.
	 */
	private CreditCardAdapter2 updateCardAdapter;
	private CreditCardAdapter2 updateCardRecentAdapter;
	/**
	 * Values from the last updateTotals call. The swipe submission and IndividualOrderSubscriber
	 * copy them into NewFinancials, and SubmitOrderSubscriber reports them to analytics.
	 */
	private BigDecimal subtotal;
	private BigDecimal tax;
	private BigDecimal gratuity;
	private BigDecimal total;

	/**
	 * Takes no arguments bundle; everything the fragment shows comes from the store and session
	 * singletons when the view is created.
	 */
	public static OrderReviewFragment newInstance() {
		OrderReviewFragment orderReviewFragment = new OrderReviewFragment();
		
		return orderReviewFragment;
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.fragment_order_review;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Binds views, then fills in the restaurant header and the method buttons from the store. It
	 * cancels any order still backed by local items, and finally sets up one of three bottom-sheet
	 * modes, chosen by session, check type, lead time, helper state and isOrderingEnabled.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(getLayoutResId(), container, false);
		// Must come before any use of the @BindView fields; every view reference below depends on
		// it.
		ButterKnife.bind(this, view);
		swipeNBuyHelper = new SwipeNBuyHelper();
		usersApiClient = UsersApiClient.getInstance();
		userSession = SessionManager.getInstance();
		orderRepository = new OrderUpdates(getActivity());
		pendingRemovalKeys = new ArrayList<>();
		pendingRemovalNames = new ArrayList<>();
		
		// The submit button first checks whether the restaurant is paused. placeOrder is reached
		// only afterwards, for a logged-in user.
		mSubmitOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading cover stays up while the pause check runs. The dialog paths and the
				// subscriber's follow-up actions are responsible for hiding it.
				mLoadingView.setVisibility(View.VISIBLE);
				if (SessionManager.getInstance().loggedIn) {
					long restaurantId = WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant().id;
					// The pause request runs on a new thread and delivers on the main thread to
					// IsPausedCheckSubscriber, which is handed this fragment so it can continue
					// the flow.
					Observable<Response<Void>> pauseService = OrdersService.getInstance(getContext())
							.getRestaurantPauseAvailability(String.valueOf(restaurantId))
							.subscribeOn(Schedulers.newThread())
							.observeOn(AndroidSchedulers.mainThread());
					pauseService.subscribe(new IsPausedCheckSubscriber(OrderReviewFragment.this));
				} else {
					// Not logged in: the cover is hidden at once and a login prompt is offered.
					// isAdded guards against showing it after detach, and an IllegalStateException
					// from show is only logged.
					mLoadingView.setVisibility(View.GONE);
					if (isAdded()) {
						try {
							new android.support.v7.app.AlertDialog.Builder(getActivity())
								.setTitle("Not Logged In")
								.setMessage("You need to login to submit an order.")
								.setPositiveButton("Login/Register", new RegisterPromptClickListener(OrderReviewFragment.this))
								.setNegativeButton("Cancel", null)
								.create()
								.show();
						} catch (IllegalStateException ise) {
							Log.d("ABSDIALOGFRAG", "Exception", ise);
						}
					}
				}
			}
		});

		// Captured as final so the method-button listeners below can read the restaurant's
		// supported methods when clicked.
		final WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());

		if (store.getOrderedRestaurant() != null) {
			mRestaurantNameLayout.setVisibility(View.VISIBLE);
			mRestaurantNameTextView.setText(store.getOrderedRestaurant().name);
			mRestaurantNameNoItemsTextView.setText(mRestaurantNameTextView.getText());
			if (isAdded()) {
				mRestaurantNoItemsMessageTextView.setText(String.format(getActivity().getResources().getString(R.string.order_review_no_items_message), store.getOrderedRestaurant().name));
			}
			// The carryout button shows only when the restaurant's method mask has the carryout
			// bit set. For example, a mask holding just the delivery bit gives 0 here, and the
			// button is hidden.
			if (store.getOrderedRestaurant() != null && (store.getOrderedRestaurant().orderMethodsMask & WtrOrderMethod.ORDER_METHOD_CARRYOUT.getValue()) != 0) {
				mCarryoutButtonLayout.setVisibility(View.VISIBLE);
			} else {
				mCarryoutButtonLayout.setVisibility(View.GONE);
			}
			if (store.getOrderedRestaurant() != null && (store.getOrderedRestaurant().orderMethodsMask & WtrOrderMethod.ORDER_METHOD_DELIVERY.getValue()) != 0) {
				mDeliveryButtonLayout.setVisibility(View.VISIBLE);
			} else {
				mDeliveryButtonLayout.setVisibility(View.GONE);
				// When delivery is unsupported but carryout is available, carryout is highlighted
				// and written to the store at once, so the later read of the stored method picks
				// carryout.
				if (mCarryoutButtonLayout.getVisibility() == View.VISIBLE) {
					highlightCarryoutButton();
					store.setOrderMethod(WtrOrderMethod.ORDER_METHOD_CARRYOUT);
					mCarryoutMessage.setVisibility(View.VISIBLE);
				}
			}
			// With neither bit in the mask, nothing can be ordered, so both the method buttons and
			// the submit button are hidden.
			if (store.getOrderedRestaurant() != null &&
					(store.getOrderedRestaurant().orderMethodsMask & WtrOrderMethod.ORDER_METHOD_CARRYOUT.getValue()) == 0 &&
					(store.getOrderedRestaurant().orderMethodsMask & WtrOrderMethod.ORDER_METHOD_DELIVERY.getValue()) == 0) {
				mOrderMethodButtonLayout.setVisibility(View.GONE);
				mSubmitOrderButton.setVisibility(View.GONE);
			}
			// An empty cuisine type hides the cuisine label both in the header and in the no-items
			// layout, so neither shows a blank line.
			if (store.getOrderedRestaurant().cuisineType.equals("")) {
				mRestaurantCuisineTextView.setVisibility(View.GONE);
				mRestaurantCuisineNoItemsTextView.setVisibility(View.GONE);
			} else {
				mRestaurantCuisineTextView.setVisibility(View.VISIBLE);
				mRestaurantCuisineNoItemsTextView.setVisibility(View.VISIBLE);
				mRestaurantCuisineTextView.setText(store.getOrderedRestaurant().cuisineType);
				mRestaurantCuisineNoItemsTextView.setText(mRestaurantCuisineTextView.getText());
			}
			// Fallback greeting name used when no user is logged in. It is passed, with the
			// restaurant name, into the carryout message format string.
			String userName = "there";
			if (SessionManager.getInstance().user != null) {
				userName = SessionManager.getInstance().user.getFirstName();
			}
			mCarryoutMessage.setText(String.format(getActivity().getResources().getString(R.string.order_review_carryout_message), userName, store.getOrderedRestaurant().name));
		} else {
			// No ordered restaurant: the header and method buttons are hidden and the message uses
			// a generic restaurant phrase.
			mRestaurantNameLayout.setVisibility(View.GONE);
			mOrderMethodButtonLayout.setVisibility(View.GONE);
			String userName = "there";
			if (SessionManager.getInstance().user != null) {
				userName = SessionManager.getInstance().user.getFirstName();
			}
			mCarryoutMessage.setText(String.format(getActivity().getResources().getString(R.string.order_review_carryout_message), userName, "this restaurant"));
		}
		// Any stored method other than delivery, unknown included, falls to carryout here. Both
		// select methods also write the choice back to the store.
		if (store.getOrderMethod() == WtrOrderMethod.ORDER_METHOD_DELIVERY) {
			selectDeliveryMethod();
		} else {
			selectCarryoutMethod();
		}
		mDeliveryButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDeliveryMethod();
				// Selection still happens; the toast only tells the user that carryout is not
				// offered, checked by a zero carryout bit in the mask.
				if (store.getOrderedRestaurant() != null && (store.getOrderedRestaurant().orderMethodsMask & WtrOrderMethod.ORDER_METHOD_CARRYOUT.getValue()) == 0) {
					Toast.makeText(getActivity(), "Available for Delivery only", Toast.LENGTH_LONG).show();
				}
			}
		});
		mCarryoutButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCarryoutMethod();
				if (store.getOrderedRestaurant() != null && (store.getOrderedRestaurant().orderMethodsMask & WtrOrderMethod.ORDER_METHOD_DELIVERY.getValue()) == 0) {
					Toast.makeText(getActivity(), "Available for Carryout only", Toast.LENGTH_LONG).show();
				}
			}
		});

		// Local items left in the store cause the current order id to be cancelled. The flag is
		// set before the request, and the result comes through cancelResponses to
		// DeleteOrderSubscriber, which hard-resets the store on a 200.
		if (store.getLocalItems().size() > 0) {
			NewCancellation newCancellation = new NewCancellation();
			newCancellation.setReason("Existing order was deleted");
			mLoadingView.setVisibility(View.VISIBLE);

			WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCancelled(true);
			orderRepository.cancelOrderUpdate(WTROrderedItemsStore.getInstance(getActivity()).getOrderId(), newCancellation);
		} else {
			mLoadingView.setVisibility(View.GONE);
		}
		// Makes the host call onCreateOptionsMenu and onPrepareOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		// Screen density used to turn dp values into pixels throughout this method. For example,
		// 120 dp at density 2.0 becomes 240 px.
		final float scale = getActivity().getResources().getDisplayMetrics().density;

		// Quick-purchase mode needs a logged-in user, an individual or unknown check type, no lead
		// time, an enabled helper, and a restaurant that is open with every item available. The
		// same test recurs in the method selectors and in onResume.
		if (SessionManager.getInstance().user != null && (WTROrderedItemsStore.getInstance(getActivity()).getCheckType() == WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL || WTROrderedItemsStore.getInstance(getActivity()).getCheckType() == WTROrderedItemsStore.CHECK_TYPE_UNKNOWN) &&
			WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime() <= 0 && swipeNBuyHelper.getIsEnabled() && isOrderingEnabled()) {
			// The quick-purchase sheet starts with no slide history, so the first onSlide animates
			// the submit button back toward zero offset.
			SessionManager.getInstance();
			sheetSlideOffset = 0.0f;
			// Vertical scrolling is turned off so the lists lay out at full height inside the
			// sheet instead of scrolling on their own.
			mSelectRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			});
			mRecentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			});

			// Raises the scroll view's bottom edge by 120 dp so the end of the item list is not
			// hidden under the collapsed sheet.
			AdditiveAnimator.animate(mScrollView).setDuration(0L).bottomMargin((int)(120 * scale)).start();

			mSelectLayout.setVisibility(View.GONE);
			animateSheetTo(mSwipeNBuyBackArrow, 0, (int)(0 * scale));

			// Opening a row reuses one shared selection panel. The label, add text and adapter are
			// swapped in, the recent two entries are shown first when a recent adapter exists, the
			// swipe area collapses to 0 and the back arrow grows to 40 dp.
			mPhoneLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectLayout.setVisibility(View.VISIBLE);
					mSelectLabel.setText("Phone");
					mSelectText.setText("(+) Add A Phone Number");
					mSelectRecyclerView.setAdapter(phoneAdapter);
					if (recentPhoneAdapter != null) {
						mSelectRecyclerView.setVisibility(View.GONE);
						mRecentLayout.setVisibility(View.VISIBLE);
						mRecentRecyclerView.setAdapter(recentPhoneAdapter);
					} else {
						mRecentLayout.setVisibility(View.GONE);
						mSelectRecyclerView.setVisibility(View.VISIBLE);
					}
					animateSheetTo(mSwipeNBuyLayout, 200, 0);

					animateSheetTo(mSwipeNBuyBackArrow, 200, (int)(40 * scale));
				}
			});

			// Same panel flow as the phone row, but with the address adapters and the "Delivery
			// Address" label that the add-new switch below expects.
			mAddressLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectLayout.setVisibility(View.VISIBLE);
					mSelectLabel.setText("Delivery Address");
					mSelectText.setText("(+) Add A Delivery Address");
					mSelectRecyclerView.setAdapter(addressAdapter);
					if (recentAddressAdapter != null) {
						mSelectRecyclerView.setVisibility(View.GONE);
						mRecentLayout.setVisibility(View.VISIBLE);
						mRecentRecyclerView.setAdapter(recentAddressAdapter);
					} else {
						mRecentLayout.setVisibility(View.GONE);
						mSelectRecyclerView.setVisibility(View.VISIBLE);
					}
					animateSheetTo(mSwipeNBuyLayout, 200, 0);

					animateSheetTo(mSwipeNBuyBackArrow, 200, (int)(40 * scale));
				}
			});

			// Same panel flow for cards. The "Credit Card" label is what routes the add-new tap to
			// AddCreditCardActivity.
			mCreditCardLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectLayout.setVisibility(View.VISIBLE);
					mSelectLabel.setText("Credit Card");
					mSelectText.setText("(+) Add A Credit Card");
					mSelectRecyclerView.setAdapter(cardAdapter);
					if (recentCardAdapter != null) {
						mSelectRecyclerView.setVisibility(View.GONE);
						mRecentLayout.setVisibility(View.VISIBLE);
						mRecentRecyclerView.setAdapter(recentCardAdapter);
					} else {
						mRecentLayout.setVisibility(View.GONE);
						mSelectRecyclerView.setVisibility(View.VISIBLE);
					}

					animateSheetTo(mSwipeNBuyLayout, 200, 0);

					animateSheetTo(mSwipeNBuyBackArrow, 200, (int)(40 * scale));
				}
			});

			// Returns from the selection panel to the collapsed layout. The sheet and swipe
			// heights depend on the current order method, and the back arrow shrinks to 0.
			mSwipeNBuyBackArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					animateSheetTo(mBottomSheetLayout, 200, (int)(getCollapsedSheetHeight() * scale));
					mSelectLayout.setVisibility(View.GONE);
					animateSheetTo(mSwipeNBuyLayout, 200, (int)(getSwipeNBuyCollapsedHeight() * scale));
					animateSheetTo(mSwipeNBuyBackArrow, 200, 0);
				}
			});
			// "View more" grows the sheet to 90 percent of its parent's measured height and swaps
			// the recent list for the full one. For example, a parent of 2000 px gives 1800 px.
			mRecentViewMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdditiveAnimator.animate(mBottomSheetLayout).setDuration(200).height((int)(((View)mBottomSheetLayout.getParent()).getMeasuredHeight() * 0.9)).start();
					mRecentLayout.setVisibility(View.GONE);
					mSelectRecyclerView.setVisibility(View.VISIBLE);
				}
			});

			// The add-new link decides what to add by the panel label currently shown, lowercased.
			// Any other label does nothing.
			mSelectText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String newType = mSelectLabel.getText().toString().toLowerCase();
					switch (newType) {

						case "phone":
							// The list size is stored before the add screen opens. If onResume
							// later finds a longer list, the new last entry becomes the default;
							// for example, with 2 phones it stores 2, and 3 phones on return
							// selects index 2.
							selectedPhoneIndex = SessionManager.getInstance().user.getPhones().size();
							Bundle bundle = new Bundle();
							bundle.putString("parent_fragment", ProfileFragment.class.toString());
							Intent newPhoneIntent = new Intent(getActivity(), AddTelephoneActivity.class);
							newPhoneIntent.putExtras(bundle);
							startActivity(newPhoneIntent);
							break;
						case "delivery address":
							selectedAddressIndex = SessionManager.getInstance().user.getAddresses().size();
							Bundle bundle2 = new Bundle();
							bundle2.putString("parent_fragment", ProfileFragment.class.toString());
							Intent newAddressIntent = new Intent(getActivity(), AddAddressActivity.class);
							newAddressIntent.putExtras(bundle2);
							startActivity(newAddressIntent);
							break;
						case "credit card":
							selectedCardIndex = SessionManager.getInstance().user.getCards().size();
							Bundle bundle3 = new Bundle();
							bundle3.putString("parent_fragment", ProfileFragment.class.toString());
							Intent newCardIntent = new Intent(getActivity(), AddCreditCardActivity.class);
							newCardIntent.putExtras(bundle3);
							startActivity(newCardIntent);
							break;
						default:
							break;
					}
				}
			});

			animateSheetTo(mSwipeNBuyBackArrow, 0, 0);

			// BottomSheetBehavior.from returns the behavior declared in the layout. The cast
			// therefore requires the layout to declare CustomBottomSheetBehavior for this view.
			bottomSheetBehavior = (CustomBottomSheetBehavior) BottomSheetBehavior.from(mBottomSheetLayout);
			mBottomSheetLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a tap on the collapsed sheet expands it. The dark cover is made visible
					// at alpha 0 so the expanded callback can raise it to full alpha.
					if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
						AdditiveAnimator.animate(mBottomSheetDarkCover).setDuration(0).alpha((float)0).start();
						mBottomSheetDarkCover.setVisibility(View.VISIBLE);
						bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					}
				}
			});

			// The swipe button receives the sheet behavior so it can handle its own touches while
			// sitting inside a draggable sheet.
			mSwipeButton.setNewTouchListener(bottomSheetBehavior);
			// updateSwipeNBuyState must run before updateTotals, because updateTotals chooses its
			// branch partly from the empty-state visibility that updateSwipeNBuyState sets.
			updateSwipeNBuyState();
			updateTotals();
			// Collapsed sheet height is 360 dp for carryout and 420 dp otherwise, scaled to
			// pixels; at density 3.0 delivery gives 1260 px.
			animateSheetTo(mBottomSheetLayout, 0, (int)(getCollapsedSheetHeight() * scale));

			mSelectLayout.setVisibility(View.GONE);
			animateSheetTo(mSwipeNBuyLayout, 0, (int)(getSwipeNBuyCollapsedHeight() * scale));
			animateSheetTo(mSwipeNBuyBackArrow, 0, 0);

			bottomSheetBehavior.draggingEnabled = true;
			// Any touch on the sheet turns dragging back on, and returning false lets the touch
			// continue to normal handling.
			mBottomSheetLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					bottomSheetBehavior.draggingEnabled = true;
					return false;
				}

			});
			bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
				@Override
				public void onStateChanged(View bottomSheet, int newState) {
					// While expanded, the bottom submit button is hidden so only the swipe control
					// can submit; every other state shows it again.
					if (newState == BottomSheetBehavior.STATE_EXPANDED) {
						mSubmitOrderButton.setVisibility(View.GONE);
						mSwipeNBuyArrow.setRotation(180);
						AdditiveAnimator.animate(mBottomSheetDarkCover).setDuration(0).alpha((float)1).start();
						mBottomSheetDarkCover.setVisibility(View.VISIBLE);

						AnalyticsSDKHelper.getInstance(getActivity()).logSwipeNBuyOrderExpanded();
					} else {
						mSubmitOrderButton.setVisibility(View.VISIBLE);
						mSwipeNBuyArrow.setRotation(0);
					}

					// On collapse the selection panel closes, the dark cover fades out and hides,
					// and heights return to method-dependent values, so the sheet reopens in its
					// default layout.
					if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
						float metrics = getActivity().getResources().getDisplayMetrics().density;
						animateSheetTo(mBottomSheetLayout, 0, (int)(getCollapsedSheetHeight() * metrics));
						mSelectLayout.setVisibility(View.GONE);
						AdditiveAnimator.animate(mBottomSheetDarkCover).setDuration(0).alpha((float)0).start();
						mBottomSheetDarkCover.setVisibility(View.GONE);
						animateSheetTo(mSwipeNBuyLayout, 0, (int)(getSwipeNBuyCollapsedHeight() * metrics));
						animateSheetTo(mSwipeNBuyBackArrow, 0, 0);
						bottomSheetBehavior.draggingEnabled = true;
					}

					// The dark cover is made visible as soon as a drag starts, so onSlide's alpha
					// changes can be seen.
					if (newState == BottomSheetBehavior.STATE_DRAGGING) {
						mBottomSheetDarkCover.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onSlide(View bottomSheet, float slideOffset) {
					// The zero-duration animator jumps straight to its end value, which is the
					// offset of the previous slide callback scaled by 60 dp, so the button trails
					// the sheet by one callback.
					ObjectAnimator anim = ObjectAnimator.ofFloat(mSubmitOrderButton, "translationY", new float[]{60 * scale * slideOffset, 60 * scale * sheetSlideOffset});
					anim.setDuration(0);
					anim.start();
					// The label fades four times faster than the slide, so at offset 0.25 its
					// alpha reaches 0. Its height shrinks linearly: at offset 0.5 a 20 dp label is
					// 10 dp tall.
					AdditiveAnimator.animate(mSwipeNBuyLabel).setDuration(0).alpha((1 - (slideOffset * 4))).height((int)((20 * scale) * (1 - slideOffset))).start();
					// The arrow turns 180 degrees over a full slide, reaching 90 at offset 0.5,
					// while its 8 dp bottom margin shrinks to 0.
					AdditiveAnimator.animate(mSwipeNBuyArrow).setDuration(0).rotation(180 * slideOffset).bottomMargin((int)((8 * scale) - (8 * slideOffset * scale))).start();
					AdditiveAnimator.animate(mBottomSheetDarkCover).setDuration(0).alpha(slideOffset).start();
					sheetSlideOffset = slideOffset;
				}
			});

			// A completed swipe submits only when the helper has a phone, address and card it
			// needs; otherwise the swipe is ignored.
			mSwipeButton.setOnStateChangeListener(new BooleanCallback() {
				@Override
				public void onResult(boolean active) {
					Log.e("active", Boolean.toString(active));
					if (active && !swipeNBuyHelper.needsToAddDefaults()) {
						// Without an order in the store, one must be created first. The creation
						// response goes to orders.extraResponses, where IndividualOrderSubscriber
						// builds and submits the payment using the new order's id.
						if (WTROrderedItemsStore.getInstance(getActivity()).getFirebaseOrder() == null) {
							NewOrder newOrder = WTROrderedItemsStore.getInstance(getActivity()).convertToNewOrder();
							// convertToNewOrder may return null, in which case nothing is sent and
							// the button stays enabled.
							if (newOrder != null) {
								mLoadingView.setVisibility(View.VISIBLE);
								WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCreated(true);
								// The swipe button is disabled until a subscriber's error path
								// re-enables it, which blocks a second swipe while a request is in
								// flight.
								mSwipeButton.setEnabled(false);
								// the created order arrives through the individual order subscriber
								OrderUpdates orders = orderRepository;
								orders.ordersApi.createOrder(newOrder)
										.subscribeOn(Schedulers.newThread())
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe(orders.extraResponses);
							}
						} else {
							// An order already exists, so the submission is built directly from
							// the helper's selections and sent under the stored order id.
							NewSubmission newSubmission = swipeNBuyHelper.setupNewSubmission(WTROrderedItemsStore.getInstance(getActivity()));
							// A null submission means the helper could not build one from the
							// current settings. The user is told, and no loading cover is shown.
							if (newSubmission == null) {
								Toast.makeText(getActivity(), "There was an error placing your order, please verify that all of your settings are correct.", Toast.LENGTH_LONG).show();
								return;
							}
							// Financials take the values last computed by updateTotals and the
							// store's delivery fee, so the amount charged matches the total shown
							// in the sheet.
							NewFinancials newFinancials = newSubmission.getLeaderSubmission().getFinancials();
							newFinancials.setSubtotal(subtotal.doubleValue());
							newFinancials.setGratuity(gratuity.doubleValue());
							newFinancials.setTax(tax.doubleValue());
							newFinancials.setDeliveryFee(store.getDeliveryFee().doubleValue());
							newFinancials.setTotal(total.doubleValue());
							// Stores the submitted total and gratuity in the store so they are
							// available after this fragment hands off.
							WTROrderedItemsStore.getInstance(getActivity()).setSubmittedTotal(total);
							WTROrderedItemsStore.getInstance(getActivity()).setGratuity(gratuity);
							mLoadingView.setVisibility(View.VISIBLE);
							mSwipeButton.setEnabled(false);
							orderRepository.submitOrderUpdate(store.getOrderId(), newSubmission);
						}
					}
				}
			});

			// The empty state appears when delivery is unavailable. Tapping it opens the address
			// panel so a different address can be chosen, which triggers a new fee check.
			mBottomSheetEmptyState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectLayout.setVisibility(View.VISIBLE);
					mSelectLabel.setText("Delivery Address");
					mSelectText.setText("(+) Add A Delivery Address");
					mSelectRecyclerView.setAdapter(addressAdapter);
					if (recentAddressAdapter != null) {
						mSelectRecyclerView.setVisibility(View.GONE);
						mRecentLayout.setVisibility(View.VISIBLE);
						mRecentRecyclerView.setAdapter(recentAddressAdapter);
					} else {
						mRecentLayout.setVisibility(View.GONE);
						mSelectRecyclerView.setVisibility(View.VISIBLE);
					}
					animateSheetTo(mSwipeNBuyLayout, 200, 0);

					animateSheetTo(mSwipeNBuyBackArrow, 200, (int)(40 * scale));
				}
			});

		} else if (SessionManager.getInstance().user != null && WTROrderedItemsStore.getInstance(getActivity()).getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED &&
				WTROrderedItemsStore.getInstance(getActivity()).getMembersSubmitted().containsKey(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey()) &&
				!WTROrderedItemsStore.getInstance(getActivity()).ownsCheck()) {
			mBottomSheetLayout.setVisibility(View.GONE);
			mBottomSheetShadow.setVisibility(View.GONE);
			mUpdateCardBottomSheetLayout.setVisibility(View.VISIBLE);
			mUpdateCardLayout.setVisibility(View.VISIBLE);
			mUpdateCardShadow.setVisibility(View.VISIBLE);
			mUpdateCardSelectRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			});
			mUpdateCardRecentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			});

			AdditiveAnimator.animate(mScrollView).setDuration(0L).bottomMargin((int)(120 * scale)).start();

			mUpdateCardRecentViewMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdditiveAnimator.animate(mUpdateCardBottomSheetLayout).setDuration(200).height((int)(((View)mUpdateCardBottomSheetLayout.getParent()).getMeasuredHeight() * 0.9)).start();
					mUpdateCardRecentLayout.setVisibility(View.GONE);
					mUpdateCardSelectRecyclerView.setVisibility(View.VISIBLE);
				}
			});

			// Picking a card here sends it as a payment token for the current member's share of
			// the stored order. It does not change the user's default card.
			updateCardAdapter = new CreditCardAdapter2(SessionManager.getInstance().user.getCards());
			updateCardAdapter.listener = new CreditCardAdapter2.OnCardSelectedListener() {
				@Override
				public void onCardClick(Card card, int position) {
					final WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
					PaymentTokenBody paymentTokenBody = new PaymentTokenBody();
					paymentTokenBody.setCreditCard(CreditCard.convertCard(card));
					mLoadingView.setVisibility(View.VISIBLE);
					updateCardOnOrder(store.getOrderId(), store.getCurrentUserKey(), paymentTokenBody);
				}
			};

			// With more than two cards, the last two appear first. For example, with 5 cards the
			// recent list holds indexes 3 and 4.
			if (SessionManager.getInstance().user.getCards().size() > 2) {
				List<Card> recentCards = SessionManager.getInstance().user.getCards().subList(SessionManager.getInstance().user.getCards().size() - 2, SessionManager.getInstance().user.getCards().size());
				updateCardRecentAdapter = new CreditCardAdapter2(recentCards);
				updateCardRecentAdapter.listener = new CreditCardAdapter2.OnCardSelectedListener() {
					@Override
					public void onCardClick(Card card, int position) {
						mLoadingView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						final WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
						PaymentTokenBody paymentTokenBody = new PaymentTokenBody();
						paymentTokenBody.setCreditCard(CreditCard.convertCard(card));
						mLoadingView.setVisibility(View.VISIBLE);
						updateCardOnOrder(store.getOrderId(), store.getCurrentUserKey(), paymentTokenBody);
					}
				};
			}

			mUpdateCardSelectRecyclerView.setAdapter(updateCardAdapter);
			if (updateCardRecentAdapter != null) {
				mUpdateCardSelectRecyclerView.setVisibility(View.GONE);
				mUpdateCardRecentLayout.setVisibility(View.VISIBLE);
				mUpdateCardRecentRecyclerView.setAdapter(updateCardRecentAdapter);
			} else {
				mUpdateCardRecentLayout.setVisibility(View.GONE);
				mUpdateCardSelectRecyclerView.setVisibility(View.VISIBLE);
			}

			// Pre-selects the card already attached to the member's submission, or clears any
			// selection if none is recorded.
			updateUpdateCardSheet();

			mUpdateCardSelectText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
							// -2 tells onResume that the new card should be applied to this order
							// share rather than made the default.
							selectedCardIndex = -2;
							Bundle bundle3 = new Bundle();
							bundle3.putString("parent_fragment", ProfileFragment.class.toString());
							Intent newCardIntent = new Intent(getActivity(), AddCreditCardActivity.class);
							newCardIntent.putExtras(bundle3);
							startActivity(newCardIntent);
				}
			});

			// Same cast requirement as the main sheet: the layout must declare
			// CustomBottomSheetBehavior on this view.
			updateCardSheetBehavior = (CustomBottomSheetBehavior) BottomSheetBehavior.from(mUpdateCardBottomSheetLayout);
			mUpdateCardBottomSheetLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (updateCardSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
						AdditiveAnimator.animate(mBottomSheetDarkCover).setDuration(0).alpha((float)0).start();
						mBottomSheetDarkCover.setVisibility(View.VISIBLE);
						updateCardSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					}
				}
			});
			// The update-card sheet sits at 300 dp and its header at 60 dp, converted with the
			// density captured above.
			animateSheetTo(mUpdateCardBottomSheetLayout, 0, (int)(300 * scale));

			animateSheetTo(mUpdateCardLayout, 0, (int)(60 * scale));

			updateCardSheetBehavior.draggingEnabled = true;
			mUpdateCardBottomSheetLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					updateCardSheetBehavior.draggingEnabled = true;
					return false;
				}

			});
			updateCardSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
				@Override
				public void onStateChanged(View bottomSheet, int newState) {
					// Only the update-card arrow is turned on expand; the dark cover is raised to
					// full alpha as in the main sheet.
					if (newState == BottomSheetBehavior.STATE_EXPANDED) {
						mUpdateCardArrow.setRotation(180);
						AdditiveAnimator.animate(mBottomSheetDarkCover).setDuration(0).alpha((float)1).start();
						mBottomSheetDarkCover.setVisibility(View.VISIBLE);
					} else {

						mSwipeNBuyArrow.setRotation(0);
					}

					// On collapse the list is restored to its default view, recent two first when
					// available, and the selection is resynced with the order, so choices that
					// were not saved do not remain highlighted.
					if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
						float metrics = getActivity().getResources().getDisplayMetrics().density;
						animateSheetTo(mUpdateCardBottomSheetLayout, 0, (int)(300 * metrics));
						store.getFirebaseOrder();
						if (updateCardRecentAdapter != null) {
							mUpdateCardSelectRecyclerView.setVisibility(View.GONE);
							mUpdateCardRecentLayout.setVisibility(View.VISIBLE);
						} else {
							mUpdateCardRecentLayout.setVisibility(View.GONE);
							mUpdateCardSelectRecyclerView.setVisibility(View.VISIBLE);
						}
						updateUpdateCardSheet();
						AdditiveAnimator.animate(mBottomSheetDarkCover).setDuration(0).alpha((float)0).start();
						mBottomSheetDarkCover.setVisibility(View.GONE);
						animateSheetTo(mUpdateCardLayout, 0, (int)(60 * metrics));
						updateCardSheetBehavior.draggingEnabled = true;
					}
					if (newState == BottomSheetBehavior.STATE_DRAGGING) {
						mBottomSheetDarkCover.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onSlide(View bottomSheet, float slideOffset) {
					// Same fade, shrink and rotation math as the main sheet's onSlide, applied to
					// the update-card header.
					AdditiveAnimator.animate(mUpdateCardLabel).setDuration(0).alpha((1 - (slideOffset * 4))).height((int)((20 * scale) * (1 - slideOffset))).start();
					AdditiveAnimator.animate(mUpdateCardArrow).setDuration(0).rotation(180 * slideOffset).bottomMargin((int)((8 * scale) - (8 * slideOffset * scale))).start();
					AdditiveAnimator.animate(mBottomSheetDarkCover).setDuration(0).alpha(slideOffset).start();
				}
			});

		} else {
			// Third mode, used when neither of the other two applies: no sheet at all, and the
			// scroll view's bottom margin drops to 60 dp.
			mBottomSheetLayout.setVisibility(View.GONE);
			mBottomSheetShadow.setVisibility(View.GONE);
			mUpdateCardShadow.setVisibility(View.GONE);
			mUpdateCardBottomSheetLayout.setVisibility(View.GONE);

			AdditiveAnimator.animate(mScrollView).setDuration(0L).bottomMargin((int)(60 * scale)).start();

		}

		return view;
	}
	
	/**
	 * Sets titles and visibility from the store. The location title carries the restaurant name,
	 * the group items appear only for group checks, and cancel or leave is offered depending on
	 * whether the user owns the check.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_order_review_fragment, menu);
		optionsMenu = menu;
		WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
		if (store.getOrderedRestaurant() != null) {
			setMenuItemTitle(R.id.menu_item_location, "Location: " + store.getOrderedRestaurant().name);
		} else {
			setMenuItemTitle(R.id.menu_item_location, "Location: Not Set");
		}
		if (store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED || store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED) {
			setMenuItemTitle(R.id.menu_item_group_code, "Group Code: " + store.getGroupOrderCode());
			showMenuItem(R.id.menu_item_group_code);
			showMenuItem(R.id.menu_item_share_code);
		} else {
			hideMenuItem(R.id.menu_item_share_code);
			hideMenuItem(R.id.menu_item_group_code);
		}
		// Owners and individual checks get cancel, but only while the order has no submission or
		// its submission has no timestamp yet. After that, both cancel and leave are hidden.
		if (((store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED || store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED) && store.ownsCheck()) || store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL) {
			if (store.getFirebaseOrder() != null && (store.getFirebaseOrder().getSubmission() == null || (store.getFirebaseOrder().getSubmission() != null && store.getFirebaseOrder().getSubmission().getSubmitted_timestamp() == null))) {
				showMenuItem(R.id.menu_item_cancel_order);
				hideMenuItem(R.id.menu_item_leave_order);
			} else {
				hideMenuItem(R.id.menu_item_cancel_order);
				hideMenuItem(R.id.menu_item_leave_order);
			}
		} else if ((store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED || store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED) && !store.ownsCheck()) {
			if (store.getFirebaseOrder() != null && (store.getFirebaseOrder().getSubmission() == null || (store.getFirebaseOrder().getSubmission() != null && store.getFirebaseOrder().getSubmission().getSubmitted_timestamp() == null))) {
				hideMenuItem(R.id.menu_item_cancel_order);
				showMenuItem(R.id.menu_item_leave_order);
			} else {
				hideMenuItem(R.id.menu_item_cancel_order);
				hideMenuItem(R.id.menu_item_leave_order);
			}
		} else {
			hideMenuItem(R.id.menu_item_share_code);
			hideMenuItem(R.id.menu_item_group_code);
			hideMenuItem(R.id.menu_item_cancel_order);
			hideMenuItem(R.id.menu_item_leave_order);
		}
		// super is called last with the captured menu, after the item states are already set.
		super.onCreateOptionsMenu(optionsMenu, inflater);
	}
	
	/**
	 * Re-applies the menu state each time the menu is prepared. Cancel or leave is shown only when
	 * the order has no submission at all; otherwise those items keep whatever visibility they had
	 * before.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (optionsMenu == null) {
			optionsMenu = menu;
		}
		WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
		if (store.getOrderedRestaurant() != null) {
			setMenuItemTitle(R.id.menu_item_location, "Location: " + store.getOrderedRestaurant().name);
		} else {
			setMenuItemTitle(R.id.menu_item_location, "Location: Not Set");
		}
		if (store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED || store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED) {
			setMenuItemTitle(R.id.menu_item_group_code, "Group Code: " + store.getGroupOrderCode());
			showMenuItem(R.id.menu_item_group_code);
			showMenuItem(R.id.menu_item_share_code);
		} else {
			hideMenuItem(R.id.menu_item_share_code);
			hideMenuItem(R.id.menu_item_group_code);
		}
		if (((store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED || store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED) && store.ownsCheck())
				|| store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL) {
			if (store.getFirebaseOrder() != null && (store.getFirebaseOrder().getSubmission() == null)) {
				hideMenuItem(R.id.menu_item_leave_order);
				showMenuItem(R.id.menu_item_cancel_order);
			}
		} else if ((store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED || store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED) && !store.ownsCheck()) {
			if (store.getFirebaseOrder() != null && (store.getFirebaseOrder().getSubmission() == null)) {
				hideMenuItem(R.id.menu_item_cancel_order);
				showMenuItem(R.id.menu_item_leave_order);
			}
		} else {
			hideMenuItem(R.id.menu_item_share_code);
			hideMenuItem(R.id.menu_item_group_code);
			hideMenuItem(R.id.menu_item_cancel_order);
			hideMenuItem(R.id.menu_item_leave_order);
		}
	}
	
	/**
	 * Cancel and leave ask for confirmation, then call the orders service directly instead of
	 * going through the repository streams. Location opens the restaurant menu, and share sends a
	 * join link by SMS.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
		switch (item.getItemId()) {
			case R.id.menu_item_cancel_order:
				new AlertDialog.Builder(getActivity())
						.setTitle("Cancel Order")
						.setMessage("Are you sure you want to cancel your order?")
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NewCancellation newCancellation = new NewCancellation();
								newCancellation.setReason("Leader clicked cancel order");
								mLoadingView.setVisibility(View.VISIBLE);
								// The just-cancelled flag is set before the request starts, so the
								// store knows the cancel came from here even while the response is
								// still pending.
								WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCancelled(true);
								Observable<Response<Order>> cancelObservable = OrdersService.getInstance(getContext())
										.cancelOrder(WTROrderedItemsStore.getInstance(getActivity()).getOrderId(), newCancellation)
										.subscribeOn(Schedulers.newThread())
										.observeOn(AndroidSchedulers.mainThread());
								cancelObservable.subscribe(new Subscriber<Response<Order>>() {
									@Override
									public void onCompleted() {
										Log.e("Canceled Order", "on Complete");

									}

									@Override
									public void onError(Throwable e) {
										Log.e("Canceled Order", "Failed to get order");
										mLoadingView.setVisibility(View.GONE);
										ErrorToaster.getInstance().showError(getActivity(), e);
									}

									@Override
									public void onNext(Response<Order> voidResponse) {
										Log.e("Canceled Order", "in OnNext");
										mLoadingView.setVisibility(View.GONE);
										// A 200 clears items and restaurant, hard-resets the store
										// and hides the group and order items. The non-cancelable
										// dialog then forces the user through its button, which
										// goes back to the restaurant list with CLEAR_TOP.
										if (voidResponse.code() == 200) {
											hideMenuItem(R.id.menu_item_share_code);
											hideMenuItem(R.id.menu_item_group_code);
											hideMenuItem(R.id.menu_item_cancel_order);
											hideMenuItem(R.id.menu_item_leave_order);
											WTROrderedItemsStore.getInstance(getActivity()).setLocalItems(new ArrayList<WTROrderedItem>());
											WTROrderedItemsStore.getInstance(getActivity()).setLocalRestaurant(null);
											WTROrderedItemsStore.getInstance(getActivity()).hardResetData();
											AlertDialog.Builder cancelledBuilder = new AlertDialog.Builder(getActivity());
											cancelledBuilder.setTitle("Order was cancelled");
											cancelledBuilder
													.setMessage("The order you were in was cancelled.")
													.setCancelable(false)
													.setPositiveButton("", new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();

															Intent intent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
															intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
															startActivity(intent);
														}
													});

											AlertDialog alert11 = cancelledBuilder.create();
											alert11.show();
										}
									}
								});
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
				break;
			case R.id.menu_item_leave_order:
				new AlertDialog.Builder(getActivity())
						.setTitle("Leave Group")
						.setMessage("Are you sure you want to leave the group order?")
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								final WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
								mLoadingView.setVisibility(View.VISIBLE);
								WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCancelled(true);
								// Leaving is requested by fetching the order with the group code
								// and current member key. A 200 answer gets the same local reset
								// and navigation as a cancel.
								Observable<Response<Order>> fetchOrderObservable = OrdersService.getInstance(getContext())
										.fetchOrder(store.getGroupOrderCode(), store.getCurrentUserKey())
										.subscribeOn(Schedulers.newThread())
										.observeOn(AndroidSchedulers.mainThread());

								fetchOrderObservable.subscribe(new Subscriber<Response<Order>>() {
									@Override
									public void onCompleted() {
										Log.e("Leave Order", "on Complete");

									}

									@Override
									public void onError(Throwable e) {
										Log.e("Leave Order", "Failed to get order");
										mLoadingView.setVisibility(View.GONE);
										ErrorToaster.getInstance().showError(getActivity(), e);

									}

									@Override
									public void onNext(Response<Order> orderResponse) {
										Log.e("Leave Order", "in OnNext");

										mLoadingView.setVisibility(View.GONE);
										if (orderResponse.code() == 200) {
											hideMenuItem(R.id.menu_item_share_code);
											hideMenuItem(R.id.menu_item_group_code);
											hideMenuItem(R.id.menu_item_cancel_order);
											hideMenuItem(R.id.menu_item_leave_order);
											WTROrderedItemsStore.getInstance(getActivity()).setLocalItems(new ArrayList<WTROrderedItem>());
											WTROrderedItemsStore.getInstance(getActivity()).setLocalRestaurant(null);
											WTROrderedItemsStore.getInstance(getActivity()).hardResetData();
											AlertDialog.Builder removedBuilder = new AlertDialog.Builder(getActivity());
											removedBuilder.setTitle("Removed from order");
											removedBuilder.setCancelable(false);
											removedBuilder
													.setMessage("You have been removed from your previous order. ")
													.setCancelable(false)
													.setPositiveButton("", new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();

															Intent intent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
															intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
															startActivity(intent);
														}
													});

											AlertDialog alert11 = removedBuilder.create();
											alert11.show();
										}
									}
								});
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
				break;
			case R.id.menu_item_location:
				// Does nothing when no restaurant is set; otherwise opens the menu screen for that
				// restaurant id.
				if (store.getOrderedRestaurant() != null) {
					Intent intent = new Intent(getActivity(), MenuActivity.class);
					intent.putExtra("restaurant_id", store.getOrderedRestaurant().id);
					startActivity(intent);
				}
				break;
			case R.id.menu_item_share_code:
				// The join URL carries the group code and the restaurant id, so this path needs an
				// ordered restaurant.
				final String url = "https://go.dishly.example/LINK_KEY/LINK_ID?%24deeplink_path=orders/groups/join&group_id=" + store.getGroupOrderCode() + "&restaurant_id=" + Long.toString(store.getOrderedRestaurant().id);
				LinkShortener.shorten(url, new LinkShortener.Callback() {

					@Override
					public void onShortened(ShortLink linkProperties) {
						// The shortener calls back asynchronously, so the fragment may be detached
						// by then; in that case the share is dropped.
						if (!isAdded()) {
							return;
						}
						String addOn = "!";
						// A combined check, where one person pays, adds a phrase saying so to the
						// invite text.
						if (store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED) {
							addOn = ", I'm buying!";
						}
						Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);

						// The "sms:" URI with an sms_body extra opens a messaging app with the
						// invite prefilled.
						smsIntent.setData(Uri.parse("sms:"));
						smsIntent.putExtra("sms_body", "Hey! Join my check for \"" + store.getOrderedRestaurant().name + "\" on Dishly"+addOn+" Follow this link to join: " + linkProperties.getUrl() + ".");
						AnalyticsSDKHelper.getInstance(getActivity()).logGroupCodeSharedMessage(getActivity());
						startActivity(smsIntent);
					}

					@Override
					public void onError() {
						// If shortening fails, the same invite is sent with the full URL instead
						// of the short link.
						if (!isAdded()) {
							return;
						}
						String addOn = "!";
						if (store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED) {
							addOn = ", I'm buying!";
						}
						Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);

						smsIntent.setData(Uri.parse("sms:"));
						smsIntent.putExtra("sms_body", "Hey! Join my check for \"" + store.getOrderedRestaurant().name + "\" on Dishly"+addOn+" Follow this link to join: " + url + ".");
						AnalyticsSDKHelper.getInstance(getActivity()).logGroupCodeSharedMessage(getActivity());
						startActivity(smsIntent);

					}


				});
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes carryout to the store before highlighting the button, hides the address row because
	 * carryout needs no address, and recomputes the sheet when quick-purchase mode applies.
	 */
	private void selectCarryoutMethod() {
		WTROrderedItemsStore.getInstance(getActivity()).setOrderMethod(WtrOrderMethod.ORDER_METHOD_CARRYOUT);
		highlightCarryoutButton();
		mCarryoutMessage.setVisibility(View.VISIBLE);
		mAddressLayout.setVisibility(View.GONE);
		mAddressSeparator.setVisibility(View.GONE);
		if (SessionManager.getInstance().user != null && (WTROrderedItemsStore.getInstance(getActivity()).getCheckType() == WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL || WTROrderedItemsStore.getInstance(getActivity()).getCheckType() == WTROrderedItemsStore.CHECK_TYPE_UNKNOWN) &&
				WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime() <= 0 && swipeNBuyHelper.getIsEnabled() && isOrderingEnabled()) {
			updateSwipeNBuyState();
			updateTotals();
		}
	}
	
	/**
	 * Shows the address row and writes delivery to the store. In quick-purchase mode,
	 * updateSwipeNBuyState may then fetch a delivery fee for the chosen address.
	 */
	private void selectDeliveryMethod() {
		WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
		highlightDeliveryButton();
		store.setOrderMethod(WtrOrderMethod.ORDER_METHOD_DELIVERY);
		mCarryoutMessage.setVisibility(View.GONE);
		mAddressLayout.setVisibility(View.VISIBLE);
		mAddressSeparator.setVisibility(View.VISIBLE);
		if (SessionManager.getInstance().user != null && (WTROrderedItemsStore.getInstance(getActivity()).getCheckType() == WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL || WTROrderedItemsStore.getInstance(getActivity()).getCheckType() == WTROrderedItemsStore.CHECK_TYPE_UNKNOWN) &&
				WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime() <= 0 && swipeNBuyHelper.getIsEnabled() && isOrderingEnabled()) {
			updateSwipeNBuyState();
			updateTotals();
		}
	}
	
	/**
	 * Assumes optionsMenu is set and the id exists in the inflated menu; findItem returns null for
	 * an unknown id.
	 */
	private void hideMenuItem(int itemId) {
		optionsMenu.findItem(itemId).setVisible(false);
	}
	
	private void showMenuItem(int itemId) {
		optionsMenu.findItem(itemId).setVisible(true);
	}
	
	private void setMenuItemTitle(int itemId, String title) {
		optionsMenu.findItem(itemId).setTitle(title);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
		mTotalTextView.setText(String.format(Locale.US, "", WTROrderedItemsStore.getInstance(getActivity()).getSubtotal()));
	}
	
	/**
	 * Connects the five repository streams to their subscribers. Work runs on a new thread and
	 * results arrive on the main thread, so the subscribers may touch views.
	 */
	@Override
	protected void subscribeForNetworkRequests() {
		Observable<Response<Void>> voidResponsesObservable = orderRepository
				.voidResponses
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());
		deleteItemsSubscription = voidResponsesObservable.subscribe(new DeleteItemsSubscriber());

		Observable<Response<Order>> cancelResponsesObservable = orderRepository
				.cancelResponses
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());
		deleteOrderSubscription = cancelResponsesObservable.subscribe(new DeleteOrderSubscriber());

		Observable<Response<Order>> statusResponsesObservable = orderRepository
				.statusResponses
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());
		deleteMemberSubscription = statusResponsesObservable.subscribe(new DeleteMemberSubscriber());

		Observable<Response<Order>> extraResponsesObservable = orderRepository
				.extraResponses
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());
		individualOrderSubscription = extraResponsesObservable.subscribe(new IndividualOrderSubscriber());

		Observable<Response<Order>> submissionResponsesObservable = orderRepository
				.submissionResponses
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());
		submitOrderSubscription = submissionResponsesObservable.subscribe(new SubmitOrderSubscriber());
	}
	
	/**
	 * Each handle is null-checked because it is set only once subscription has happened.
	 */
	@Override
	protected void unsubscribeFromNetworkRequests() {
		if (deleteItemsSubscription != null) {
			deleteItemsSubscription.unsubscribe();
		}

		if (deleteOrderSubscription != null) {
			deleteOrderSubscription.unsubscribe();
		}

		if (deleteMemberSubscription != null) {
			deleteMemberSubscription.unsubscribe();
		}

		if (individualOrderSubscription != null) {
			individualOrderSubscription.unsubscribe();
		}

		if (submitOrderSubscription != null) {
			submitOrderSubscription.unsubscribe();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);

	}
	
	/**
	 * Refreshes the helper, wires the back key, rebuilds the item lists and empty state, and
	 * applies any card, address or phone added in another screen. Then, in quick-purchase mode, it
	 * rebinds the adapters and recomputes the sheet.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (swipeNBuyHelper != null) {
			swipeNBuyHelper.updateHelper();
		} else {
			swipeNBuyHelper = new SwipeNBuyHelper();
		}
		if (getView() == null){
			return;
		}
		// The root view must be focusable and focused, or the key listener below never receives
		// the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener() {
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event ) {
				// Back is consumed only while the quick-purchase sheet is visible and expanded.
				// With the selection panel open, marked by a back arrow taller than 0, it closes
				// just the panel; otherwise it collapses the sheet.
				if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
					if (mBottomSheetLayout.getVisibility() == View.VISIBLE) {
						if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
							if (mSwipeNBuyBackArrow.getHeight() > 0) {
								float metrics = getActivity().getResources().getDisplayMetrics().density;
								animateSheetTo(mBottomSheetLayout, 200, (int)(getCollapsedSheetHeight() * metrics));
								mSelectLayout.setVisibility(View.GONE);
								animateSheetTo(mSwipeNBuyLayout, 200, (int)(getSwipeNBuyCollapsedHeight() * metrics));
								animateSheetTo(mSwipeNBuyBackArrow, 200, 0);
								return true;
							}
							bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		} );
		// Lists are rebuilt only when the store holds no local items, matching the check used by
		// the event handlers.
		if (WTROrderedItemsStore.getInstance(getActivity()).getLocalItems().size() == 0) {
			mTotalTextView.setText(String.format(Locale.US, "", WTROrderedItemsStore.getInstance(getActivity()).getSubtotal()));
			populateOrderedItems();
			updateSubmitButton();
		}

		// With no items, dragging is turned off on both sheets so an empty order cannot be opened
		// for purchase.
		if (getTotalItemCount() == 0) {
			mNoItemsLayout.setVisibility(View.VISIBLE);
			if (bottomSheetBehavior != null) {
				bottomSheetBehavior.draggingEnabled = false;
			}
			if (updateCardSheetBehavior != null) {
				updateCardSheetBehavior.draggingEnabled = false;
			}
		} else {
			mNoItemsLayout.setVisibility(View.GONE);
			if (bottomSheetBehavior != null) {
				bottomSheetBehavior.draggingEnabled = true;
			}
			if (updateCardSheetBehavior != null) {
				updateCardSheetBehavior.draggingEnabled = true;
			}
		}

		if (SessionManager.getInstance().user != null) {

			setupSelectionLists();

			// A card count different from the one recorded means a card was added, so the last
			// card becomes the default. For example, recorded 2 and now 3 selects index 2. An
			// equal count leaves the value in place.
			if (selectedCardIndex != -1 && selectedCardIndex != -2 && selectedCardIndex != SessionManager.getInstance().user.getCards().size()) {
				for (int i = 0; i < SessionManager.getInstance().user.getCards().size(); i++) {
					SessionManager.getInstance().user.getCards().get(i).setClicked(false);
				}
				swipeNBuyHelper.setCard(SessionManager.getInstance().user.getCards().get(SessionManager.getInstance().user.getCards().size() - 1));
				swipeNBuyHelper.getCard().setClicked(true);
				Card card = swipeNBuyHelper.getCard();
				// Only the nickname and the default flag are sent; the card is identified by its
				// id in the request.
				Card newCard = new Card();
				newCard.setNickname(card.getNickname());
				newCard.setIsDefault(true);
				selectedIndex = SessionManager.getInstance().user.getCards().size() - 1;
				mLoadingView.setVisibility(View.VISIBLE);
				updateCardOnSelection(card.getId(), newCard);
				cardAdapter.notifyDataSetChanged();
				selectedCardIndex = -1;
			} else if (selectedCardIndex == -2) {
				// Returning from an add started on the update-card sheet expands that sheet to 90
				// percent of its parent and shows the full list. It rebuilds the recent adapter,
				// then pays this member's share with the last card in the list.
				AdditiveAnimator.animate(mUpdateCardBottomSheetLayout).setDuration(200).height((int)(((View)mUpdateCardBottomSheetLayout.getParent()).getMeasuredHeight() * 0.9)).start();
				mUpdateCardRecentLayout.setVisibility(View.GONE);
				mUpdateCardSelectRecyclerView.setVisibility(View.VISIBLE);
				if (SessionManager.getInstance().user.getCards().size() > 2) {
					List<Card> recentCards = SessionManager.getInstance().user.getCards().subList(SessionManager.getInstance().user.getCards().size() - 2, SessionManager.getInstance().user.getCards().size());
					updateCardRecentAdapter = new CreditCardAdapter2(recentCards);
					updateCardRecentAdapter.listener = new CreditCardAdapter2.OnCardSelectedListener() {
						@Override
						public void onCardClick(Card card, int position) {
							mLoadingView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
							final WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
							PaymentTokenBody paymentTokenBody = new PaymentTokenBody();
							paymentTokenBody.setCreditCard(CreditCard.convertCard(card));
							mLoadingView.setVisibility(View.VISIBLE);
							updateCardOnOrder(store.getOrderId(), store.getCurrentUserKey(), paymentTokenBody);
						}
					};
					mUpdateCardRecentRecyclerView.setAdapter(updateCardRecentAdapter);
				}
				WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
				PaymentTokenBody paymentTokenBody = new PaymentTokenBody();
				paymentTokenBody.setCreditCard(CreditCard.convertCard(SessionManager.getInstance().user.getCards().get(SessionManager.getInstance().user.getCards().size() - 1)));
				mLoadingView.setVisibility(View.VISIBLE);
				updateCardOnOrder(store.getOrderId(), store.getCurrentUserKey(), paymentTokenBody);
				selectedCardIndex = -1;

			}
			// Same pattern for addresses. The last address becomes the default, and all its fields
			// are copied into a NewAddress because the update request sends the whole address.
			if (selectedAddressIndex != -1 && selectedAddressIndex != SessionManager.getInstance().user.getAddresses().size()) {
				NewAddress newAddress = new NewAddress();
				for (int i = 0; i < SessionManager.getInstance().user.getAddresses().size(); i++) {
					SessionManager.getInstance().user.getAddresses().get(i).setClicked(false);
				}
				swipeNBuyHelper.setAddress(SessionManager.getInstance().user.getAddresses().get(SessionManager.getInstance().user.getAddresses().size() - 1));
				swipeNBuyHelper.getAddress().setClicked(true);
				Address address = swipeNBuyHelper.getAddress();
				newAddress.setLine1(address.getLine1());
				newAddress.setLine2(address.getLine2());
				newAddress.setCity(address.getCity());
				newAddress.setState(address.getState());
				newAddress.setZip(address.getZip());
				newAddress.setNotes(address.getNotes());
				newAddress.setLabel(address.getLabel());
				newAddress.setLocation(address.getLocation());
				newAddress.setCountry("");
				newAddress.setIsDefault(true);
				selectedIndex = SessionManager.getInstance().user.getAddresses().size() - 1;
				mLoadingView.setVisibility(View.VISIBLE);
				updateAddressOnOrder(address.getId(), newAddress);
				addressAdapter.notifyDataSetChanged();
				selectedAddressIndex = -1;
			}
			// Same pattern for phones: the last phone becomes the default and is sent with its
			// number, label and default flag.
			if (selectedPhoneIndex != -1 && selectedPhoneIndex != SessionManager.getInstance().user.getPhones().size()) {
				NewPhone newPhone = new NewPhone();
				for (int i = 0; i < SessionManager.getInstance().user.getPhones().size(); i++) {
					SessionManager.getInstance().user.getPhones().get(i).setClicked(false);
				}
				swipeNBuyHelper.setPhone(SessionManager.getInstance().user.getPhones().get(SessionManager.getInstance().user.getPhones().size() - 1));
				swipeNBuyHelper.getPhone().setClicked(true);
				Phone phone = swipeNBuyHelper.getPhone();
				newPhone.setPhoneNumber(phone.getPhoneNumber());
				newPhone.setLabel(phone.getLabel());
				newPhone.setIsDefault(true);
				selectedIndex = SessionManager.getInstance().user.getPhones().size() - 1;
				mLoadingView.setVisibility(View.VISIBLE);
				updatePhoneOnOrder(phone.getId(), newPhone);
				phoneAdapter.notifyDataSetChanged();
				selectedPhoneIndex = -1;
			}
			if (SessionManager.getInstance().user != null && (WTROrderedItemsStore.getInstance(getActivity()).getCheckType() == WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL || WTROrderedItemsStore.getInstance(getActivity()).getCheckType() == WTROrderedItemsStore.CHECK_TYPE_UNKNOWN) &&
					WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime() <= 0 && swipeNBuyHelper.getIsEnabled() && isOrderingEnabled()) {
				// Points the adapters at the session's current lists, which the update responses
				// may have replaced, then redraws the summary rows and totals.
				cardAdapter.cards = SessionManager.getInstance().user.getCards();
				cardAdapter.notifyDataSetChanged();
				phoneAdapter.phones = SessionManager.getInstance().user.getPhones();
				phoneAdapter.notifyDataSetChanged();
				addressAdapter.addresses = SessionManager.getInstance().user.getAddresses();
				addressAdapter.notifyDataSetChanged();
				updatePhoneDisplay();
				updateAddressDisplay();
				updateCardDisplay();
				updateSwipeNBuyState();
				updateTotals();
			}

		}
	}
	
	@Override
	public void onDisplay() {
		super.onDisplay();

		// The cast assumes the host is an AppCompatActivity; the title is set only when it has a
		// support action bar.
		AppCompatActivity activity = (AppCompatActivity)getActivity();
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("Order Review");
		}
	}

	/**
	 * With no phone chosen, the "new phone" prompt shows instead of the default row. Numbers of at
	 * least ten characters are shown from their first ten as three, three and four digit groups;
	 * for example, 1234567890 becomes 123-456-7890.
	 */
	private void updatePhoneDisplay() {
		if (swipeNBuyHelper.getPhone() ==  null) {
			mNewPhoneText.setVisibility(View.VISIBLE);
			mDefaultPhoneLayout.setVisibility(View.GONE);
		} else {
			mNewPhoneText.setVisibility(View.GONE);
			mDefaultPhoneLayout.setVisibility(View.VISIBLE);
			Phone phone = swipeNBuyHelper.getPhone();
			if (phone.getPhoneNumber() != null && phone.getPhoneNumber().length() >= 10) {
				String phoneNumber = phone.getPhoneNumber();
				String formattedPhoneNumber = phoneNumber.substring(0, 3) + "-";
				formattedPhoneNumber += phoneNumber.substring(3, 6) + "-";
				formattedPhoneNumber += phoneNumber.substring(6, 10);
				mDefaultPhoneNumber.setText(formattedPhoneNumber);
				if (phone.getLabel() == null || phone.getLabel().equals("")) {
					mDefaultPhoneLabel.setVisibility(View.GONE);
				} else {
					mDefaultPhoneLabel.setText(phone.getLabel());
					mDefaultPhoneLabel.setVisibility(View.VISIBLE);
				}
			} else {
				// Shorter numbers are shown as stored. The label view is not touched in this case.
				mDefaultPhoneNumber.setText(phone.getPhoneNumber());
			}
		}
	}

	/**
	 * Each optional line or label hides when null or empty. City, state and zip are joined as
	 * "city, state zip"; for example, Town, ST and 12345 become "Town, ST 12345".
	 */
	private void updateAddressDisplay() {
		if (swipeNBuyHelper.getAddress() == null) {
			mNewAddressText.setVisibility(View.VISIBLE);
			mDefaultAddressLayout.setVisibility(View.GONE);
		} else {
			mNewAddressText.setVisibility(View.GONE);
			mDefaultAddressLayout.setVisibility(View.VISIBLE);
			Address address = swipeNBuyHelper.getAddress();
			if (address.getLine1() == null || address.getLine1().equals("")) {
				mDefaultAddressLineOne.setVisibility(View.GONE);
			} else {
				mDefaultAddressLineOne.setText(address.getLine1());
				mDefaultAddressLineOne.setVisibility(View.VISIBLE);
			}
			if (address.getLabel() == null || address.getLabel().equals("")) {
				mDefaultAddressLabel.setVisibility(View.GONE);
			} else {
				mDefaultAddressLabel.setText(address.getLabel());
				mDefaultAddressLabel.setVisibility(View.VISIBLE);
			}

			if (address.getLine2() == null || address.getLine2().equals("")) {
				mDefaultAddressLineTwo.setVisibility(View.GONE);
			} else {
				mDefaultAddressLineTwo.setText(address.getLine2());
				mDefaultAddressLineTwo.setVisibility(View.VISIBLE);
			}
			String cityState = address.getCity() + ", ";
			cityState += address.getState() + " ";
			cityState += address.getZip();
			mDefaultAddressCityStateZip.setText(cityState);
		}
	}

	private void updateCardDisplay() {
		if (swipeNBuyHelper.getCard() == null) {
			mNewCardText.setVisibility(View.VISIBLE);
			mDefaultCardLayout.setVisibility(View.GONE);
		} else {
			mNewCardText.setVisibility(View.GONE);
			mDefaultCardLayout.setVisibility(View.VISIBLE);
			Card card = swipeNBuyHelper.getCard();
			if (card.getNickname() == null || card.getNickname().equals("")) {
				mDefaultCardLabel.setVisibility(View.GONE);
			} else {
				mDefaultCardLabel.setText(card.getNickname());
				mDefaultCardLabel.setVisibility(View.VISIBLE);
			}
			String cardNumber = "";
			cardNumber += card.getLast4();
			mDefaultCardNumber.setText(cardNumber);
			// The card's brand image is loaded asynchronously into the default-card view, with no
			// callback.
			Picasso.with(getActivity()).load(card.getImageUrl()).into(mDefaultCardImage, null);
			// The expiration is split on the slash. A value shaped like MM/YY gives month and year
			// as the two parts passed to the validity check.
			String[] dateValues = card.getExpirationDate().split("/");
			// An expired card is flagged on the model and shown at half opacity: image alpha 128
			// of 255, and text alpha 0.5.
			if (!CreditCardAdapter2.isValidExpiration(dateValues[0], dateValues[1])) {
				card.setExpired(true);
				mDefaultCardExpired.setVisibility(View.VISIBLE);
				mDefaultCardImage.setImageAlpha(128);
				mDefaultCardLabel.setAlpha(0.5f);
				mDefaultCardNumber.setAlpha(0.5f);
			} else {
				card.setExpired(false);
				mDefaultCardExpired.setVisibility(View.INVISIBLE);
				mDefaultCardImage.setImageAlpha(255);
				mDefaultCardLabel.setAlpha(1f);
				mDefaultCardNumber.setAlpha(1f);

			}
		}
	}

	/**
	 * Chooses what the sheet offers. Missing defaults show the add label and hide both the swipe
	 * button and the empty state. Carryout shows the swipe button. Delivery waits for a fee check,
	 * or shows the empty state once delivery is known to be unavailable.
	 */
	private void updateSwipeNBuyState() {
		if (swipeNBuyHelper.needsToAddDefaults() ) {
			mSwipeNBuyLabel.setText(R.string.one_tap_add_label);
			mSwipeButton.setVisibility(View.GONE);
			mBottomSheetEmptyState.setVisibility(View.GONE);
		} else {
			if (WTROrderedItemsStore.getInstance(getActivity()).getOrderMethod() == WtrOrderMethod.ORDER_METHOD_CARRYOUT) {
				mBottomSheetEmptyState.setVisibility(View.GONE);
				mSwipeButton.setVisibility(View.VISIBLE);
			} else if (!deliveryUnavailable) {
				mSwipeNBuyLabel.setText(R.string.one_tap_buy_label);
				// The fee is requested only once until a check completes. The swipe button's
				// visibility for delivery is then set by fetchDeliveryFee's result, not here.
				if (!deliveryChecked) {
					mLoadingView.setVisibility(View.VISIBLE);
					fetchDeliveryFee(swipeNBuyHelper.getAddress().getLocation());
				}
			} else {
				mSwipeNBuyLabel.setText(R.string.one_tap_buy_label);
				mSwipeButton.setVisibility(View.GONE);
				mBottomSheetEmptyState.setVisibility(View.VISIBLE);
			}
			// Every path where the defaults are present re-collapses the sheet to its
			// method-dependent height and closes the selection panel.
			float metrics = getActivity().getResources().getDisplayMetrics().density;
			animateSheetTo(mBottomSheetLayout, 200, (int)(getCollapsedSheetHeight() * metrics));
			animateSheetTo(mSwipeNBuyLayout, 200, (int) (getSwipeNBuyCollapsedHeight() * metrics));
			animateSheetTo(mSwipeNBuyBackArrow, 200, 0);
			mSelectLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Computes the figures shown in the sheet and stored in the total fields. Tax and gratuity are
	 * computed only in the delivery and carryout branches; in the other branches they keep their
	 * earlier values while total equals the subtotal.
	 */
	private void updateTotals() {
		if (swipeNBuyHelper.needsToAddDefaults() || mBottomSheetEmptyState.getVisibility() == View.VISIBLE) {
			mBottomSheetTotalLabel.setText(R.string.order_review_swipe_n_buy_subtotal);
			subtotal = WTROrderedItemsStore.getInstance(getActivity()).getSubtotal();
			// Adding the subtotal to a zero scaled to 2 places yields a value with at least two
			// decimals.
			total = new BigDecimal("0.0").setScale(2, BigDecimal.ROUND_HALF_UP).add(subtotal);
			mBottomSheetTotal.setText(String.format(Locale.US, "", total));
			mBottomSheetTotalMessage.setText(R.string.order_review_swipe_n_buy_subtotal_message);
		} else if (WTROrderedItemsStore.getInstance(getActivity()).getOrderMethod() == WtrOrderMethod.ORDER_METHOD_DELIVERY && deliveryFeeText != null) {
			// Delivery is used only after a fee has been fetched. The fee is parsed from its text
			// and rounded half-up to cents; for example, a price of 3.5 becomes 3.50.
			WTROrderedItemsStore.getInstance(getActivity()).setDeliveryFee(new BigDecimal(deliveryFeeText).setScale(2, BigDecimal.ROUND_HALF_UP));
			mBottomSheetTotalLabel.setText(R.string.order_review_swipe_n_buy_total);
			subtotal = WTROrderedItemsStore.getInstance(getActivity()).getSubtotal();
			tax = WTROrderedItemsStore.getInstance(getActivity()).getSalesTax();
			// Gratuity is the helper's rate times the store's total, rounded half-up to cents. For
			// example, a rate of 0.18 on 25.00 gives 4.50, and with subtotal 25.00, tax 2.00 and
			// fee 3.50 the total is 35.00.
			gratuity = swipeNBuyHelper.getGratuityRate().multiply(WTROrderedItemsStore.getInstance(getActivity()).getTotal()).setScale(2, BigDecimal.ROUND_HALF_UP);
			total = new BigDecimal("0.0").setScale(2, BigDecimal.ROUND_HALF_UP).add(subtotal).add(tax).add(gratuity).add(WTROrderedItemsStore.getInstance(getActivity()).getDeliveryFee());
			mBottomSheetTotal.setText(String.format(Locale.US, "", total));
			mBottomSheetTotalMessage.setText(R.string.order_review_swipe_n_buy_total_delivery_message);
		} else if (WTROrderedItemsStore.getInstance(getActivity()).getOrderMethod() == WtrOrderMethod.ORDER_METHOD_CARRYOUT) {
			// Carryout resets the stored delivery fee to 0.00, so a fee from an earlier delivery
			// selection is not submitted.
			WTROrderedItemsStore.getInstance(getActivity()).setDeliveryFee(new BigDecimal(0.0).setScale(2, BigDecimal.ROUND_HALF_UP));
			mBottomSheetTotalLabel.setText(R.string.order_review_swipe_n_buy_total);
			subtotal = WTROrderedItemsStore.getInstance(getActivity()).getSubtotal();
			tax = WTROrderedItemsStore.getInstance(getActivity()).getSalesTax();
			gratuity = swipeNBuyHelper.getGratuityRate().multiply(WTROrderedItemsStore.getInstance(getActivity()).getTotal()).setScale(2, BigDecimal.ROUND_HALF_UP);
			total = new BigDecimal("0.0").setScale(2, BigDecimal.ROUND_HALF_UP).add(subtotal).add(tax).add(gratuity);
			mBottomSheetTotal.setText(String.format(Locale.US, "", total));
			mBottomSheetTotalMessage.setText(R.string.order_review_swipe_n_buy_total_carryout_message);
		} else {
			mBottomSheetTotalLabel.setText(R.string.order_review_swipe_n_buy_subtotal);
			subtotal = WTROrderedItemsStore.getInstance(getActivity()).getSubtotal();
			total = new BigDecimal("0.0").setScale(2, BigDecimal.ROUND_HALF_UP).add(subtotal);
			mBottomSheetTotal.setText(String.format(Locale.US, "", total));
			mBottomSheetTotalMessage.setText(R.string.order_review_swipe_n_buy_subtotal_message);
		}
	}

	/**
	 * Returns early unless quick-purchase mode applies. Otherwise it rebuilds the full and recent
	 * adapters with listeners that record selectedIndex and send the chosen entry as the new
	 * default, then marks the current defaults as clicked.
	 */
	private void setupSelectionLists() {
		if (SessionManager.getInstance().user == null || (WTROrderedItemsStore.getInstance(getActivity()).getCheckType() != WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL && WTROrderedItemsStore.getInstance(getActivity()).getCheckType() != WTROrderedItemsStore.CHECK_TYPE_UNKNOWN) ||
				WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime() > 0 || !swipeNBuyHelper.getIsEnabled() || !isOrderingEnabled()) return;

		User user = SessionManager.getInstance().user;
		cardAdapter = new CreditCardAdapter2(SessionManager.getInstance().user.getCards());
		cardAdapter.listener = new CreditCardAdapter2.OnCardSelectedListener() {
			@Override
			public void onCardClick(Card card, int position) {
				// Each tap gives haptic feedback and shows the cover; the matching update method
				// clears it when the response arrives.
				mLoadingView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
				selectedIndex = position;
				Card newCard = new Card();
				newCard.setNickname(card.getNickname());
				newCard.setIsDefault(true);
				mLoadingView.setVisibility(View.VISIBLE);
				updateCardOnSelection(card.getId(), newCard);

			}
		};

		addressAdapter = new SelectableAddressAdapter(SessionManager.getInstance().user.getAddresses());
		addressAdapter.listener = new SelectableAddressAdapter.AddressSelectedListener() {
			@Override
			public void onAddressSelected(Address address,
										  int position) {
				mLoadingView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
				selectedIndex = position;
				NewAddress newAddress = new NewAddress();
				newAddress.setLine1(address.getLine1());
				newAddress.setLine2(address.getLine2());
				newAddress.setCity(address.getCity());
				newAddress.setState(address.getState());
				newAddress.setZip(address.getZip());
				newAddress.setNotes(address.getNotes());
				newAddress.setLabel(address.getLabel());
				newAddress.setLocation(address.getLocation());
				newAddress.setCountry("");
				newAddress.setIsDefault(true);
				mLoadingView.setVisibility(View.VISIBLE);
				updateAddressOnOrder(address.getId(), newAddress);
			}
		};

		phoneAdapter = new SelectablePhoneAdapter(SessionManager.getInstance().user.getPhones());
		phoneAdapter.listener = new SelectablePhoneAdapter.SelectablePhoneClickListener() {
			@Override
			public void onPhoneSelected(Phone phone, int position) {
				mLoadingView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
				selectedIndex = position;
				NewPhone newPhone = new NewPhone();
				newPhone.setPhoneNumber(phone.getPhoneNumber());
				newPhone.setLabel(phone.getLabel());
				newPhone.setIsDefault(true);
				mLoadingView.setVisibility(View.VISIBLE);
				updatePhoneOnOrder(phone.getId(), newPhone);
			}
		};

		// Recent positions are offsets into the last two entries, so they map back to full-list
		// indexes as size minus 2 plus position. For example, with 5 phones, position 1 is index
		// 4.
		if (SessionManager.getInstance().user.getPhones().size() > 2) {
			List<Phone> recentPhones = SessionManager.getInstance().user.getPhones().subList(SessionManager.getInstance().user.getPhones().size() - 2, SessionManager.getInstance().user.getPhones().size());
			recentPhoneAdapter = new SelectablePhoneAdapter(recentPhones);
			recentPhoneAdapter.listener = new SelectablePhoneAdapter.SelectablePhoneClickListener() {
				@Override
				public void onPhoneSelected(Phone phone, int position) {
					mLoadingView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
					selectedIndex = SessionManager.getInstance().user.getPhones().size() - 2 + position;
					NewPhone newPhone = new NewPhone();
					newPhone.setPhoneNumber(phone.getPhoneNumber());
					newPhone.setLabel(phone.getLabel());
					newPhone.setIsDefault(true);
					mLoadingView.setVisibility(View.VISIBLE);
					updatePhoneOnOrder(phone.getId(), newPhone);
				}
			};
		}

		if (SessionManager.getInstance().user.getAddresses().size() > 2) {
			List<Address> recentAddresses = SessionManager.getInstance().user.getAddresses().subList(SessionManager.getInstance().user.getAddresses().size() - 2, SessionManager.getInstance().user.getAddresses().size());
			recentAddressAdapter = new SelectableAddressAdapter(recentAddresses);
			recentAddressAdapter.listener = new SelectableAddressAdapter.AddressSelectedListener() {
				@Override
				public void onAddressSelected(Address address,
											  int position) {
					mLoadingView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
					selectedIndex = SessionManager.getInstance().user.getAddresses().size() - 2 + position;
					NewAddress newAddress = new NewAddress();
					newAddress.setLine1(address.getLine1());
					newAddress.setLine2(address.getLine2());
					newAddress.setCity(address.getCity());
					newAddress.setState(address.getState());
					newAddress.setZip(address.getZip());
					newAddress.setNotes(address.getNotes());
					newAddress.setLabel(address.getLabel());
					newAddress.setLocation(address.getLocation());
					newAddress.setCountry("");
					newAddress.setIsDefault(true);
					mLoadingView.setVisibility(View.VISIBLE);
					updateAddressOnOrder(address.getId(), newAddress);
				}
			};
		}

		if (SessionManager.getInstance().user.getCards().size() > 2) {
			List<Card> recentCards = SessionManager.getInstance().user.getCards().subList(SessionManager.getInstance().user.getCards().size() - 2, SessionManager.getInstance().user.getCards().size());
			recentCardAdapter = new CreditCardAdapter2(recentCards);
			recentCardAdapter.listener = new CreditCardAdapter2.OnCardSelectedListener() {
				@Override
				public void onCardClick(Card card, int position) {
					mLoadingView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
					selectedIndex = SessionManager.getInstance().user.getCards().size() - 2 + position;
					Card newCard = new Card();
					newCard.setNickname(card.getNickname());
					newCard.setIsDefault(true);
					mLoadingView.setVisibility(View.VISIBLE);
					updateCardOnSelection(card.getId(), newCard);

				}
			};
		}

		// Default entries are marked clicked so the adapters show them as selected when the panel
		// opens.
		for (int i = 0; i < user.getPhones().size(); i++) {
			if (user.getPhones().get(i).getIsDefault()) {
				user.getPhones().get(i).setClicked(true);
			}
		}

		for (int i = 0; i < user.getAddresses().size(); i++) {
			if (user.getAddresses().get(i).getIsDefault()) {
				user.getAddresses().get(i).setClicked(true);
			}
		}

		for (int i = 0; i < user.getCards().size(); i++) {
			if (user.getCards().get(i).getIsDefault()) {
				user.getCards().get(i).setClicked(true);
			}
		}
	}

	/**
	 * A restaurant must be found, loading the saved one into the store if none is set, and it must
	 * be open now. No unordered item may be unavailable at the current NTP time; if any one is,
	 * the result is false.
	 */
	private boolean isOrderingEnabled() {
		WTRRestaurant restaurant = WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant();
		if (WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant() == null) {
			WTROrderedItemsStore.getInstance(getActivity()).getSavedRestaurant();
			if (WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant() != null) {
				restaurant = WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant();
			}
		}
		if (restaurant != null) {
			if (restaurant.isOpenNow()) {
				List<WTROrderedItem> unavailable = WTROrderedItemsStore.getInstance(getActivity())
						.getUnavailableUnorderedItems(NtpClock.getInstance().getCurrentTime());
				return (unavailable.size() == 0);
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Primary background and white text mark the chosen method; the other button gets a grey
	 * border and a tinted icon.
	 */
	private void highlightDeliveryButton() {
		mDeliveryButtonLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_primary_rounded));
		mDeliveryText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
		mDeliveryIcon.clearColorFilter();
		mCarryoutButtonLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_grey_border_rounded));
		mCarryoutText.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_light_text));
		mCarryoutIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), PorterDuff.Mode.SRC_ATOP);
	}

	private void highlightCarryoutButton() {
		mDeliveryButtonLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_white_grey_border_rounded));
		mDeliveryText.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_light_text));
		mDeliveryIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.waitr_light_text), PorterDuff.Mode.SRC_ATOP);
		mCarryoutButtonLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_design_primary_rounded));
		mCarryoutText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
		mCarryoutIcon.clearColorFilter();
	}

	/**
	 * A FirebaseUpdatedEvent with Firebase data rebuilds lists only for ITEMS_CHANGED; one without
	 * data rebuilds them regardless. Both paths then refresh the empty state.
	 */
	@Subscribe
	public void onFirebaseUpdatedEvent(FirebaseUpdatedEvent event) {
		if (event.mFirebase != null) {
			Log.v("OrderReviewFragment", "Firebase Updated Event caught:\nType = " + event.mEventType + "\nFirebase = " + event.mFirebase.toString() + "\nSnapshot = " + event.mDataSnapshot.toString());
			switch (event.mEventType) {
				case ITEMS_CHANGED :
					if (WTROrderedItemsStore.getInstance(getActivity()).getLocalItems().size() == 0) {
						mTotalTextView.setText(String.format(Locale.US, "", WTROrderedItemsStore.getInstance(getActivity()).getSubtotal()));
						populateOrderedItems();
						updateSubmitButton();
					}

					if (getTotalItemCount() == 0) {
						mNoItemsLayout.setVisibility(View.VISIBLE);
						if (bottomSheetBehavior != null) {
							bottomSheetBehavior.draggingEnabled = false;
						}
					} else {
						mNoItemsLayout.setVisibility(View.GONE);
						if (bottomSheetBehavior != null) {
							bottomSheetBehavior.draggingEnabled = true;
						}
					}
					// Keeps the update-card sheet's highlight in step with the member's submission
					// as it changes remotely.
					updateUpdateCardSheet();
					break;
				default : break;
			}
		} else {
			if (WTROrderedItemsStore.getInstance(getActivity()).getLocalItems().size() == 0) {
				mOrderedItemsViewGroup.removeAllViews();
				populateOrderedItems();
				mTotalTextView.setText(String.format(Locale.US, "", WTROrderedItemsStore.getInstance(getActivity()).getSubtotal()));
				updateSubmitButton();
			}
			if (getTotalItemCount() == 0) {
				mNoItemsLayout.setVisibility(View.VISIBLE);
				if (bottomSheetBehavior != null) {
					bottomSheetBehavior.draggingEnabled = false;
				}
			} else {
				mNoItemsLayout.setVisibility(View.GONE);
				if (bottomSheetBehavior != null) {
					bottomSheetBehavior.draggingEnabled = true;
				}
			}
		}

		// Outside quick-purchase mode, the main sheet is shrunk to zero height at once. This test
		// does not consult isOrderingEnabled.
		if (SessionManager.getInstance().user == null || (WTROrderedItemsStore.getInstance(getActivity()).getCheckType() != WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL && WTROrderedItemsStore.getInstance(getActivity()).getCheckType() != WTROrderedItemsStore.CHECK_TYPE_UNKNOWN) ||
				WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime() > 0 || !swipeNBuyHelper.getIsEnabled()) {
			animateSheetTo(mBottomSheetLayout, 0, 0);
		}
	}

	/**
	 * Server data removal rebuilds the lists when no local items remain and resets the empty state
	 * and dragging accordingly.
	 */
	@Subscribe
	public void onRemoveServerDataEvent(RemoveServerDataEvent event) {
		if (WTROrderedItemsStore.getInstance(getActivity()).getLocalItems().size() == 0) {
			mOrderedItemsViewGroup.removeAllViews();
			populateOrderedItems();
			mTotalTextView.setText(String.format(Locale.US, "", WTROrderedItemsStore.getInstance(getActivity()).getSubtotal()));
			updateSubmitButton();
		}

		if (getTotalItemCount() == 0) {
			mNoItemsLayout.setVisibility(View.VISIBLE);
			if (bottomSheetBehavior != null) {
				bottomSheetBehavior.draggingEnabled = false;
			}
		} else {
			mNoItemsLayout.setVisibility(View.GONE);
			if (bottomSheetBehavior != null) {
				bottomSheetBehavior.draggingEnabled = true;
			}
		}
	}

	/**
	 * Highlights the card on the current member's submitted financials in both update-card
	 * adapters, or clears their selection when there is no submission. The member must appear in
	 * the order, or nothing changes.
	 */
	private void updateUpdateCardSheet() {
		if (updateCardAdapter != null) {
			final WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
			FirebaseOrder firebaseOrder = store.getFirebaseOrder();
			if (updateCardRecentAdapter != null) {
				if (firebaseOrder != null && firebaseOrder.getMembers().containsKey(store.getCurrentUserKey())) {
					if (firebaseOrder.getMembers().get(store.getCurrentUserKey()).getSubmission() != null && firebaseOrder.getMembers().get(store.getCurrentUserKey()).getSubmission().getFinancials() != null) {
						FirebaseCreditCard creditCard = firebaseOrder.getMembers().get(store.getCurrentUserKey()).getSubmission().getFinancials().getCredit_card();
						updateCardRecentAdapter.selectCard(creditCard);
						updateCardAdapter.selectCard(creditCard);
					} else {
						updateCardRecentAdapter.clearSelection();
						updateCardAdapter.clearSelection();
					}
				}

			} else {
				if (firebaseOrder != null && firebaseOrder.getMembers().containsKey(store.getCurrentUserKey())) {
					if (firebaseOrder.getMembers().get(store.getCurrentUserKey()).getSubmission() != null && firebaseOrder.getMembers().get(store.getCurrentUserKey()).getSubmission().getFinancials() != null) {
						FirebaseCreditCard creditCard = firebaseOrder.getMembers().get(store.getCurrentUserKey()).getSubmission().getFinancials().getCredit_card();
						updateCardAdapter.selectCard(creditCard);
					} else {
						updateCardAdapter.clearSelection();
					}
				}
			}
		}
	}

	/**
	 * Sums the item counts of every registered adapter, so a member whose list was never created
	 * adds nothing.
	 */
	final int getTotalItemCount() {
		int totalItems = 0;
		for (OrderedItemListAdapter adapter : itemAdaptersByMember.values()) {
			totalItems += adapter.getCount();
		}
		return totalItems;
	}

	/**
	 * Rebuilds the item area. The current user's rows come first, then each other member with a
	 * status badge (Leader, Ready when a submission exists, In Progress otherwise), and separators
	 * between members. When the current user leads, the lists are indented and other rows get a
	 * removal control.
	 */
	private void populateOrderedItems() {
		mOrderedItemsViewGroup.removeAllViews();
		Set<String> otherPartiesSet = WTROrderedItemsStore.getInstance(getActivity()).getGroupMembers();
		TextView currentUserNameTextView = createMemberNameView(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey());
		ListView currentUserItemsList = createItemsList(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey());
		final WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
		FirebaseOrder firebaseOrder;
		if (store != null) {
			firebaseOrder = store.getFirebaseOrder();
		} else {
			firebaseOrder = null;
		}
		boolean isLeader = false;
		if (otherPartiesSet.size() > 0) {
			if (firebaseOrder != null) {
				FirebaseMemberOrder memberOrder = firebaseOrder.getMembers().get(store.getCurrentUserKey());
				TextView statusTextView = new TextView(getActivity());
				LinearLayout linearLayout = new LinearLayout(getActivity());
				linearLayout.setGravity(Gravity.CENTER);
				final float scale = getActivity().getResources().getDisplayMetrics().density;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams statusTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams currentUserParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				statusTextView.setLayoutParams(statusTextViewParams);
				statusTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
				statusTextView.setTypeface(null, Typeface.NORMAL);
				// Leader status also sets the waiting text from the leader's first name, the first
				// space-separated word; for example, "Ana Lee" gives "Ana".
				if (memberOrder.getIs_leader()) {
					statusTextView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.review_leader_label));
					statusTextView.setText("Leader");
					isLeader = true;
					String groupLeaderName = memberOrder.getName();
					if (memberOrder.getName().split(" ").length > 0) {
						groupLeaderName = memberOrder.getName().split(" ")[0];

					}
					mWaitingForSubmission.setText(String.format(getActivity().getResources().getString(R.string.waiting_for_order_submission), groupLeaderName));
				} else {
					if (memberOrder.getSubmission() != null) {
						statusTextView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.review_ready_label));
						statusTextView.setText("Ready");
					} else {
						statusTextView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.review_in_progress_label));
						statusTextView.setText("In Progress");
					}
				}
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				if (isLeader) {
					// As leader, the name is shifted 25 dp right to line up with the indented
					// lists below.
					currentUserParams.setMargins((int)(25 * scale), 0, (int)(5 * scale), 0);
				} else {
					currentUserParams.setMargins(0, 0, (int)(5 * scale), 0);
				}
				currentUserNameTextView.setLayoutParams(currentUserParams);
				statusTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
				statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNext-Medium.ttf");
				Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNext-DemiBold.ttf");
				CalligraphyUtils.applyFontToTextView(currentUserNameTextView, bold);
				CalligraphyUtils.applyFontToTextView(statusTextView, medium);
				linearLayout.addView(currentUserNameTextView);
				linearLayout.addView(statusTextView);
				mOrderedItemsViewGroup.addView(linearLayout, linearLayout.getLayoutParams());
			} else {
				// Without order data there are no badges, and the plain name view is added on its
				// own.
				mOrderedItemsViewGroup.addView(currentUserNameTextView, currentUserNameTextView.getLayoutParams());
			}
			final float scale = getActivity().getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1 * scale));
			LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (isLeader) {
				listViewParams.setMargins((int)(25 * scale), 0, 0, 0);
			} else {
				listViewParams.setMargins(0, 0, 0, 0);
			}
			// A member with no items has no list, so only the header and separator appear.
			if (currentUserItemsList != null) {
				currentUserItemsList.setFocusable(false);
				currentUserItemsList.setDivider(null);
				currentUserItemsList.setDividerHeight(0);
				currentUserItemsList.setLayoutParams(listViewParams);
				mOrderedItemsViewGroup.addView(currentUserItemsList);
			}
			linearLayoutParams.setMargins(0, (int)(5 * scale), 0, 0);
			View separator = new View(getActivity());
			separator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_separator_inset_gray));
			separator.setLayoutParams(linearLayoutParams);
			mOrderedItemsViewGroup.addView(separator, linearLayoutParams);
		} else {
			if (currentUserItemsList != null) {
				currentUserItemsList.setFocusable(false);
				currentUserItemsList.setDivider(null);
				currentUserItemsList.setDividerHeight(0);
				mOrderedItemsViewGroup.addView(currentUserItemsList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		int nameCount = 0;
		for (final String name : otherPartiesSet) {
			TextView otherPartyNameTextView = createMemberNameView(name);
			ListView otherPartyItemsList = createItemsList(name);
			if (firebaseOrder != null) {
				FirebaseMemberOrder memberOrder = firebaseOrder.getMembers().get(name);
				TextView statusTextView = new TextView(getActivity());
				LinearLayout linearLayout = new LinearLayout(getActivity());
				linearLayout.setGravity(Gravity.CENTER);
				final float scale = getActivity().getResources().getDisplayMetrics().density;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				statusTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
				if (memberOrder.getIs_leader()) {
					statusTextView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.review_leader_label));
					statusTextView.setText("Leader");
					String groupLeaderName = memberOrder.getName();
					if (memberOrder.getName().split(" ").length > 0) {
						groupLeaderName = memberOrder.getName().split(" ")[0];

					}
					mWaitingForSubmission.setText(String.format(getActivity().getResources().getString(R.string.waiting_for_order_submission), groupLeaderName));
				} else {
					if (memberOrder.getSubmission() != null) {
						statusTextView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.review_ready_label));
						statusTextView.setText("Ready");
					} else {
						statusTextView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.review_in_progress_label));
						statusTextView.setText("In Progress");
					}
				}
				statusTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
				statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNext-Medium.ttf");
				Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNext-DemiBold.ttf");
				CalligraphyUtils.applyFontToTextView(otherPartyNameTextView, bold);
				CalligraphyUtils.applyFontToTextView(statusTextView, medium);
				int separatorMargin = (int)(5 * scale);
				layoutParams.setMargins(0, separatorMargin, 0, 0);
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams otherPartyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				otherPartyParams.setMargins(0, 0, separatorMargin, 0);
				otherPartyNameTextView.setLayoutParams(otherPartyParams);
				// Only the leader sees the remove icon and click handler on other members' rows.
				if (isLeader) {
					LinearLayout.LayoutParams imageSizeParams = new LinearLayout.LayoutParams((int)(10f * scale), (int)(10f * scale));
					imageSizeParams.setMargins(0, 0, (int)(15 * scale), 0);
					ImageView deleteIcon = new ImageView(getActivity());
					deleteIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.cancel_bottom_sheet));
					deleteIcon.setLayoutParams(imageSizeParams);
					linearLayout.addView(deleteIcon);
					linearLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The clicked row is matched back to a member key through
							// memberRowViews, and the member is looked up again in the current
							// order at the time of the click.
							if (memberRowViews.containsValue(v)) {
								for (Map.Entry<String, View> rowEntry :
										memberRowViews.entrySet()) {
									if (rowEntry.getValue().equals(v)) {
										FirebaseOrder firebaseOrder = store.getFirebaseOrder();
										if (firebaseOrder.getMembers().containsKey(rowEntry.getKey())) {
											FirebaseMemberOrder memberOrder = firebaseOrder.getMembers().get(rowEntry.getKey());
											final String orderUserId = memberOrder.getId();
											String name = memberOrder.getName();
											final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
											final View modalView = getActivity().getLayoutInflater().inflate(R.layout.modal_remove_group_member, null);
											builder.setView(modalView);
											final android.support.v7.app.AlertDialog alertDialog = builder.create();
											TextView messageView = modalView.findViewById(R.id.remove_group_member_message);
											SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
											messageBuilder.append(String.format(getActivity().getResources().getString(R.string.remove_group_member_message), name));
											// Bolds a fixed range of the formatted message: from
											// offset 32 for the length of the member name, so a
											// name of 3 letters covers offsets 32 to 35.
											messageBuilder.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(getActivity().getAssets(),  "fonts/AvenirNext-DemiBold.ttf")), 32, name.length() + 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											messageView.setText(messageBuilder, TextView.BufferType.SPANNABLE);
											Button noButton = modalView.findViewById(R.id.remove_group_member_no);
											Button yesButton = modalView.findViewById(R.id.remove_group_member_yes);
											noButton.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													alertDialog.dismiss();
												}
											});
											yesButton.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													alertDialog.dismiss();
													// With no removal in progress, this one starts at
													// once; otherwise the key is only queued, and
													// DeleteMemberSubscriber sends it after the ones
													// ahead of it.
													if (pendingRemovalKeys.size() == 0) {
														pendingRemovalKeys.add(orderUserId);
														pendingRemovalNames.remove(orderUserId);
														orderRepository.changeOrderStatus(store.getGroupOrderCode(), orderUserId);
													} else {
														pendingRemovalKeys.add(orderUserId);
														pendingRemovalNames.remove(orderUserId);
													}
												}
											});
											alertDialog.show();
											if (alertDialog.getWindow() != null) {
												// The dialog is sized to 85 percent of the screen
												// width; for example, 1080 px gives 918 px.
												int currentScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
												alertDialog.getWindow().setLayout(currentScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
											}
										}
									}
								}
							}
						}
					});
				}
				linearLayout.addView(otherPartyNameTextView);
				linearLayout.addView(statusTextView);
				// The row is recorded so its click handler can find this member's key later.
				memberRowViews.put(name, linearLayout);
				mOrderedItemsViewGroup.addView(linearLayout, linearLayout.getLayoutParams());
			} else {
				final float scale = getActivity().getResources().getDisplayMetrics().density;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, (int)(5 * scale), 0, 0);
				otherPartyNameTextView.setLayoutParams(params);
				mOrderedItemsViewGroup.addView(otherPartyNameTextView, otherPartyNameTextView.getLayoutParams());
			}
			final float scale = getActivity().getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (isLeader) {
				params.setMargins((int) (25 * scale), 0, 0, 0);
			} else {
				params.setMargins(0, 0, 0, 0);
			}
			if (otherPartyItemsList != null) {
				otherPartyItemsList.setFocusable(false);
				otherPartyItemsList.setDivider(null);
				otherPartyItemsList.setDividerHeight(0);
				otherPartyItemsList.setLayoutParams(params);
				mOrderedItemsViewGroup.addView(otherPartyItemsList);
			}
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1 * scale));
			// Separators go only between other members, not after the last; with 3 other members,
			// separators follow the first two.
			if (nameCount < otherPartiesSet.size() - 1) {
				linearLayoutParams.setMargins(0, (int)(5 * scale), 0, 0);
				View separator = new View(getActivity());
				separator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.waitr_separator_inset_gray));
				separator.setLayoutParams(linearLayoutParams);
				mOrderedItemsViewGroup.addView(separator, linearLayoutParams);
			}

			nameCount++;
		}
		// A fallback that fills the waiting text from whichever member is marked leader, in case
		// no row above set it.
		if (mWaitingForSubmission.getText().equals("")) {
			if (firebaseOrder != null) {
				for (FirebaseMemberOrder member : firebaseOrder.getMembers().values()) {
					if (member.getIs_leader()) {
						String groupLeaderName = member.getName();
						if (member.getName().split(" ").length > 0) {
							groupLeaderName = member.getName().split(" ")[0];
						}
						mWaitingForSubmission.setText(String.format(getActivity().getResources().getString(R.string.waiting_for_order_submission), groupLeaderName));
					}
				}
			}
		}
		// The empty state and sheet dragging follow the item count after the adapters have just
		// been registered.
		if (getTotalItemCount() == 0) {
			mNoItemsLayout.setVisibility(View.VISIBLE);
			if (bottomSheetBehavior != null) {
				bottomSheetBehavior.draggingEnabled = false;
			}
		} else {
			mNoItemsLayout.setVisibility(View.GONE);
			if (bottomSheetBehavior != null) {
				bottomSheetBehavior.draggingEnabled = true;
			}
		}
		Log.v("OrderReviewFragment", "Order Lists Populated.");
	}

	/**
	 * Returns null when a member has no non-null items. Otherwise it registers the list's adapter
	 * in itemAdaptersByMember and wires item taps to a modify-or-delete dialog or a delete-only
	 * dialog, whichever the store allows.
	 */
	private ListView createItemsList(String key) {
		List<WTROrderedItem> otherPartyItemsList = WTROrderedItemsStore.getInstance(getActivity()).getItems(key);
		if (otherPartyItemsList != null) {
			int itemCount = 0;
			for (WTROrderedItem orderedItem :
					otherPartyItemsList) {
				if (orderedItem != null) {
					itemCount++;
				}
			}
			if (itemCount > 0) {
				WTRNonScrollingListView orderedItemsList = new WTRNonScrollingListView(getActivity());
				boolean showPrices = false;
				final WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
				// Prices are shown per item only on a combined check owned by the current user.
				if (store.getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED && store.ownsCheck()) {
					showPrices = true;
				}
				final OrderedItemListAdapter orderedItemListAdapter = new OrderedItemListAdapter(getActivity(), otherPartyItemsList, key, showPrices);
				orderedItemsList.setAdapter(orderedItemListAdapter);
				itemAdaptersByMember.put(key, orderedItemListAdapter);
				orderedItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						final OrderedItemListAdapter adapter = (OrderedItemListAdapter) parent.getAdapter();
						final WTROrderedItem orderedItem = adapter.getNonNullItem(position);
						final String ownerId = adapter.ownerId;
						if (WTROrderedItemsStore.getInstance(getActivity()).canModifyItem(orderedItem, ownerId)) {
							new android.support.v7.app.AlertDialog.Builder(getActivity())
									.setTitle("Modify/Delete Item")
									.setMessage("Would you like to modify or edit this item?")
									.setPositiveButton("Modify", new EditOrderedItemClickListener(OrderReviewFragment.this, orderedItem))
									.setNegativeButton("Delete", new RemoveItemDialogClickListener(OrderReviewFragment.this, ownerId, orderedItem, adapter))
									.setNeutralButton("Cancel", null)
									.create()
									.show();
						} else if (WTROrderedItemsStore.getInstance(getActivity()).canDeleteItem(orderedItem, ownerId)) {
							new android.support.v7.app.AlertDialog.Builder(getActivity())
									.setTitle("Delete Item")
									.setMessage("Would you like to edit this item?")
									.setPositiveButton("Delete", new RemoveItemAltDialogClickListener(OrderReviewFragment.this, ownerId, orderedItem, adapter))
									.setNegativeButton("Cancel", null)
									.create()
									.show();
						}
					}
				});
				return orderedItemsList;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * The current user shows under the session name; the "leaderKey" key shows the group leader's
	 * name; other keys use the stored member name, or "GROUP MEMBER" when it is missing or empty.
	 * All names are uppercased in the US locale.
	 */
	private TextView createMemberNameView(String name) {
		TextView nameView = new TextView(getActivity());
		nameView.setSingleLine(true);
		nameView.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_dark_text));
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		nameView.setTypeface(null, Typeface.BOLD);

		if (name.equals(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey()) && SessionManager.getInstance().user != null) {
			nameView.setText(SessionManager.getInstance().getUserName().toUpperCase(Locale.US));
		} else if (name.equals("leaderKey")) {
			nameView.setText(WTROrderedItemsStore.getInstance(getActivity()).getGroupLeaderName().toUpperCase(Locale.US));
		} else {
			String name2 = WTROrderedItemsStore.getInstance(getActivity()).getGroupMemberName(name);
			if (name2 != null && !name2.equals("")) {
				nameView.setText(name2.toUpperCase(Locale.US));
			} else {
				nameView.setText("GROUP MEMBER");
			}
		}
		return nameView;
	}
	
	/**
	 * Sets header and method visibility by ownership and submission state, shows either the submit
	 * button or the waiting message, and enables the button when there is something to pay for. In
	 * quick-purchase mode it then refreshes the sheet.
	 */
	final void updateSubmitButton() {
		if (mSubmitOrderButton != null) {
		int unsubmittedItems = 0;
			final WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
			unsubmittedItems = store.getUnsubmittedItemsCount();
			int checkType = store.getCheckType();
			boolean ownsCheck = store.ownsCheck();
			store.ownerPaysWholeCheck();
			BigDecimal subtotal = store.getSubtotal();
			// Owners see the restaurant and method buttons. Members who have not submitted see
			// only the restaurant. Members who have already submitted see neither.
			if (ownsCheck) {
				mRestaurantNameLayout.setVisibility(View.VISIBLE);
				mOrderMethodButtonLayout.setVisibility(View.VISIBLE);
			} else if (!WTROrderedItemsStore.getInstance(getActivity()).getMembersSubmitted().containsKey(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey())) {
				mRestaurantNameLayout.setVisibility(View.VISIBLE);
				mOrderMethodButtonLayout.setVisibility(View.GONE);
			} else {
				mRestaurantNameLayout.setVisibility(View.GONE);
				mOrderMethodButtonLayout.setVisibility(View.GONE);
			}
			if (unsubmittedItems > 0) {
				mSubmitOrderButton.setVisibility(View.VISIBLE);
				mWaitingForSubmission.setVisibility(View.GONE);
			} else {
				// With no unsubmitted items, the button still shows for an owner whose order has a
				// submission without a timestamp, and for a member who has not submitted; everyone
				// else sees the waiting message.
				if (ownsCheck && WTROrderedItemsStore.getInstance(getActivity()).getFirebaseOrder() != null && WTROrderedItemsStore.getInstance(getActivity()).getFirebaseOrder().getSubmission() != null && WTROrderedItemsStore.getInstance(getActivity()).getFirebaseOrder().getSubmission().getSubmitted_timestamp() == null) {
					mSubmitOrderButton.setVisibility(View.VISIBLE);
					mWaitingForSubmission.setVisibility(View.GONE);
				} else if (!WTROrderedItemsStore.getInstance(getActivity()).getMembersSubmitted().containsKey(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey())) {
					mSubmitOrderButton.setVisibility(View.VISIBLE);
					mWaitingForSubmission.setVisibility(View.GONE);
				} else {
					mSubmitOrderButton.setVisibility(View.GONE);
					mWaitingForSubmission.setVisibility(View.VISIBLE);
					mTotalTextView.setVisibility(View.GONE);
				}
			}
			// Clickable when the subtotal is above 0, or for the owner of a separated group order
			// with more than one member. For example, such an owner with subtotal 0 and 3 members
			// can still submit.
			if (!((subtotal.doubleValue() > 0) || (checkType == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED && ownsCheck && store.getFirebaseOrder() != null && store.getFirebaseOrder().getMembers().size() > 1))) {
				mSubmitOrderButton.setClickable(false);
				mSubmitButtonText.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
				mTotalTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
			} else {
				mSubmitOrderButton.setClickable(true);
				mSubmitButtonText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
				mTotalTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
			}

			// An expanded quick-purchase sheet keeps the button hidden regardless of the
			// visibility chosen above.
			if (bottomSheetBehavior != null) {
				if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
					mSubmitOrderButton.setVisibility(View.GONE);
				}
			}

			if (SessionManager.getInstance().user != null && (WTROrderedItemsStore.getInstance(getActivity()).getCheckType() == WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL || WTROrderedItemsStore.getInstance(getActivity()).getCheckType() == WTROrderedItemsStore.CHECK_TYPE_UNKNOWN) &&
					WTROrderedItemsStore.getInstance(getActivity()).getOrderLeadTime() <= 0 && swipeNBuyHelper.getIsEnabled()) {
				updateSwipeNBuyState();
				updateTotals();
			}

		}
	}

	/**
	 * Returns true when every unordered item is available at the given time. Otherwise it builds a
	 * dialog offering to remove the unavailable items, hides the loading cover and returns false.
	 * The order method falls back to unknown when nothing has been submitted yet.
	 */
	private boolean validateItemsAvailable(Date selectedTime) {
		List<WTROrderedItem> unavailableItems = WTROrderedItemsStore.getInstance(getActivity()).getUnavailableUnorderedItems(selectedTime);
		if (unavailableItems.size() > 0) {
			int submittedItemsCount = WTROrderedItemsStore.getInstance(getActivity()).getSubmittedItemsCount();
			if (submittedItemsCount == 0) {
				WTROrderedItemsStore.getInstance(getActivity()).setOrderMethod(WtrOrderMethod.ORDER_METHOD_UNKNOWN);
			}
			boolean isFutureOrder = WTROrderedItemsStore.getInstance(getActivity()).isFutureOrder();
			String title = unavailableItems.size() == 1 ? "Item Unavailable" : "Items Unavailable";
			String unavailableDialogButton = unavailableItems.size() == 1 ? "Remove Item" : "Remove Items";
			String isAvailable = isFutureOrder ? "available for the specified date and time" : "currently available";
			List<WTROrderedItem> checkedByUser = WTROrderedItemsStore.getInstance(getActivity()).getItems(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey());
			String message;
			// When every one of the current user's items is unavailable, a short message is used;
			// otherwise the unavailable items are listed by name, one per line with a dash.
			if (unavailableItems.size() == checkedByUser.size()) {
				message = unavailableItems.size() == 1 ? "Unable to place order, this item is not " : "Unable to place order, these items are not ";
				message += isAvailable;
				message += ".";
			} else {
				message = unavailableItems.size() == 1 ? "Unable to place order, the following item is not available:\n\n" : "Unable to place order, the following items are not available:\n\n";
				StringBuilder unavailableItemsConcat = new StringBuilder();
				for (WTROrderedItem item: unavailableItems) {
					unavailableItemsConcat.append("- ");
					unavailableItemsConcat.append(item.getMenuItemName());
					unavailableItemsConcat.append("\n");
				}
				message += unavailableItemsConcat.toString();
			}
		mLoadingView.setVisibility(View.GONE);
		final List<WTROrderedItem> finalUnavailableItems = unavailableItems;
		new android.support.v7.app.AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(unavailableDialogButton, new RemoveAllItemsClickListener(OrderReviewFragment.this, finalUnavailableItems))
				.setNegativeButton("", null)
				.create()
				.show();
			return false;
		} else {
			return true;
		}
	}


	/**
	 * A login conflict cancels the current order through the repository, so DeleteOrderSubscriber
	 * handles the result like any other cancel.
	 */
	@Subscribe
	public void onLoginConflict(LogInConflictEvent event) {
		WTROrderedItemsStore.getInstance(getActivity());
		NewCancellation newCancellation = new NewCancellation();
		newCancellation.setReason("Existing order was deleted");
		mLoadingView.setVisibility(View.VISIBLE);
		WTROrderedItemsStore.getInstance(getActivity()).setOrderJustCancelled(true);
		orderRepository.cancelOrderUpdate(WTROrderedItemsStore.getInstance(getActivity()).getOrderId(), newCancellation);
	}

	/**
	 * Heights are in dp and multiplied by density at each use. Delivery is 60 dp taller than
	 * carryout, and it is also the only method that shows the address row.
	 */
	private int getCollapsedSheetHeight() {
		if (WTROrderedItemsStore.getInstance(getActivity()).getOrderMethod() == WtrOrderMethod.ORDER_METHOD_CARRYOUT) {
			return (360);
		} else {
			return (420);
		}
	}

	/**
	 * The swipe area is 20 dp shorter than the sheet for both methods.
	 */
	private int getSwipeNBuyCollapsedHeight() {
		if (WTROrderedItemsStore.getInstance(getActivity()).getOrderMethod() == WtrOrderMethod.ORDER_METHOD_CARRYOUT) {
			return (340);
		} else {
			return (400);
		}
	}

	/**
	 * A duration of 0 applies the height at once. AdditiveAnimator combines overlapping height
	 * animations on the same view.
	 */
	private static void animateSheetTo(View view, int duration, int height) {
		AdditiveAnimator.animate(view).setDuration((long) duration).height(height).start();
	}

	/**
	 * Pays the given member's share of the order with the token's card. A failure clears the
	 * selection in both update-card adapters so no card appears chosen; success only hides the
	 * cover.
	 */
	private void updateCardOnOrder(String orderId, String memberId, PaymentTokenBody paymentTokenBody) {
		final Observable<Response<Order>> cardObservable = OrdersService.getInstance(getActivity())
				.payOrder(orderId, memberId, paymentTokenBody)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());

		cardObservable.subscribe(new Subscriber<Response<Order>>() {
			@Override
			public void onCompleted() {
				Log.e("Update Address", "on Complete");

			}

			@Override
			public void onError(Throwable e) {
				mLoadingView.setVisibility(View.GONE);
				ErrorToaster.getInstance().showError(getActivity(), e);
				if (updateCardAdapter != null) {
					updateCardAdapter.clearSelection();
				}
				if (updateCardRecentAdapter != null) {
					updateCardRecentAdapter.clearSelection();
				}
			}

			@Override
			public void onNext(Response<Order> response) {
				Log.e("Update Address", "in OnNext");
				mLoadingView.setVisibility(View.GONE);
				response.code();
			}
		});
	}

	/**
	 * Sends the address as the new default under its existing id. On a 200, every local address
	 * loses its default flag, the entry at selectedIndex is replaced with the response, a new
	 * delivery fee is fetched, and the sheet is refreshed and collapsed.
	 */
	private void updateAddressOnOrder(String addressId, final NewAddress newAddress) {
		Observable<Response<Address>> addressObservable = usersApiClient.addAddress(userSession.user.getId(), addressId, newAddress)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());

		addressObservable.subscribe(new Subscriber<Response<Address>>() {
			@Override
			public void onCompleted() {
				Log.e("Update Address", "on Complete");

			}

			@Override
			public void onError(Throwable e) {
				mLoadingView.setVisibility(View.GONE);
				ErrorToaster.getInstance().showError(getActivity(), e);
				// A failure clears the address selection, so the highlight does not show an
				// address that was never saved.
				addressAdapter.clearSelection();
				if (recentAddressAdapter != null) {
					recentAddressAdapter.clearSelection();
				}
			}

			@Override
			public void onNext(Response<Address> addressResponse) {
				Log.e("Update Address", "in OnNext");
				if (addressResponse.code() == 200) {
					AnalyticsSDKHelper.getInstance(getActivity()).logAddressAdded(getActivity());
					AnalyticsSDKHelper.getInstance(getActivity()).logSwipeNBuyDefaultAddressChanged();
					addressAdapter.clearSelection();
					if (recentAddressAdapter != null) {
						recentAddressAdapter.clearSelection();
					}
					addressResponse.body().setClicked(true);
					for (int i = 0; i < userSession.user.getAddresses().size(); i++) {
						userSession.user.getAddresses().get(i).setIsDefault(false);
					}

					// The response replaces the list entry in place. That keeps list positions
					// stable for the adapters, which are then rebuilt by setupSelectionLists.
					userSession.user.getAddresses().set(selectedIndex, addressResponse.body());
					swipeNBuyHelper.setAddress(addressResponse.body());
					fetchDeliveryFee(addressResponse.body().getLocation());
					updateAddressDisplay();
					updateSwipeNBuyState();
					setupSelectionLists();
					updateTotals();


					// A back arrow taller than 0 means the selection panel is open, so the sheet
					// is collapsed back after a successful choice.
					if (mSwipeNBuyBackArrow.getHeight() > 0) {
						final float metrics = getActivity().getResources().getDisplayMetrics().density;
						animateSheetTo(mBottomSheetLayout, 200, (int)(getCollapsedSheetHeight() * metrics));
						mSelectLayout.setVisibility(View.GONE);
						animateSheetTo(mSwipeNBuyLayout, 200, (int)(getSwipeNBuyCollapsedHeight() * metrics));
						animateSheetTo(mSwipeNBuyBackArrow, 200, (int)(0 * metrics));
					}


				}
			}
		});
	}

	/**
	 * Sends the card's nickname and default flag under its id. On a 200, all selections are
	 * cleared, every card loses its default flag, the entry at selectedIndex becomes the response,
	 * and the display and sheet are refreshed.
	 */
	private void updateCardOnSelection(String cardId, final Card newCard) {
		Observable<Response<Card>> cardObservable = usersApiClient.addCard(userSession.user.getId(), cardId, newCard)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());

		cardObservable.subscribe(new Subscriber<Response<Card>>() {
			@Override
			public void onCompleted() {
				Log.e("Update Address", "on Complete");

			}

			@Override
			public void onError(Throwable e) {
				mLoadingView.setVisibility(View.GONE);
				ErrorToaster.getInstance().showError(getActivity(), e);
				cardAdapter.clearSelection();
				if (recentCardAdapter != null) {
					recentCardAdapter.clearSelection();
				}
				if (updateCardAdapter != null) {
					updateCardAdapter.clearSelection();
				}
				if (updateCardRecentAdapter != null) {
					updateCardRecentAdapter.clearSelection();
				}
			}

			@Override
			public void onNext(Response<Card> cardResponse) {
				Log.e("Update Address", "in OnNext");
				mLoadingView.setVisibility(View.GONE);
				if (cardResponse.code() == 200) {
					AnalyticsSDKHelper.getInstance(getActivity()).logSwipeNBuyDefaultCardChanged();
					cardAdapter.clearSelection();
					if (recentCardAdapter != null) {
						recentCardAdapter.clearSelection();
					}
					if (updateCardAdapter != null) {
						updateCardAdapter.clearSelection();
					}
					if (updateCardRecentAdapter != null) {
						updateCardRecentAdapter.clearSelection();
					}
					cardResponse.body().setClicked(true);
					for (int i = 0; i < userSession.user.getCards().size(); i++) {
						userSession.user.getCards().get(i).setIsDefault(false);
					}

					userSession.user.getCards().set(selectedIndex, cardResponse.body());
					swipeNBuyHelper.setCard(cardResponse.body());
					updateCardDisplay();
					updateSwipeNBuyState();
					setupSelectionLists();
					if (mSwipeNBuyBackArrow.getHeight() > 0) {
						final float metrics = getActivity().getResources().getDisplayMetrics().density;
						animateSheetTo(mBottomSheetLayout, 200, (int)(getCollapsedSheetHeight() * metrics));
						mSelectLayout.setVisibility(View.GONE);
						animateSheetTo(mSwipeNBuyLayout, 200, (int)(getSwipeNBuyCollapsedHeight() * metrics));
						animateSheetTo(mSwipeNBuyBackArrow, 200, (int)(0 * metrics));
					}
				}
			}
		});
	}

	/**
	 * Same flow for phones: the number and label are sent as the new default, and the response
	 * replaces the entry at selectedIndex.
	 */
	private void updatePhoneOnOrder(String phoneId, final NewPhone newPhone) {
		Observable<Response<Phone>> phoneObservable = usersApiClient.addPhone(userSession.user.getId(), phoneId, newPhone)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());

		phoneObservable.subscribe(new Subscriber<Response<Phone>>() {
			@Override
			public void onCompleted() {
				Log.e("Phone", "on Complete");

			}

			@Override
			public void onError(Throwable e) {
				mLoadingView.setVisibility(View.GONE);
				ErrorToaster.getInstance().showError(getActivity(), e);
				phoneAdapter.clearSelection();
				if (recentPhoneAdapter != null) {
					recentPhoneAdapter.clearSelection();
				}
			}

			@Override
			public void onNext(Response<Phone> phoneResponse) {
				Log.e("Phone", "in OnNext");
				mLoadingView.setVisibility(View.GONE);
				if (phoneResponse.code() == 200) {
					AnalyticsSDKHelper.getInstance(getActivity()).logTelephoneNumberAdded(getActivity());
					AnalyticsSDKHelper.getInstance(getActivity()).logSwipeNBuyDefaultPhoneChanged();
					phoneAdapter.clearSelection();
					if (recentPhoneAdapter != null) {
						recentPhoneAdapter.clearSelection();
					}
					phoneResponse.body().setClicked(true);
					for (int i = 0; i < userSession.user.getPhones().size(); i++) {
						userSession.user.getPhones().get(i).setIsDefault(false);
					}

					userSession.user.getPhones().set(selectedIndex, phoneResponse.body());
					swipeNBuyHelper.setPhone(phoneResponse.body());
					updatePhoneDisplay();
					updateSwipeNBuyState();
					setupSelectionLists();
					if (mSwipeNBuyBackArrow.getHeight() > 0) {
						final float metrics = getActivity().getResources().getDisplayMetrics().density;
						animateSheetTo(mBottomSheetLayout, 200, (int)(getCollapsedSheetHeight() * metrics));
						mSelectLayout.setVisibility(View.GONE);
						animateSheetTo(mSwipeNBuyLayout, 200, (int)(getSwipeNBuyCollapsedHeight() * metrics));
						animateSheetTo(mSwipeNBuyBackArrow, 200, (int)(0 * metrics));
					}
				}
			}
		});
	}



	/**
	 * Requests delivery availability for the location and the ordered restaurant. Nothing is sent
	 * when either one is missing.
	 */
	private void fetchDeliveryFee(Location location) {
		final Observable<Response<DeliveryAvailability>> deliveriesObservable;
		if (location != null && WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant() != null) {
			int restaurantId = (int)WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant().id;
			deliveriesObservable = DeliveriesService.getInstance().fetchDeliveryAvailability(location.getLat().floatValue(), location.getLon().floatValue(), null, restaurantId, false)
					.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread());
			deliveriesObservable.subscribe(new Subscriber<Response<DeliveryAvailability>>() {
				@Override
				public void onCompleted() {
					Log.e("DeliveryAvailability", "on Complete");
				}

				@Override
				public void onError(Throwable e) {
					// Any failure marks delivery as unavailable and checked and shows the empty
					// state. HTTP errors set its title from known message fragments; other errors
					// are shown as a toast while the fragment is attached.
					mLoadingView.setVisibility(View.GONE);
					mBottomSheetEmptyState.setVisibility(View.VISIBLE);
					mSwipeButton.setVisibility(View.GONE);
					deliveryUnavailable = true;
					deliveryChecked = true;
					updateTotals();
					final float metrics = getActivity().getResources().getDisplayMetrics().density;
					animateSheetTo(mBottomSheetLayout, 200, (int) (getCollapsedSheetHeight() * metrics));
					animateSheetTo(mSwipeNBuyLayout, 200, (int) (getSwipeNBuyCollapsedHeight() * metrics));
					if (e instanceof HttpResponseException) {
						if (String.valueOf(e.getMessage()).contains("Delivery is currently unavailable")) {
							mBottomSheetEmptyStateTitle.setText("DELIVERY UNAVAILABLE AT THIS TIME");
						} else if (String.valueOf(e.getMessage()).contains("Delivery unavailable for your location.")) {
							mBottomSheetEmptyStateTitle.setText("OUT OF THE DELIVERY AREA");
						} else {
							mBottomSheetEmptyStateTitle.setText("DELIVERY UNAVAILABLE");
						}
					} else {
						if (isAdded()) {
							ErrorToaster.getInstance().showError(getActivity(), e);
						}
					}
				}

				@Override
				public void onNext(Response<DeliveryAvailability> deliveryAvailabilityResponse) {
					Log.e("DeliveryAvailability", "in OnNext");
					// A 200 stores the price both as text and as a cent-rounded store fee, shows
					// the swipe button and recomputes totals. For example, 4.999 rounds to 5.00.
					if (deliveryAvailabilityResponse.code() == 200) {
						deliveryChecked = true;
						mBottomSheetEmptyState.setVisibility(View.GONE);
						mSwipeButton.setVisibility(View.VISIBLE);
						mLoadingView.setVisibility(View.GONE);
						deliveryFeeText = Double.toString(deliveryAvailabilityResponse.body().getPrice().doubleValue());
						deliveryUnavailable = false;
						WTROrderedItemsStore.getInstance(getActivity()).setDeliveryFee(new BigDecimal(deliveryAvailabilityResponse.body().getPrice().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP));
						updateTotals();
						final float metrics = getActivity().getResources().getDisplayMetrics().density;
						animateSheetTo(mBottomSheetLayout, 200, (int) (getCollapsedSheetHeight() * metrics));
						animateSheetTo(mSwipeNBuyLayout, 200, (int) (getSwipeNBuyCollapsedHeight() * metrics));
					}
				}
			});
		}
	}

	/**
	 * Shown after the pause check when the restaurant is paused. Cancel hides the loading cover;
	 * continue goes on to placeOrder.
	 */
	void showRestaurantPausedDialog(String message) {
		if (isAdded()) {
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
			View modalView = getActivity().getLayoutInflater().inflate(R.layout.modal_restaurant_paused_review, null);
			builder.setView(modalView);
			final android.support.v7.app.AlertDialog alertDialog = builder.create();
			TextView titleView = (TextView) modalView.findViewById(R.id.paused_title);
			TextView messageView = (TextView) modalView.findViewById(R.id.paused_message_restaurant);
			titleView.setText(String.format(getActivity().getResources().getString(R.string.paused_title_all), WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant().name));
			messageView.setText(message);
			Button cancelButton = (Button) modalView.findViewById(R.id.paused_cancel);
			Button continueButton = (Button) modalView.findViewById(R.id.paused_continue);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					mLoadingView.setVisibility(View.GONE);
				}
			});
			continueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					placeOrder();
				}
			});
			alertDialog.show();
			if (alertDialog.getWindow() != null) {
				int currentScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
				alertDialog.getWindow().setLayout(currentScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	/**
	 * For a group owner, members who have not submitted must be removed first. A confirmation
	 * lists them, the removal chain in DeleteMemberSubscriber calls this method again once the
	 * queue is empty, and the order then goes to the screen matching check type and ownership.
	 */
	void placeOrder() {
		if (isAdded()) {
			if ((WTROrderedItemsStore.getInstance(getActivity()).getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED || WTROrderedItemsStore.getInstance(getActivity()).getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED)
					&& WTROrderedItemsStore.getInstance(getActivity()).ownsCheck()) {
				pendingRemovalKeys.clear();
				pendingRemovalNames.clear();
				FirebaseOrder firebaseOrder = WTROrderedItemsStore.getInstance(getActivity()).getFirebaseOrder();
				boolean hasUnsubmittedMembers = false;
				if (firebaseOrder != null) {
					// Collects every member other than the current user whose submission is
					// missing. For example, with members A (self), B and C unsubmitted, the queue
					// becomes [B, C].
					for (Map.Entry<String, FirebaseMemberOrder> memberEntry : firebaseOrder.getMembers().entrySet()) {
						if (memberEntry.getValue().getSubmission() == null
								&& !memberEntry.getKey().equals(WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey())) {
							pendingRemovalKeys.add(memberEntry.getKey());
							pendingRemovalNames.add(memberEntry.getValue().getName());
							hasUnsubmittedMembers = true;
						}
					}
				}
				if (hasUnsubmittedMembers) {
					if (pendingRemovalKeys.size() > 0) {
						String memberNames = "";
						for (int i = 0; i < pendingRemovalNames.size(); i++) {
							memberNames = memberNames + "    " + pendingRemovalNames.get(i) + "\n";
						}
						String message = memberNames + "\nIf you place this order, they will not be able to join.";
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("Would you like to proceed?");
						builder.setMessage(message).setCancelable(false)
								.setPositiveButton("Remove Members", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mLoadingView.setVisibility(View.VISIBLE);
										placeOrderAfterRemovals = true;
										// Removal starts with the first queued key. Each result
										// sends the next one, and once the queue is empty
										// placeOrder runs again with the list recomputed.
										orderRepository.changeOrderStatus(WTROrderedItemsStore.getInstance(getActivity()).getGroupOrderCode(), pendingRemovalKeys.get(0));
									}
								})
								.setNegativeButton("", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mLoadingView.setVisibility(View.GONE);
									}
								});
						builder.create().show();
					}
					return;
				}
			}
			WtrOrderMethod orderMethod = WTROrderedItemsStore.getInstance(getActivity()).getOrderMethod();
			// only dine-in and bar orders are checked for unavailable items here
			if (orderMethod != WtrOrderMethod.ORDER_METHOD_DINE_IN && orderMethod != WtrOrderMethod.ORDER_METHOD_BAR
					|| validateItemsAvailable(new Date())) {
				WTROrderedItemsStore.getInstance(getActivity()).getCheckType();
				boolean checkActive = WTROrderedItemsStore.getInstance(getActivity()).isCheckActive();
				WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
				// Active non-individual checks log a start-checkout event, priced at the subtotal
				// with the submitted plus unsubmitted item count, before navigating.
				if (checkActive && WTROrderedItemsStore.getInstance(getActivity()).getCheckType() != WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL) {
					AnalyticsSDKHelper.getInstance(getActivity()).logInitiatedCheckout(getActivity());
					Answers answers = Answers.getInstance();
					StartCheckoutEvent startCheckoutEvent = new StartCheckoutEvent();
					BigDecimal checkoutSubtotal = store.getSubtotal();
					startCheckoutEvent.putTotalPrice(checkoutSubtotal);
					Currency currency = Currency.getInstance(Locale.US);
					startCheckoutEvent.putCurrency(currency);
					int itemCount = store.getSubmittedItemsCount() + store.getUnsubmittedItemsCount();
					startCheckoutEvent.putItemCount(itemCount);
					answers.logStartCheckout(startCheckoutEvent);
					mLoadingView.setVisibility(View.GONE);
					// Owners continue to CarryoutActivity. A separated-check member with exactly
					// one phone skips phone confirmation, because that number is stored and
					// PaymentActivity opens. Everyone else confirms a number first.
					if (WTROrderedItemsStore.getInstance(getActivity()).ownsCheck()) {
						startActivity(new Intent(getActivity(), CarryoutActivity.class));
						return;
					}
					if (SessionManager.getInstance().user.getPhones().size() == 1
							&& WTROrderedItemsStore.getInstance(getActivity()).getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED) {
						WTROrderedItemsStore.getInstance(getActivity())
								.setCustomerTelephoneNumber(SessionManager.getInstance().user.getPhones().get(0).getPhoneNumber());
						startActivity(new Intent(getActivity(), PaymentActivity.class));
						return;
					}
					startActivity(new Intent(getActivity(), ConfirmNumberActivity.class));
					return;
				}
				mLoadingView.setVisibility(View.GONE);
				// Checks that are not active, and individual checks, go to order type selection
				// instead.
				startActivity(new Intent(getActivity(), SelectOrderTypeActivity.class));
				return;
			}
			mLoadingView.setVisibility(View.GONE);
			return;
		}
		// Reaching here means the fragment was detached; it is only logged, and the cover is
		// hidden.
		Crashlytics.logException(new HttpResponseException("isAdded returned false. Order Review: Place Order"));
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * Handles submission results. A 200 logs payment analytics from the stored totals, records the
	 * order as recent, resets the store and opens the order-sent screen above the restaurant list.
	 * Terminal events re-subscribe so later submissions are still received.
	 */
	final class SubmitOrderSubscriber extends Subscriber<Response<Order>> {

		@Override
		public void onNext(Response<Order> response) {
			Log.e("Submit Order", "in OnNext");
			if (response.code() == 200) {
				Order order = response.body();
				WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
				BigDecimal deliveryFee = WTROrderedItemsStore.getInstance(getActivity()).getDeliveryFee();
				AnalyticsSDKHelper.getInstance(getActivity()).logPaymentSucceeded(order.getId(), store.getOrderedRestaurant(), store.getOrderMethod(),
						total.toString(), subtotal.toString(), tax.toString(), gratuity.toString(),
						deliveryFee.toString(), order.getMembersList(), getActivity());
				AnalyticsSDKHelper.getInstance(getActivity()).logSwipeNBuyOrderSubmitted();
				RecentOrder recentOrder = new RecentOrder(response.body());
				SelectedRecentOrder.getInstance().setSelectedRecentOrder(recentOrder);
				RecentOrders.getInstance().addRecentOrder(recentOrder);
				WTROrderedItemsStore.getInstance(getActivity()).hardResetData();
				Intent intent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Intent orderSentIntent = new Intent(getActivity(), OrderSentActivity.class);
				Intent[] intents = new Intent[2];
				intents[1] = orderSentIntent;
				intents[0] = intent;
				// startActivities puts the last intent on top, so OrderSentActivity shows with
				// RestaurantListActivity beneath it.
				getActivity().startActivities(intents);
			}
		}

		@Override
		public void onCompleted() {
			// resubscribe so later submissions are still delivered
			submitOrderSubscription.unsubscribe();
			Observable<Response<Order>> submissionResponsesObservable = orderRepository.getSubmissionResponses()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			submitOrderSubscription = submissionResponsesObservable.subscribe(new SubmitOrderSubscriber());
			Log.e("Submit Order", "in onCompleted");
			mLoadingView.setVisibility(View.GONE);
		}

		@Override
		public void onError(Throwable e) {
			WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
			mLoadingView.setVisibility(View.GONE);
			FirebaseOrder firebaseOrder = store.getFirebaseOrder();
			BigDecimal deliveryFee = WTROrderedItemsStore.getInstance(getActivity()).getDeliveryFee();
			if (firebaseOrder != null) {
				AnalyticsSDKHelper.getInstance(getActivity()).logPaymentFailed(firebaseOrder.getId(), store.getOrderedRestaurant(),
						store.getOrderMethod(), total.toString(), subtotal.toString(), tax.toString(),
						gratuity.toString(), deliveryFee.toString(), e.getMessage(), getActivity());
			}
			mSwipeButton.setEnabled(true);
			submitOrderSubscription.unsubscribe();
			Observable<Response<Order>> submissionResponsesObservable = orderRepository.getSubmissionResponses()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			submitOrderSubscription = submissionResponsesObservable.subscribe(new SubmitOrderSubscriber());
			ErrorToaster.getInstance().showError(getActivity(), e);
			if (e instanceof HttpResponseException && String.valueOf(e.getMessage()).contains("Order has already been")) {
				WTROrderedItemsStore.getInstance(getActivity()).hardResetData();
				Intent intent = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Intent orderSentIntent = new Intent(getActivity(), OrderSentActivity.class);
				Intent[] intents = new Intent[2];
				intents[1] = orderSentIntent;
				intents[0] = intent;
				getActivity().startActivities(intents);
			}
		}
	}

	/**
	 * Receives the response to order creation from the swipe path. On a 200 it builds the
	 * submission from the helper and the total fields, and submits it under the new order's id.
	 */
	final class IndividualOrderSubscriber extends Subscriber<Response<Order>> {

		@Override
		public void onNext(Response<Order> response) {
			Log.e("Individual Order", "in OnNext");
			if (response.code() == 200) {
				WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(getActivity());
				NewSubmission newSubmission = swipeNBuyHelper.setupNewSubmission(store);
				if (newSubmission == null) {
					Toast.makeText(getActivity(), "There was an error placing your order, please verify that all of your settings are correct.", Toast.LENGTH_LONG).show();
					return;
				}
				NewFinancials newFinancials = newSubmission.getLeaderSubmission().getFinancials();
				newFinancials.setSubtotal(subtotal.doubleValue());
				newFinancials.setGratuity(gratuity.doubleValue());
				newFinancials.setTax(tax.doubleValue());
				newFinancials.setDeliveryFee(store.getDeliveryFee().doubleValue());
				newFinancials.setTotal(total.doubleValue());
				WTROrderedItemsStore.getInstance(getActivity()).setSubmittedTotal(total);
				WTROrderedItemsStore.getInstance(getActivity()).setGratuity(gratuity);
				mLoadingView.setVisibility(View.VISIBLE);
				mSwipeButton.setEnabled(false);
				orderRepository.submitOrderUpdate(response.body().getId(), newSubmission);
			}
		}

		@Override
		public void onCompleted() {
			// A terminal event ends a Subscriber in RxJava, so a fresh instance is attached to
			// keep receiving creation responses.
			individualOrderSubscription.unsubscribe();
			Observable<Response<Order>> extraResponsesObservable = orderRepository.getExtraResponses()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			individualOrderSubscription = extraResponsesObservable.subscribe(new IndividualOrderSubscriber());
			Log.e("Individual Order", "in onCompleted");
		}

		@Override
		public void onError(Throwable e) {
			individualOrderSubscription.unsubscribe();
			Observable<Response<Order>> extraResponsesObservable = orderRepository.getExtraResponses()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			individualOrderSubscription = extraResponsesObservable.subscribe(new IndividualOrderSubscriber());
			mSwipeButton.setEnabled(true);
			mLoadingView.setVisibility(View.GONE);
			ErrorToaster.getInstance().showError(getActivity(), e);
		}
	}

	/**
	 * Advances the member-removal queue. Each result, or error, drops the head key and sends the
	 * next; when the queue empties and placeOrder set placeOrderAfterRemovals, the flag is cleared
	 * and placeOrder runs again.
	 */
	final class DeleteMemberSubscriber extends Subscriber<Response<Order>> {

		@Override
		public void onNext(Response<Order> response) {
			Log.e("Delete Member", "in OnNext");
			if (response.code() == 200) {
				// The handler re-subscribes even on a successful item, so the stream is listened
				// to afresh before the next removal request goes out.
				deleteMemberSubscription.unsubscribe();
				Observable<Response<Order>> statusResponsesObservable = orderRepository.getStatusResponses()
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread());
				deleteMemberSubscription = statusResponsesObservable.subscribe(new DeleteMemberSubscriber());
				pendingRemovalKeys.remove(0);
				if (pendingRemovalKeys.size() > 0) {
					orderRepository.changeOrderStatus(WTROrderedItemsStore.getInstance(getActivity()).getGroupOrderCode(), pendingRemovalKeys.get(0));
					return;
				}
				if (placeOrderAfterRemovals) {
					placeOrderAfterRemovals = false;
					placeOrder();
				}
			}
		}

		@Override
		public void onCompleted() {
			Log.e("Delete Member", "in onCompleted");
			deleteMemberSubscription.unsubscribe();
			Observable<Response<Order>> statusResponsesObservable = orderRepository.getStatusResponses()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			deleteMemberSubscription = statusResponsesObservable.subscribe(new DeleteMemberSubscriber());
			mLoadingView.setVisibility(View.GONE);
		}

		@Override
		public void onError(Throwable e) {
			deleteMemberSubscription.unsubscribe();
			Observable<Response<Order>> statusResponsesObservable = orderRepository.getStatusResponses()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			deleteMemberSubscription = statusResponsesObservable.subscribe(new DeleteMemberSubscriber());
			// Errors are shown, and the cover hidden, when they are not HTTP errors or carry one
			// specific server message. Other HTTP errors are skipped silently and the queue still
			// advances.
			if (!(e instanceof HttpResponseException)
					|| "\ud83e\udd14 Member doesn't belong to the order.".equals(e.getMessage())) {
				mLoadingView.setVisibility(View.GONE);
				ErrorToaster.getInstance().showError(getActivity(), e);
			}
			pendingRemovalKeys.remove(0);
			if (pendingRemovalKeys.size() > 0) {
				orderRepository.changeOrderStatus(WTROrderedItemsStore.getInstance(getActivity()).getGroupOrderCode(), pendingRemovalKeys.get(0));
				return;
			}
			if (placeOrderAfterRemovals) {
				placeOrderAfterRemovals = false;
				placeOrder();
			}
		}
	}

	/**
	 * Listens to the void-response stream. Its terminal handlers hide the loading cover and
	 * re-subscribe so later results are still received.
	 */
	final class DeleteItemsSubscriber extends Subscriber<Response<Void>> {

		@Override
		public void onNext(Response<Void> response) {
			Log.e("Delete Items", "in OnNext");
			if (response.code() == 200) {
				WTROrderedItemsStore.getInstance(getActivity());
			}
		}

		@Override
		public void onCompleted() {
			Log.e("Delete Items", "in onCompleted");
			deleteItemsSubscription.unsubscribe();
			Observable<Response<Void>> voidResponsesObservable = orderRepository.getVoidResponses()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			deleteItemsSubscription = voidResponsesObservable.subscribe(new DeleteItemsSubscriber());
			mLoadingView.setVisibility(View.GONE);
		}

		@Override
		public void onError(Throwable e) {
			deleteItemsSubscription.unsubscribe();
			Observable<Response<Void>> voidResponsesObservable = orderRepository.getVoidResponses()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			deleteItemsSubscription = voidResponsesObservable.subscribe(new DeleteItemsSubscriber());
			mLoadingView.setVisibility(View.GONE);
			ErrorToaster.getInstance().showError(getActivity(), e);
		}
	}

	/**
	 * Handles cancel results, including the cancel issued at view creation and on login conflict.
	 * A 200 hard-resets the store, and both terminal events re-subscribe through
	 * renewCancelResponses and hide the cover.
	 */
	final class DeleteOrderSubscriber extends Subscriber<Response<Order>> {

		@Override
		public void onNext(Response<Order> response) {
			Log.e("Delete Order", "in OnNext");
			if (response.code() == 200) {
				WTROrderedItemsStore.getInstance(getActivity()).hardResetData();
			}
		}

		@Override
		public void onCompleted() {
			Log.e("Delete Order", "in onCompleted");
			deleteOrderSubscription.unsubscribe();
			Observable<Response<Order>> cancelResponsesObservable = orderRepository.renewCancelResponses()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			deleteOrderSubscription = cancelResponsesObservable.subscribe(new DeleteOrderSubscriber());
			mLoadingView.setVisibility(View.GONE);
		}

		@Override
		public void onError(Throwable e) {
			deleteOrderSubscription.unsubscribe();
			Observable<Response<Order>> cancelResponsesObservable = orderRepository.renewCancelResponses()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			deleteOrderSubscription = cancelResponsesObservable.subscribe(new DeleteOrderSubscriber());
			mLoadingView.setVisibility(View.GONE);
			ErrorToaster.getInstance().showError(getActivity(), e);
		}
	}

}
