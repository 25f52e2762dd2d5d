/*
 * Keeps one process-wide cart and shared-order state: ordered items per user key, check type,
 * group limits, fees and Firebase listeners, with subtotal, tax and total computed from them.
 * Joining an existing order runs findUserActiveOrder, retrieveActiveOrder and
 * populateWithFirebaseOrder, then a menu and option download, and only when that succeeds
 * startObservingFirebase. Each order snapshot then passes through handleOrderChanged, which
 * rebuilds the item map against the local greenDAO menu and posts EventBus events. The ordered
 * restaurant is serialized to app storage. Three reset methods return fields to the constructor's
 * defaults, each to a different depth.
 */
package com.alvero.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.model.orderfirebasemodels.FirebaseActiveOrderLookup;
import com.alvero.model.orderfirebasemodels.FirebaseGroup;
import com.alvero.model.orderfirebasemodels.FirebaseMemberOrder;
import com.alvero.model.orderfirebasemodels.FirebaseOrder;
import com.alvero.model.orderfirebasemodels.FirebaseOrderItem;
import com.alvero.model.orderfirebasemodels.FirebaseOrderItemModiferItem;
import com.alvero.model.orderfirebasemodels.FirebaseOrderItemSubmodiferItem;
import com.alvero.model.ordermodels.NewGroup;
import com.alvero.model.ordermodels.NewMemberOrder;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.ordermodels.NewOrderRestaurant;
import com.alvero.model.ordermodels.NewSubmission;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.ordermodels.OrderItemModifierItem;
import com.alvero.model.ordermodels.OrderItemSubmodifierItem;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.DaoBatchLoader;
import com.alvero.utility.HttpResponseException;
import com.alvero.utility.NtpClock;
import com.alvero.waitrmenumodel.WTRMenu;
import com.alvero.waitrmenumodel.WTRMenuGroup;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTRMenuItemDao;
import com.alvero.waitrmenumodel.WTROption;
import com.alvero.waitrmenumodel.WTROptionDao;
import com.alvero.waitrmenumodel.WTROptionItem;
import com.alvero.waitrmenumodel.WTROptionItemDao;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One instance per process, created by getInstance. Every field below is shared by all callers and
 * is changed both from the UI and from Firebase and API callbacks, so a maintainer must keep the
 * reset methods and the constructor in step when adding state.
 */
public class WTROrderedItemsStore {

    /**
     * Values held in mCheckType. Both snapshot handlers choose INDIVIDUAL when the order has no
     * group, GROUP_COMBINED when the group's leader is buying, and GROUP_SEPARATED otherwise;
     * ownerPaysWholeCheck treats the first two alike.
     */
    public static final int CHECK_TYPE_UNKNOWN = 0;
    public static final int CHECK_TYPE_INDIVIDUAL = 1;
    public static final int CHECK_TYPE_GROUP_COMBINED = 2;
    public static final int CHECK_TYPE_GROUP_SEPARATED = 3;

    /**
     * Values held in mOrderStatus. Applying any non-null order snapshot sets ACTIVE, every reset
     * returns to INACTIVE, and isCheckActive is true only for ACTIVE.
     */
    public static final int ORDER_STATUS_UNKNOWN = 0;
    public static final int ORDER_STATUS_ACTIVE = 1;
    public static final int ORDER_STATUS_INACTIVE = 2;
    public static final int ORDER_STATUS_PENDING_ACCEPTANCE = 3;
    public static final String LEADER_KEY = "leaderKey";
    public static final String TAG = "WTROrderedItemsStore";
    /**
     * The ordered restaurant is written with Java serialization to <app files
     * dir>/<mArchiveDirectoryFlavour>/restaurant.srl; the flavour is this directory name unless
     * changed.
     */
    private static final String ARCHIVE_FILE_NAME = "restaurant.srl";
    private static final String ARCHIVE_DIRECTORY_NAME = "currentrestaurant";
    private static WTROrderedItemsStore sInstance;
    private static final List<String> INVALID_GROUP_CODES = new ArrayList<>(Arrays.asList(new String[]{"0001", "0002",
            "0003", "0004", "0005", "0006", "0007", "0008", "0009", "0123", "1000", "1111", "1234", "2000", "2222",
            "2345", "3000", "3333", "3456", "4000", "4444", "4567", "5000", "5555", "5678", "6000", "6666", "6789",
            "7000", "7890", "8000", "8888", "9000", "9999"}));
    /**
     * Key of the current user's list in mOrderedItems. It starts as the literal "currentUserKey";
     * convertToNewOrder moves the list under the signed-in user's id while the key still equals
     * that literal, and setCurrentUserKey replaces it directly.
     */
    private String mCurrentUserKey = "currentUserKey";

    private String mArchiveDirectoryFlavour;

    /**
     * Ordered items per user key. The constructor and the resets create the current user's list;
     * other members' lists are created from order snapshots. Totals, counts and availability
     * checks skip null entries, but several accessors call get on this map and expect the key to
     * be present.
     */
    private Map<String, List<WTROrderedItem>> mOrderedItems;

    private Context mContext;
    /**
     * Backup of the cart made before joining an existing order: handleOrderChanged copies the
     * current items here on a login conflict, populateWithFirebaseOrder keeps the previous
     * restaurant in mLocalRestaurant, hardResetData moves both back, and a submitted order empties
     * them.
     */
    private List<WTROrderedItem> mLocalItems;
    private NewSubmission mNewSubmission;
    private WTRRestaurant mOrderedRestaurant;
    private WTRRestaurant mLocalRestaurant;
    /**
     * Display names of the other members keyed by user id. handleOrderChanged never adds the
     * signed-in user, so getGroupMembers and sortedGroupUserIds list only the others.
     */
    private Map<String, String> mGroupMemberNames;
    private int mCheckType;
    private WtrOrderMethod mOrderMethod;
    private String mTableNumber;
    private boolean mOwnsCheck;
    private int mOrderStatus;
    private boolean mFutureOrder;
    private Date mFutureOrderTime;
    private String mGroupOrderCode;
    private String mGroupLeaderName;
    private String mGroupLeaderId;
    private boolean mPaid;
    private boolean mLocked;
    private boolean mShowOnDashboard;
    /**
     * Group limits copied from a leader-buying group. MAX_VALUE means no limit, which is exactly
     * what the has...Limit methods test for.
     */
    private int mNumberOfUsersLimit;
    private double mAmountPerUserLimit;
    private double mTotalAmountLimit;
    private boolean mHasDeliveryFee;
    private BigDecimal mDeliveryFee;
    private BigDecimal mGratuity;
    /**
     * Total recorded for a submitted order through setSubmittedTotal; getTotal computes its own
     * figure and does not read this field.
     */
    private BigDecimal mTotal;
    private boolean mHasMinimumDeliverySubtotal;
    private double mMinimumDeliverySubtotal;
    private String mDriverInstructions;
    private String mPromoCode;
    private Date mTimeOrdered;
    private String mCustomerTelephoneNumber;
    private Map<String, String> mCustomerAddress;
    private String mOrderId;
    private boolean mOrderCreated;
    /**
     * Largest lead time among ordered items. convertToNewOrder and updateFirebaseOrderedItem only
     * ever raise it, and handleOrderChanged sets it back to 0 before rebuilding from a snapshot.
     */
    private Long mOrderLeadTime;
    /**
     * Order-level tax rate from the Firebase order's restaurant. The value -1 means none was read,
     * and getSalesTax then falls back to the ordered restaurant's own rate.
     */
    private double mTaxRate;
    private boolean mLeaderIsBuying;
    /**
     * member_item_id values per member whose menu item could not be matched in the local menu,
     * filled by updateFirebaseOrderedItem; handleOrderChanged posts ItemsUnavailableEvent whenever
     * this map has any entry.
     */
    private Map<String, List<String>> mUnavailableItems;
    /**
     * Members whose submission exists in the order. Only the presence of a key is read, by
     * canDeleteItem and canModifyItem, which refuse changes for a member found here.
     */
    private Map<String, Boolean> mMembersSubmitted;
    /**
     * Names of the current user's items that could not be matched locally, for showing to that
     * user.
     */
    private List<String> mCurrentUserUnavailableItems;
    /**
     * Number of coming order snapshots handleOrderChanged should ignore; each ignored snapshot
     * decrements it. Callers raise it through setItemsBeingRemoved before writing a removal.
     */
    private int mItemsBeingRemoved;

    /**
     * Firebase references, each paired with the list of listeners added to it; the resets walk the
     * matching list to detach every listener before dropping the reference.
     */
    private DatabaseReference mFirebase;
    private DatabaseReference mGroupItemsFirebase;
    private DatabaseReference mPaymentStatusFirebase;
    private DatabaseReference mLockedStatusFirebase;
    private DatabaseReference mLeaderFirebase;
    private List<ValueEventListener> mFirebaseEventListeners;
    private List<ValueEventListener> mGroupItemsFirebaseEventListeners;
    private List<ValueEventListener> mPaymentStatusFirebaseEventListeners;
    private List<ValueEventListener> mLockedStatusFirebaseEventListeners;
    private List<ValueEventListener> mLeaderFirebaseEventListeners;
    private DataSnapshot mCachedDataSnapshot;
    private DataSnapshot mGroupItemsCachedDataSnapshot;
    /**
     * Last order snapshot applied. It is null until the first non-null snapshot arrives.
     * handleOrderChanged compares each new snapshot with it to skip repeats, and getSalesTax
     * prefers its items over the local lists.
     */
    private FirebaseOrder mFirebaseOrder;
    private boolean mOrderWithoutUnavailableItems;
    /**
     * Progress of the menu download for a restored order: mMenuLoading while running, then
     * mMenuLoaded on success or mMenuLoadFailed on failure. completeLoadingProcess reads only
     * mMenuLoadFailed.
     */
    private boolean mMenuLoaded;
    private boolean mMenuLoading;
    private boolean mMenuLoadFailed;
    private boolean mWaitingToAddToOrder;
    private boolean mCurrentUserItemsRemoved;
    /**
     * Set by callers when this device created the order, so the first snapshot does not treat the
     * local cart as a login conflict; handleOrderChanged clears it after that snapshot.
     */
    private boolean mOrderJustCreated;
    /**
     * When set, a cancellation or removal seen in a snapshot resets the store without posting the
     * OtherUserPaidCheckEvent message.
     */
    private boolean mOrderJustCancelled;
    /**
     * Becomes true once the active-order lookup has ended in any way: nothing found, a failed
     * fetch, or an applied snapshot.
     */
    private boolean mRetrievedActiveOrderInfo;
    /**
     * Option-download state per menu item id, seeded NOT_LOADED for every item in a restored order
     * and advanced by the fetch chain in fetchOptionsForMenuItem.
     */
    private Map<Long, ItemOptionLoadingState> mItemOptionLoadingStateMap;
    /**
     * Menu items of the restored order found in the local database; the option fetch chain picks
     * its next item from this list.
     */
    private List<WTRMenuItem> mQueryResults;

    /**
     * Sets the same defaults that the resets restore. The delivery fee, gratuity and total start
     * at 0.00 with scale 2, and mTaxRate starts at -1 so getSalesTax uses the restaurant's rate.
     */
    private WTROrderedItemsStore(Context context){
        mContext = context;
        mOrderedItems = new HashMap<>();
        mOrderedItems.put(mCurrentUserKey, new ArrayList<WTROrderedItem>());
        mLocalItems = new ArrayList<>();
        mGroupMemberNames = new HashMap<>();
        mUnavailableItems = new HashMap<>();
        mMembersSubmitted = new HashMap<>();
        mCurrentUserUnavailableItems = new ArrayList<>();
        mFirebaseEventListeners = new ArrayList<>();
        mGroupItemsFirebaseEventListeners = new ArrayList<>();
        mPaymentStatusFirebaseEventListeners = new ArrayList<>();
        mLockedStatusFirebaseEventListeners = new ArrayList<>();
        mLeaderFirebaseEventListeners = new ArrayList<>();
        mCheckType = CHECK_TYPE_UNKNOWN;
        mOrderMethod = WtrOrderMethod.ORDER_METHOD_DELIVERY;
        mOwnsCheck = true;
        mOrderStatus = ORDER_STATUS_INACTIVE;
        mItemsBeingRemoved = 0;
        mFutureOrder = false;
        mGroupOrderCode = "";
        mPaid = false;
        mLocked = false;
        mShowOnDashboard = false;
        mHasDeliveryFee = false;
        mHasMinimumDeliverySubtotal = false;
        mDriverInstructions = "";
        mPromoCode = "";
        mNewSubmission = new NewSubmission();
        mArchiveDirectoryFlavour = ARCHIVE_DIRECTORY_NAME;
        mOrderId = null;
        mTaxRate = -1;
        mLeaderIsBuying = false;
        mFirebaseOrder = null;
        mOrderLeadTime = 0L;
        mNumberOfUsersLimit = Integer.MAX_VALUE;
        mAmountPerUserLimit = Double.MAX_VALUE;
        mTotalAmountLimit = Double.MAX_VALUE;
        mDeliveryFee = (new BigDecimal("0.00")).setScale(2, BigDecimal.ROUND_HALF_UP);
        mGratuity = (new BigDecimal("0.00")).setScale(2, BigDecimal.ROUND_HALF_UP);
        mTotal = (new BigDecimal("0.00")).setScale(2, BigDecimal.ROUND_HALF_UP);
        mOrderWithoutUnavailableItems = false;
        mMenuLoaded = false;
        mMenuLoading = false;
        mMenuLoadFailed = false;
        mWaitingToAddToOrder = false;
        mCurrentUserItemsRemoved = false;
        mOrderJustCreated = false;
        mOrderJustCancelled = false;
        mRetrievedActiveOrderInfo = false;
        mItemOptionLoadingStateMap = new HashMap<>();
    }

    /**
     * Creates the store on the first call under a class-level lock. The context from that first
     * call is kept for the life of the process; later context arguments are ignored.
     */
    public static WTROrderedItemsStore getInstance(Context context) {
        synchronized (WTROrderedItemsStore.class) {
            if (sInstance == null) {
                sInstance = new WTROrderedItemsStore(context);
            }

            return sInstance;
        }
    }

    public NewSubmission getNewSubmission(){
        return mNewSubmission;
    }

    public void setNewSubmission(NewSubmission newSubmission){
        mNewSubmission = newSubmission;
    }

    public WTRRestaurant getOrderedRestaurant(){
        return mOrderedRestaurant;
    }

    /**
     * Besides storing the restaurant, this starts pause monitoring for its id through
     * WTRFirebaseManager, or clears that manager's listeners when given null.
     */
    public void setOrderedRestaurant(WTRRestaurant restaurant){
        mOrderedRestaurant = restaurant;

        if( null != mOrderedRestaurant ) {
            WTRFirebaseManager.getSharedManager(mContext)
                    .startMonitoringForPauses(mOrderedRestaurant.id);
        } else {
            WTRFirebaseManager.getSharedManager(mContext).clearListeners();
        }

        // The file is written only after an order snapshot has been applied; a null restaurant
        // deletes the saved file. A non-null restaurant with no snapshot yet changes nothing on
        // disk.
        if (restaurant != null && mFirebaseOrder != null){
            saveOrderedRestaurant();
        } else if (restaurant ==null){
            clearOrderedRestaurant();
        }
    }

    public boolean getRetrievedActiveOrderInfo(){return mRetrievedActiveOrderInfo;}

    public void setRetrievedActiveOrderInfo(boolean finishedRetrieve){mRetrievedActiveOrderInfo=finishedRetrieve;}

    public boolean getOrderCreated(){
        return mOrderCreated;
    }

    public void setOrderCreated(boolean orderCreated){
        mOrderCreated = orderCreated;
    }

    public String getCurrentUserKey(){
        return mCurrentUserKey;
    }

    public void setCurrentUserKey(String currentUserKey){mCurrentUserKey = currentUserKey;}

    /**
     * Returns the live map, so changes made by callers affect totals directly. The resets and
     * handleOrderChanged replace or clear the map, so a reference held across them goes stale.
     */
    public Map<String, List<WTROrderedItem>> getOrderedItems(){
        return mOrderedItems;
    }

    public List<WTROrderedItem> getLocalItems(){return mLocalItems;}

    public void setLocalItems(List<WTROrderedItem> orderedItems){mLocalItems = orderedItems;}

    public WTRRestaurant getLocalRestaurant(){return mLocalRestaurant;}

    public void setLocalRestaurant(WTRRestaurant restaurant){mLocalRestaurant = restaurant;}

    public boolean getOrderJustCreated(){return mOrderJustCreated;}

    public void setOrderJustCreated(boolean orderJustCreated){mOrderJustCreated = orderJustCreated;}

    public void setOrderJustCancelled (boolean orderJustCancelled){mOrderJustCancelled = orderJustCancelled;}

    public Map<String, Boolean> getMembersSubmitted(){
        return mMembersSubmitted;
    }

    public void setMemberSubmitted(Map<String, Boolean> membersSubmitted){mMembersSubmitted=membersSubmitted;}

    public Map<String, List<String>> getUnavailableItems(){
        return mUnavailableItems;
    }

    public List<String> getCurrentUserUnavailableItems(){
        return mCurrentUserUnavailableItems;
    }

    public void setCurrentUserUnavailableItems(List<String> currentUserUnavailableItems){mCurrentUserUnavailableItems=currentUserUnavailableItems;}

    public int getItemsBeingRemoved(){return mItemsBeingRemoved;}

    public void setItemsBeingRemoved(int itemsBeingRemoved){ mItemsBeingRemoved = itemsBeingRemoved;}

    public Map<String, String> getGroupMemberNames(){
        return mGroupMemberNames;
    }

    /**
     * Live key view of the member-name map, which excludes the signed-in user.
     */
    public Set<String> getGroupMembers(){
        return mGroupMemberNames.keySet();
    }

    public String getGroupMemberName(String userId){
        return mGroupMemberNames.get(userId);
    }

    public int getCheckType(){
        return mCheckType;
    }

    public void setCheckType(int checkType){
        mCheckType = checkType;
    }

    public WtrOrderMethod getOrderMethod(){
        return mOrderMethod;
    }

    public void setOrderMethod(WtrOrderMethod orderMethod){
        mOrderMethod = orderMethod;
    }

    public boolean ownsCheck(){
        return mOwnsCheck;
    }

    public void setOwnsCheck(boolean owner){
        mOwnsCheck = owner;
    }

    public int getOrderStatus(){
        return mOrderStatus;
    }

    public void setOrderStatus(int status){
        mOrderStatus = status;
    }

    public String getTableNumber(){
        return mTableNumber;
    }

    public void setTableNumber(String tableNumber){
        mTableNumber = tableNumber;
    }

    public boolean isFutureOrder() {
        return mFutureOrder;
    }

    public void setFutureOrder(boolean futureOrder) {
        mFutureOrder = futureOrder;
    }

    public Date getFutureOrderTime() {
        return mFutureOrderTime;
    }

    public void setFutureOrderTime(Date futureOrderTime) {
        mFutureOrderTime = futureOrderTime;
    }

    public Long getOrderLeadTime() {
        return mOrderLeadTime;
    }

    public void setOrderLeadTime(Long orderLeadTime) {
        mOrderLeadTime = orderLeadTime;
    }

    public Date getTimeOrdered() {
        return mTimeOrdered;
    }

    public void setTimeOrdered(Date timeOrdered) {
        mTimeOrdered = timeOrdered;
    }

    public String getCustomerTelephoneNumber() {
        return mCustomerTelephoneNumber;
    }

    public void setCustomerTelephoneNumber(String customerTelephoneNumber){
        mCustomerTelephoneNumber = customerTelephoneNumber;
    }

    public Map<String, String> getCustomerAddress() {
        return mCustomerAddress;
    }

    public void setCustomerAddress(Map<String, String> customerAddress){
        mCustomerAddress = customerAddress;
    }

    public FirebaseOrder getFirebaseOrder(){
        return mFirebaseOrder;
    }
    public void setFirebaseOrder(FirebaseOrder firebaseOrder){mFirebaseOrder=firebaseOrder;}

    public String getGroupOrderCode() {
        return mGroupOrderCode;
    }

    public void setGroupOrderCode(String groupOrderCode){
        mGroupOrderCode = groupOrderCode;
    }

    public String getGroupLeaderName(){
        return mGroupLeaderName;
    }
    public void setGroupLeaderName(String groupLeaderName){mGroupLeaderName = groupLeaderName;}

    public String getGroupLeaderId(){
        return mGroupLeaderId;
    }
    public void setGroupLeaderId(String groupLeaderId){ mGroupLeaderId = groupLeaderId; }



    public boolean isPaid() {
        return mPaid;
    }

    public void setPaid(boolean paid){
        mPaid = paid;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked){
        mLocked = locked;
    }

    public boolean showOnDashboard(){
        return mShowOnDashboard;
    }

    public void setShowOnDashboard(boolean showOnDashboard){
        mShowOnDashboard = showOnDashboard;
    }

    public int getNumberOfUsersLimit(){return mNumberOfUsersLimit;}

    public void setNumberOfUsersLimit(int numberOfUsersLimit){mNumberOfUsersLimit = numberOfUsersLimit;}

    public double getAmountPerUserLimit(){return mAmountPerUserLimit;}

    public void setAmountPerUserLimit(double amountPerUserLimit){mAmountPerUserLimit = amountPerUserLimit;}

    public double getTotalAmountLimit(){return mTotalAmountLimit;}

    public void setTotalAmountLimit(double totalAmountLimit){mTotalAmountLimit = totalAmountLimit;}

    /**
     * A limit counts as set only when it differs from the MAX_VALUE default; for example 6 people
     * gives true, and the default gives false.
     */
    public boolean hasNumberOfUsersLimit(){return mNumberOfUsersLimit != Integer.MAX_VALUE;}

    /**
     * Double.compare tests for the exact MAX_VALUE default, so any other stored amount, even 0.0,
     * counts as a limit.
     */
    public boolean hasAmountPerUserLimit(){return Double.compare(mAmountPerUserLimit, Double.MAX_VALUE) != 0;}

    public boolean hasTotalAmountLimit(){return Double.compare(mTotalAmountLimit, Double.MAX_VALUE) != 0;}

    public boolean isLeaderIsBuying(){
        return mLeaderIsBuying;
    }

    public boolean hasDeliveryFee() {
        return mHasDeliveryFee;
    }

    public void setHasDeliveryFee(boolean hasDeliveryFee){mHasDeliveryFee=hasDeliveryFee;}

    public BigDecimal getDeliveryFee(){
        return mDeliveryFee;
    }

    public void setDeliveryFee(BigDecimal deliveryFee) {
        mDeliveryFee = deliveryFee;
    }

    public boolean hasMinimumDeliverySubtotal() {
        return mHasMinimumDeliverySubtotal;
    }

    public void setHasMinimumDeliverySubtotal(boolean hasMinimumDeliverySubtotal){
        mHasMinimumDeliverySubtotal = hasMinimumDeliverySubtotal;
    }

    public String getDriverInstructions() {
        return mDriverInstructions;
    }

    public void setDriverInstructions (String driverInstructions){
        mDriverInstructions = driverInstructions;
    }

    public String getOrderId(){
        return mOrderId;
    }

    public void setOrderId(String orderId){mOrderId = orderId;}

    /**
     * True for single-person and leader-buying checks, where one payer covers everything; false
     * for separated or unknown check types.
     */
    public boolean ownerPaysWholeCheck() {
        return mCheckType == CHECK_TYPE_INDIVIDUAL || mCheckType == CHECK_TYPE_GROUP_COMBINED;
    }

    public String getOrderStatusString(){
        switch(mOrderStatus){
            case ORDER_STATUS_ACTIVE:
                return "Active";
            case ORDER_STATUS_INACTIVE:
                return "Inactive";
            case ORDER_STATUS_PENDING_ACCEPTANCE:
                return "Pending Acceptance";
            case ORDER_STATUS_UNKNOWN:
                return "Unknown";
            default:
                return "Unknown";
        }
    }
    public boolean isCheckActive(){
        return mOrderStatus == ORDER_STATUS_ACTIVE;
    }

    /**
     * Builds the request body for creating an order from the current user's items only, as one
     * member with id, full name and email from SessionManager. Needs a signed-in user and an
     * ordered restaurant; if either is missing it shows a toast, logs a non-fatal report, opens
     * the restaurant list and returns null, so callers must check for null.
     */
    public NewOrder convertToNewOrder() {

        if (SessionManager.getInstance().currentUser != null) {
            // The restaurant may be gone from memory; try the serialized copy on disk before
            // giving up.
            if (getOrderedRestaurant() == null) {
                getSavedRestaurant();
                if (getOrderedRestaurant() == null) {
                    Toast.makeText(mContext, "The app accidentally forgot the restaurant you were ordering from. Please try again.", Toast.LENGTH_LONG).show();
                    String message = "Message: The app accidentally forgot the restaurant you were ordering from. Please try again. " +
                            " userId: " + getCurrentUserKey();

                    Crashlytics.logException(new HttpResponseException(message));
                    // FLAG_ACTIVITY_CLEAR_TOP brings the restaurant list forward and closes
                    // activities above it.
                    Intent intent = new Intent(mContext.getApplicationContext(), RestaurantListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                    return null;
                } else {
                    Log.e("Select Order Type", "Fetched Restaurant");
                    String message = "Message: The app fetched the restaurant successfully " +
                            " userId: " + getCurrentUserKey();

                    // A successful restore is also reported, so how often the restaurant had to be
                    // read back from disk shows up in crash reporting.
                    Crashlytics.logException(new HttpResponseException(message));
                }

            }
            NewOrder newOrder = new NewOrder();
            NewOrderRestaurant orderRestaurant = new NewOrderRestaurant();
            NewMemberOrder newMemberOrder = new NewMemberOrder();
            NewGroup newGroup = new NewGroup();
            orderRestaurant.setId(Long.toString(mOrderedRestaurant.id));
            newOrder.setRestaurant(orderRestaurant);
            SessionManager sessionManager = SessionManager.getInstance();

            newMemberOrder.setId(sessionManager.currentUser.getId());
            newMemberOrder.setName(sessionManager.getUserFullName());
            newMemberOrder.setEmailAddress(sessionManager.currentUser.getEmail());
            List<NewMemberOrder> memberOrderList = new ArrayList<>();
            List<NewOrderItem> newOrderItemList = new ArrayList<>();


            // Moves the cart from the literal key to the user's id. The map is cleared first, so
            // any other members' lists are dropped along with the old key.
            if (mCurrentUserKey.equals("currentUserKey") && sessionManager.currentUser.getId() != null) {
                List tempOrderList = getOrderedItems().get(mCurrentUserKey);
                getOrderedItems().clear();
                setCurrentUserKey(sessionManager.currentUser.getId());
                getOrderedItems().put(getCurrentUserKey(), tempOrderList);
            }

            for (WTROrderedItem item : mOrderedItems.get(mCurrentUserKey)) {

                NewOrderItem newOrderItem = new NewOrderItem();
                newOrderItem.setMenuItemId(Long.toString(item.getMenuItemId()));
                newOrderItem.setName(item.getMenuItemName());
                newOrderItem.setPrice(item.getPrice().doubleValue());
                // A lead time of -1 means the item has none. The order lead time only grows: items
                // with 15 and 30 starting from 0 leave it at 30.
                if(item.getMenuItem() != null && item.getMenuItem().leadTime != -1) {
                    if (item.getMenuItem().leadTime > getOrderLeadTime()){
                        setOrderLeadTime(item.getMenuItem().leadTime);
                    }
                }
                if(item.getMenuItem() != null && item.getMenuItem().leadTime != -1) {
                    newOrderItem.setLeadTime(item.getMenuItem().leadTime);
                }
                // A negative item tax rate is left out of the request, so the server applies its
                // own rate.
                if (item.getTaxRate() >= 0) {
                    newOrderItem.setTaxRate(item.getTaxRate());
                }
                newOrderItem.setRestaurantId(Long.toString(item.getRestaurantId()));
                // An empty special instruction is sent as null rather than as an empty string.
                if (item.getSpecialInstructions().equals("")) {
                    newOrderItem.setSpecialInstructions(null);
                } else {
                    newOrderItem.setSpecialInstructions(item.getSpecialInstructions());
                }

                // Modifier lists are attached only when the item has option items; null entries in
                // either level are skipped, and each sub-option list is attached to its parent
                // modifier.
                if (item.getOrderedOptionItems().size() > 0) {
                    List<OrderItemModifierItem> orderItemModifierItemList = new ArrayList<>();

                    for (WTROrderedOptionItem optionItem : item.getOrderedOptionItems()) {
                        if (optionItem == null) continue;
                        OrderItemModifierItem orderItemModifierItem = new OrderItemModifierItem();
                        orderItemModifierItem.setMenuModifierId(Long.toString(optionItem.getParentOptionId()));
                        orderItemModifierItem.setMenuModifierItemId(Long.toString(optionItem.getOptionItemId()));
                        orderItemModifierItem.setName(optionItem.getOptionItemName());
                        orderItemModifierItem.setPrice(optionItem.getPrice().doubleValue());

                        if (optionItem.getOrderedSuboptionItems().size() > 0) {
                            List<OrderItemSubmodifierItem> orderItemSubmodifierItemList = new ArrayList<>();

                            for (WTROrderedOptionItem suboptionItem : optionItem.getOrderedSuboptionItems()) {
                                if (suboptionItem == null) continue;
                                OrderItemSubmodifierItem orderItemSubmodifierItem = new OrderItemSubmodifierItem();
                                orderItemSubmodifierItem.setMenuModifierId(Long.toString(suboptionItem.getParentOptionId()));
                                orderItemSubmodifierItem.setMenuModifierItemId(Long.toString(suboptionItem.getOptionItemId()));
                                orderItemSubmodifierItem.setName(suboptionItem.getOptionItemName());
                                orderItemSubmodifierItem.setPrice(suboptionItem.getPrice().doubleValue());
                                orderItemSubmodifierItemList.add(orderItemSubmodifierItem);
                            }
                            orderItemModifierItem.setModifierItems(orderItemSubmodifierItemList);
                        }

                        orderItemModifierItemList.add(orderItemModifierItem);
                    }
                    newOrderItem.setModifierItems(orderItemModifierItemList);
                }

                newOrderItemList.add(newOrderItem);
            }
            newMemberOrder.setItems(newOrderItemList);
            memberOrderList.add(newMemberOrder);
            newOrder.setMembers(memberOrderList);
            return newOrder;
        } else {
            Toast.makeText(mContext, "The app failed to log you in, please log in again.", Toast.LENGTH_LONG).show();
            String message = "Message: The app failed to log you in, please log in again. " +
                    " userId: " + getInstance(mContext).getCurrentUserKey();

            Crashlytics.logException(new HttpResponseException(message));
            Intent intent = new Intent(mContext.getApplicationContext(), RestaurantListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
            return null;
        }

    }

    /**
     * The user key must be present in the map; an absent key makes the map return null and the
     * call throw.
     */
    public WTROrderedItem getOrderedItem(String userKey, int position){
        return mOrderedItems.get(userKey).get(position);
    }

    public int indexOfOrderedItem(String userKey, WTROrderedItem orderedItem) {
        return mOrderedItems.get(userKey).indexOf(orderedItem);
    }

    public void replaceOrderedItem(String userKey, WTROrderedItem orderedItem, int position){
        mOrderedItems.get(userKey).set(position, orderedItem);
    }

    /**
     * Creates the user's list on first use, so items can be added for a member not seen before.
     */
    public void addOrderedItem(WTROrderedItem orderedItem, String userKey){
        List<WTROrderedItem> currentLists = mOrderedItems.get(userKey);
        if (currentLists == null){
            currentLists = new ArrayList<>();
            mOrderedItems.put(userKey, currentLists);
        }
        currentLists.add(orderedItem);
    }

    /**
     * Fails with code -602 when the user has no list and -604 when the item is not in it. An
     * unsubmitted item is removed and onSuccess is called; for a submitted item nothing changes
     * and no handler method is called.
     */
    public void removeOrderedItem(final WTROrderedItem orderedItem, String userKey,
                                  final boolean shouldValidate, final boolean shouldNotify,
                                  final RemoveItemCompletionHandler removeItemCompletionHandler) {
        List<WTROrderedItem> orderedItems = mOrderedItems.get(userKey);

        if (orderedItems == null) {
            if (removeItemCompletionHandler != null)
                removeItemCompletionHandler.onFailure("The specified user is not on the check. Error -602");
            return;
        }

        if (!orderedItems.contains(orderedItem)) {
            if (removeItemCompletionHandler != null)
                removeItemCompletionHandler.onFailure("The specified item does not belong to the user. Error -604");
            return;
        }

        if (!orderedItem.isSubmitted()) {
            orderedItems.remove(orderedItem);
            if (removeItemCompletionHandler != null) {
                removeItemCompletionHandler.onSuccess();
            }
        }
    }

    /**
     * Convenience overload passing true for both flags.
     */
    public void removeOrderedItem(WTROrderedItem orderedItem, String userKey, RemoveItemCompletionHandler removeItemCompletionHandler){
        removeOrderedItem(orderedItem, userKey, true, true, removeItemCompletionHandler);
    }

    /**
     * Allowed when the item is the current user's own or the current user owns a one-payer check,
     * and in both cases only while that member has not submitted. The && binds tighter than ||, so
     * the ownership test applies only to other members' items.
     */
    public boolean canDeleteItem(WTROrderedItem item, String userKey){
        if (userKey.equals(mCurrentUserKey) || ownerPaysWholeCheck() && mOwnsCheck){
            if(!mMembersSubmitted.containsKey(userKey)){
                return true;
            }
        }
        return false;
    }

    /**
     * Only the current user's own items can be modified, and only before they have submitted.
     */
    public boolean canModifyItem(WTROrderedItem item, String userKey){
        if (userKey.equals(mCurrentUserKey) && !mMembersSubmitted.containsKey(userKey)){
            return true;
        }
        return false;
    }

    /**
     * Clears the whole current list only when none of it has been submitted; with even one
     * submitted item nothing is removed and false is returned.
     */
    public boolean clearUnsubmittedItems(){
        if(getSubmittedItemsCount() == 0){
            mOrderedItems.get(mCurrentUserKey).clear();
            return true;
        } else{
            return false;
        }
    }

    /**
     * Sums the current user's item totals and, for the owner of a leader-buying check, every other
     * member's too. Example: own items 12.00 and members' 8.50 give 20.50 on a combined check and
     * 12.00 on a separated one.
     */
    public BigDecimal getSubtotal(){
        BigDecimal subtotal = (new BigDecimal("0.0")).setScale(2, BigDecimal.ROUND_HALF_UP);
        for(WTROrderedItem orderedItem : mOrderedItems.get(mCurrentUserKey)){
            if(orderedItem == null){
                continue;
            }

            subtotal = subtotal.add(orderedItem.getTotalPrice());
        }
        if(ownsCheck() && mCheckType == CHECK_TYPE_GROUP_COMBINED){
            for(String userKey : mOrderedItems.keySet()){
                if (userKey.equals(mCurrentUserKey)){
                    continue;
                }

                for(WTROrderedItem orderedItem : mOrderedItems.get(userKey)){
                    if(orderedItem == null){
                        continue;
                    }

                    subtotal = subtotal.add(orderedItem.getTotalPrice());
                }
            }
        }
        return subtotal;
    }

    public BigDecimal getGratuity(){
        return mGratuity;
    }

    /**
     * Reads the discount from the promo code singleton, so it reflects whatever promo result was
     * last stored there.
     */
    public BigDecimal getDiscount() {
        return WTRPromoCode.getInstance().getPromoCodeResult().getDiscount();
    }

    public BigDecimal getSubmittedTotal(){ return mTotal; }

    public void setSubmittedTotal(BigDecimal total) {
        mTotal = total;
    }

    public void setGratuity(BigDecimal grat){
        mGratuity = grat;
    }

    /**
     * Adds item total times tax rate for each item, using an item's own rate when it has a
     * non-negative one and otherwise the order rate. Example: 10.00 at 0.0825000000 adds
     * 0.825000000000; the result keeps that scale and is not rounded to cents here. Without an
     * ordered restaurant it returns 0.00.
     */
    public BigDecimal getSalesTax(){
        if (mOrderedRestaurant != null) {
            // mTaxRate of -1 means no order-level rate was read, so the restaurant's configured
            // rate is used.
            double taxRate = mTaxRate == -1 ? mOrderedRestaurant.taxRate : mTaxRate;
            // new BigDecimal(double) takes the binary value of the rate, and setScale(10) rounds
            // it to ten decimal places before multiplying.
            BigDecimal taxRateBD = new BigDecimal(taxRate).setScale(10, BigDecimal.ROUND_HALF_UP);
            BigDecimal salesTax = (new BigDecimal("0.0")).setScale(2, BigDecimal.ROUND_HALF_UP);
            // Once a snapshot has been applied, tax is computed from the Firebase items, which
            // carry the server's prices and rates, rather than from the local lists.
            if( mFirebaseOrder != null ) {
                // Expects the current user key to be among the order's members.
                FirebaseMemberOrder currentMember = mFirebaseOrder.getMembers().get(mCurrentUserKey);
                if(currentMember.getItems() != null) {
                    for (FirebaseOrderItem firebaseOrderItem : currentMember.getItems().values()) {
                        if (firebaseOrderItem == null) {
                            continue;
                        }
                        // A missing or negative per-item rate falls back to the order rate.
                        if ((firebaseOrderItem.getTax_rate() == null) || (firebaseOrderItem.getTax_rate() < 0)) {
                            salesTax = salesTax.add(firebaseOrderItem.getTotalPrice().multiply(taxRateBD));
                        } else {
                            BigDecimal itemTaxRate = new BigDecimal(firebaseOrderItem.getTax_rate()).setScale(10, BigDecimal.ROUND_HALF_UP);
                            salesTax = salesTax.add(firebaseOrderItem.getTotalPrice().multiply(itemTaxRate));
                        }
                    }
                }
                // Only the owner of a leader-buying check pays tax on the other members' items,
                // matching getSubtotal.
                if(ownsCheck() && getCheckType() == CHECK_TYPE_GROUP_COMBINED){
                    for (String key : mFirebaseOrder.getMembers().keySet()) {
                        if (key.equals(mCurrentUserKey)) {
                            continue;
                        }

                        FirebaseMemberOrder member = mFirebaseOrder.getMembers().get(key);

                        if(member.getItems() != null) {
                            for (FirebaseOrderItem firebaseOrderItem : member.getItems().values()) {
                                if (firebaseOrderItem == null) {
                                    continue;
                                }
                                if ((firebaseOrderItem.getTax_rate() == null) || (firebaseOrderItem.getTax_rate() < 0)) {
                                    salesTax = salesTax.add(firebaseOrderItem.getTotalPrice().multiply(taxRateBD));
                                } else {
                                    BigDecimal itemTaxRate = new BigDecimal(firebaseOrderItem.getTax_rate()).setScale(10, BigDecimal.ROUND_HALF_UP);
                                    salesTax = salesTax.add(firebaseOrderItem.getTotalPrice().multiply(itemTaxRate));
                                }
                            }
                        }
                    }
                }
            } else {
                // No snapshot yet: the same per-item rule applied to the local lists.
                for(WTROrderedItem orderedItem : mOrderedItems.get(mCurrentUserKey)){
                    if(orderedItem == null){
                        continue;
                    }

                    if((orderedItem.getTaxRate() < 0)){
                        salesTax = salesTax.add(orderedItem.getTotalPrice().multiply(taxRateBD));
                    } else {
                        BigDecimal itemTaxRate = new BigDecimal(orderedItem.getTaxRate()).setScale(10, BigDecimal.ROUND_HALF_UP);
                        salesTax = salesTax.add(orderedItem.getTotalPrice().multiply(itemTaxRate));
                    }
                }
                if(ownsCheck() && mCheckType == CHECK_TYPE_GROUP_COMBINED){
                    for(String userKey : mOrderedItems.keySet()){
                        if (userKey.equals(mCurrentUserKey)){
                            continue;
                        }

                        for(WTROrderedItem orderedItem : mOrderedItems.get(userKey)){
                            if(orderedItem == null){
                                continue;
                            }


                            if((orderedItem.getTaxRate() < 0)){
                                salesTax = salesTax.add(orderedItem.getTotalPrice().multiply(taxRateBD));
                            } else {
                                BigDecimal itemTaxRate = new BigDecimal(orderedItem.getTaxRate()).setScale(10, BigDecimal.ROUND_HALF_UP);
                                salesTax = salesTax.add(orderedItem.getTotalPrice().multiply(itemTaxRate));
                            }
                        }
                    }
                }
            }
            return salesTax;
        } else{
            return (new BigDecimal("0.0")).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * Total is subtotal plus sales tax plus delivery fee minus the promo discount; gratuity is not
     * included. Example: 20.00 + 1.65 + 3.00 - 2.00 = 22.65.
     */
    public BigDecimal getTotal(){
        BigDecimal taxAmount = getSalesTax();
        BigDecimal subtotal = getSubtotal();
        BigDecimal total = new BigDecimal("0.0").setScale(2, BigDecimal.ROUND_HALF_UP);
        total = total.add(subtotal);
        total = total.add(taxAmount);
        total = total.add(mDeliveryFee);
        total = total.subtract(WTRPromoCode.getInstance().getPromoCodeResult().getDiscount());
        return total;
    }

    /**
     * False for an unknown user as well as for a user with nothing submitted.
     */
    public boolean userHasSubmittedItems(String userKey){
        List<WTROrderedItem> itemList = mOrderedItems.get(userKey);
        if(itemList == null){
            return false;
        }

        for(WTROrderedItem orderedItem : itemList){
            if(orderedItem != null && orderedItem.isSubmitted()){
                return true;
            }
        }
        return false;
    }

    /**
     * True from the first startObservingFirebase call until a reset clears the listener list.
     */
    public boolean isMonitoringFirebase(){
        return mFirebaseEventListeners.size() > 0;
    }

    /**
     * Collects items that cannot be ordered at the given time. An item counts as unavailable only
     * when neither its own menu placement nor the placement getFullOrderedItem finds for its menu
     * item is available then.
     */
    public List<WTROrderedItem> getUnavailableUnorderedItems(Date time) {

        List<WTROrderedItem> unavailableItems = new ArrayList<>();

        List<WTROrderedItem> currentUserItems = mOrderedItems.get(mCurrentUserKey);

        Log.e("getUnavailable", "In Method");

        Log.e("currentUserItems", Integer.toString(currentUserItems.size()));

        for (WTROrderedItem orderedItem : currentUserItems) {
            if(orderedItem == null){continue;}
            // Proxy items carry no menu data, and the current user's submitted items are already
            // placed, so both are skipped.
            if (orderedItem.getProxyItem() || orderedItem.isSubmitted()) {continue;}
           if (!orderedItem.getMenuItem().isAvailableAt(orderedItem.getRestaurant(), orderedItem.getMenu(), orderedItem.getMenuGroup(), time)) {
                        WTROrderedItem fullItem = getFullOrderedItem(orderedItem.getMenuItem(), time);
                        if (fullItem != null && fullItem.getMenuItem().isAvailableAt(orderedItem.getRestaurant(),
                                fullItem.getMenu(), fullItem.getMenuGroup(), time)) {continue;}

                        unavailableItems.add(orderedItem);
                    }
        }

        // The owner also checks every other member's non-proxy items, submitted ones included.
        if (ownsCheck()) {
            for (String userKey : mOrderedItems.keySet()) {
                if (userKey.equals(mCurrentUserKey)) {continue;}

                for (WTROrderedItem orderedItem : mOrderedItems.get(userKey)) {
                    if(orderedItem == null){continue;}
                    if (orderedItem.getProxyItem()) {continue;}
                    if (!orderedItem.getMenuItem().isAvailableAt(orderedItem.getRestaurant(), orderedItem.getMenu(), orderedItem.getMenuGroup(), time)) {
                                WTROrderedItem fullItem = getFullOrderedItem(orderedItem.getMenuItem(), time);
                                if (fullItem != null && fullItem.getMenuItem().isAvailableAt(orderedItem.getRestaurant(),
                                        fullItem.getMenu(), fullItem.getMenuGroup(), time)) {continue;}

                                unavailableItems.add(orderedItem);
                            }
                }
            }
        }

        return unavailableItems;
    }

    /**
     * Same test as getUnavailableUnorderedItems but returns names: the current user's first name
     * is added once per unavailable item of theirs, and each other member's name at most once.
     */
    public List<String> getUnavailableItemUsers(Date time) {
        List<String> unavailableUsers = new ArrayList<>();

        List<WTROrderedItem> currentUserItems = mOrderedItems.get(mCurrentUserKey);

        Log.e("getUnavailable", "In Method");

        Log.e("currentUserItems", Integer.toString(currentUserItems.size()));

        for (WTROrderedItem orderedItem : currentUserItems) {
            if(orderedItem == null){continue;}
            if (orderedItem.getProxyItem() || orderedItem.isSubmitted()) {continue;}
            if (!orderedItem.getMenuItem().isAvailableAt(orderedItem.getRestaurant(), orderedItem.getMenu(), orderedItem.getMenuGroup(), time)) {
                WTROrderedItem fullItem = getFullOrderedItem(orderedItem.getMenuItem(), time);
                if (fullItem != null && fullItem.getMenuItem().isAvailableAt(orderedItem.getRestaurant(),
                        fullItem.getMenu(), fullItem.getMenuGroup(), time)) {
                    continue;
                }
                // Returns null instead of a list when no user is signed in and the current user
                // has an unavailable item.
                if(SessionManager.getInstance().currentUser != null){
                    unavailableUsers.add(SessionManager.getInstance().currentUser.getFirstName());
                } else {
                    return null;
                }
            }
        }

        if (ownsCheck()) {
            for (String userKey : mOrderedItems.keySet()) {
                if (userKey.equals(mCurrentUserKey)) {continue;}

                for (WTROrderedItem orderedItem : mOrderedItems.get(userKey)) {
                    if(orderedItem == null){continue;}
                    if (orderedItem.getProxyItem()) {continue;}
                    if (!orderedItem.getMenuItem().isAvailableAt(orderedItem.getRestaurant(), orderedItem.getMenu(), orderedItem.getMenuGroup(), time)) {
                        WTROrderedItem fullItem = getFullOrderedItem(orderedItem.getMenuItem(), time);
                        if (fullItem != null && fullItem.getMenuItem().isAvailableAt(orderedItem.getRestaurant(),
                                fullItem.getMenu(), fullItem.getMenuGroup(), time)) {continue;}
                            // Members without a stored display name are not reported.
                            if (mGroupMemberNames.containsKey(userKey)) {
                                if (!unavailableUsers.contains(mGroupMemberNames.get(userKey))) {
                                    unavailableUsers.add(mGroupMemberNames.get(userKey));
                                }
                            }
                    }
                }
            }
        }
        return unavailableUsers;
    }

    public List<WTROrderedItem> getItems(String userKey){
        return mOrderedItems.get(userKey);
    }

    /**
     * Returns a new list, so callers can change it without touching the store; an unknown user
     * gives an empty list.
     */
    public List<WTROrderedItem> getNonNullItems(String userKey){
        List<WTROrderedItem> itemsOfUser = mOrderedItems.get(userKey);
        if(itemsOfUser == null){
            return new ArrayList<>();
        }

        List<WTROrderedItem> nonNullCopy = new ArrayList<>(itemsOfUser);
        // removeAll with a singleton null removes every null entry, not only the first.
        nonNullCopy.removeAll(Collections.singleton(null));

        return  nonNullCopy;
    }

    /**
     * Counts only the current user's submitted items; the next method counts their unsubmitted
     * ones.
     */
    public int getSubmittedItemsCount(){
        int submittedItemsCount = 0;
        for(WTROrderedItem orderedItem : mOrderedItems.get(mCurrentUserKey)){
            if(orderedItem != null && orderedItem.isSubmitted()){
                submittedItemsCount += 1;
            }
        }
        return submittedItemsCount;
    }

    public int getUnsubmittedItemsCount(){
        int submittedItemsCount = 0;
        for(WTROrderedItem orderedItem : mOrderedItems.get(mCurrentUserKey)){
            if(orderedItem != null && !orderedItem.isSubmitted()){
                submittedItemsCount += 1;
            }
        }
        return submittedItemsCount;
    }

    /**
     * For the owner, counts every non-null item of the other members whether submitted or not; for
     * anyone else it is always 0.
     */
    public int getGroupMemberItemsCount(){
        int submittedItemsCount = 0;
        if(!ownsCheck()){
            return 0;
        }
        for(String userKey : mOrderedItems.keySet()){
            if (userKey.equals(mCurrentUserKey)){
                continue;
            }

            for(WTROrderedItem orderedItem : mOrderedItems.get(userKey)){
                if(orderedItem != null){
                    submittedItemsCount += 1;
                }
            }
        }
        return submittedItemsCount;
    }

    /**
     * Looks up the user's active-order entries and restores each one whose status is not
     * "pending_acceptance". The outcome lands in mRetrievedActiveOrderInfo rather than a return
     * value.
     */
    public void findUserActiveOrder(String userId) {
        WTRFirebaseManager.getSharedManager(mContext).findActiveOrder(userId,
                new WTRFirebaseManager.FindActiveOrderCompletionHandler() {
                    @Override
                    public void onSuccess(DataSnapshot activeOrderLookups) {
                        boolean hasLookup = false;
                        if (activeOrderLookups.getValue() != null && activeOrderLookups.getValue() instanceof Map) {
                            // walk over the child snapshots of the lookup node
                            Iterator children = activeOrderLookups.getChildren().iterator();
                            while (children.hasNext()) {
                                DataSnapshot child = (DataSnapshot) children.next();
                                FirebaseActiveOrderLookup activeOrderLookup = child.getValue(FirebaseActiveOrderLookup.class);
                                if (!activeOrderLookup.getStatus().equals("pending_acceptance")) {
                                    retrieveActiveOrder(activeOrderLookup);
                                    hasLookup = true;
                                }
                            }
                            // When a lookup was started, the flag stays false so the retrieval
                            // chain sets it later; with nothing to retrieve it is true at once.
                            mRetrievedActiveOrderInfo = !hasLookup;
                        } else {
                            mRetrievedActiveOrderInfo = true;
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e("WTROrderedItemsStore", "ERROR: " + error.getMessage());
                        mRetrievedActiveOrderInfo = true;
                    }
                });
    }


    /**
     * Sorts the other members' ids as strings, so "10" comes before "9".
     */
    public List<String> sortedGroupUserIds(){
        List<String> userIds = new ArrayList<>(mGroupMemberNames.keySet());
        Collections.sort(userIds);
        return userIds;
    }


    /**
     * Reads the serialized restaurant if the file exists and passes it to setOrderedRestaurant,
     * which also starts pause monitoring. A read failure is logged and leaves the current
     * restaurant as it was.
     */
    public void getSavedRestaurant(){
        File dir = WTROrderedItemsStore.getArchivalDirectory(WTRApplication.getContext(), mArchiveDirectoryFlavour);
        File f = new File(dir.getAbsolutePath() + File.separator  + ARCHIVE_FILE_NAME);
        if(f.exists()) {
            try {
                ObjectInputStream io = new ObjectInputStream(new FileInputStream(f));
                WTRRestaurant restaurant = (WTRRestaurant) io.readObject();
                setOrderedRestaurant(restaurant);
                io.close();
                Log.e("ItemStore", "Read access credentials successfully.");
            } catch(Exception e){
                e.printStackTrace();
                Log.e("ItemStore", "Read access credentials failed.");
            }
        }
    }

    /**
     * Overwrites the saved file with the current restaurant; with no restaurant the file is left
     * unchanged.
     */
    public void saveOrderedRestaurant(){
        Log.e("ItemStore", "saving restaurant");
        File dir = WTROrderedItemsStore.getArchivalDirectory(WTRApplication.getContext(), mArchiveDirectoryFlavour);
        File file = new File(dir.getAbsolutePath() + File.separator  + ARCHIVE_FILE_NAME);
        WTRRestaurant restaurant = getOrderedRestaurant();
        if (restaurant != null) {
            try {
                ObjectOutputStream io = new ObjectOutputStream(new FileOutputStream(file));
                io.writeObject(restaurant);
                io.close();
            } catch (Exception e) {
                Log.e("Failed Write", "Failed Write of Restaurant");
                e.printStackTrace();
            }
        }
    }



    /**
     * Deletes the saved restaurant file; File.delete simply returns false when no file exists.
     */
    private void clearOrderedRestaurant(){
        Log.e("ItemStore", "deleting restaurant");
        File dir = WTROrderedItemsStore.getArchivalDirectory(WTRApplication.getContext(), mArchiveDirectoryFlavour);
        File f = new File(dir.getAbsolutePath() + File.separator + ARCHIVE_FILE_NAME);
        f.delete();
    }

    /**
     * Returns the directory under the app's files dir, creating it with mkdir if missing; the
     * result of mkdir is not checked.
     */
    private static File getArchivalDirectory(Context context, String flavour) {

        String filesystem = context.getFilesDir().getAbsolutePath();
        File file = new File(filesystem + File.separator + flavour);
        if(!file.exists()){
            file.mkdir();
        }
        return file;
    }

    /**
     * Leaves the order but keeps the cart: the current user's items stay, marked unsubmitted,
     * while other members, the order id, group settings, fees and the promo code are cleared. The
     * ordered restaurant, gratuity and submitted total are kept, and only the main order listener
     * is detached.
     */
    public void removeServerData() {
        Log.e("wtrOrder", "Remove Server Data");
        // Copies the list first because the map is replaced on the next line.
        List<WTROrderedItem> items = new ArrayList<>(mOrderedItems.get(mCurrentUserKey));
        mOrderedItems = new HashMap<>();
        for(int i = 0; i < items.size(); i++){
            items.get(i).setSubmitted(false);
        }
        mOrderedItems.put(mCurrentUserKey, items);
        mGroupMemberNames = new HashMap<>();
        mNewSubmission = new NewSubmission();
        // Listeners must be removed from the same reference they were added to, so this happens
        // before the reference is dropped.
        if (mFirebase != null) {
            for (ValueEventListener eventListener : mFirebaseEventListeners) {
                mFirebase.removeEventListener(eventListener);
            }
            mFirebase = null;
        }
        mCachedDataSnapshot = null;
        mFirebaseEventListeners.clear();
        mOrderId = null;
        mTableNumber = null;
        mOrderMethod = WtrOrderMethod.ORDER_METHOD_DELIVERY;
        mFutureOrder = false;
        mFutureOrderTime = null;
        mGroupOrderCode = "";
        mCheckType = CHECK_TYPE_UNKNOWN;
        mOwnsCheck = true;
        mOrderStatus = ORDER_STATUS_INACTIVE;
        mShowOnDashboard = false;
        mNumberOfUsersLimit = Integer.MAX_VALUE;
        mAmountPerUserLimit = Double.MAX_VALUE;
        mTotalAmountLimit = Double.MAX_VALUE;
        mGroupLeaderId = null;
        mGroupLeaderName = null;
        mPaid = false;
        mLocked = false;
        mHasDeliveryFee = false;
        mDeliveryFee = (new BigDecimal("0.00")).setScale(2, BigDecimal.ROUND_HALF_UP);
        mHasMinimumDeliverySubtotal = false;
        mMinimumDeliverySubtotal = 0;
        mTimeOrdered = null;
        mCustomerTelephoneNumber = null;
        mCustomerAddress = null;
        mOrderId = null;
        mOrderCreated = false;
        mTaxRate = -1;
        mMembersSubmitted = new HashMap<>();
        mOrderJustCancelled = false;
        mOrderJustCreated = false;
        mOrderLeadTime = 0L;
        mFirebaseOrder = null;
        // Resets the analytics cart flags so a later add to cart counts as the first again.
        AnalyticsSDKHelper.getInstance(mContext).setAddedItemToCart(false);
        AnalyticsSDKHelper.getInstance(mContext).setExpanedSwipeNBuy(false);
        WTRPromoCode.getInstance().setPromoCodeResult(new PromoCodeResult());
        WTRPromoCode.getInstance().setPromoCode("");
        // Lets screens showing the order know it is gone.
        EventBus.getDefault().post(new RemoveServerDataEvent());
    }

    /**
     * Leaves the order and deletes the shared order node when this user owns it. The cart becomes
     * the backup saved by handleOrderChanged and populateWithFirebaseOrder when one exists,
     * otherwise empty with no restaurant, and ITEMS_CHANGED is posted with null reference and
     * snapshot.
     */
    public void hardResetData() {
        Log.e("wtrOrder", "Hard Reset Data");
        mOrderedItems = new HashMap<>();
        mOrderedItems.put(mCurrentUserKey, new ArrayList<WTROrderedItem>());
        mGroupMemberNames = new HashMap<>();
        mOrderedRestaurant = null;
        clearOrderedRestaurant();
        mNewSubmission = new NewSubmission();
        if (mFirebase != null) {
            // Only the owner removes the shared order node; a member's reset leaves it to the others.
            if (mOwnsCheck) {
                mFirebase.removeValue();
            }
            for (ValueEventListener eventListener : mFirebaseEventListeners) {
                mFirebase.removeEventListener(eventListener);
            }
            mFirebase = null;
        }
        mOrderedItems = new HashMap<>();
        mGroupMemberNames = new HashMap<>();
        // The backup is restored only when both a restaurant and at least one item were saved;
        // after restoring, the backup fields are emptied.
        if(mLocalRestaurant != null && mLocalItems != null && mLocalItems.size() != 0){
            mOrderedItems.put(mCurrentUserKey, new ArrayList<>(mLocalItems));
            mOrderedRestaurant = mLocalRestaurant;
            mLocalItems = new ArrayList<>();
            mLocalRestaurant = null;
        }else {
            mOrderedItems.put(mCurrentUserKey, new ArrayList<WTROrderedItem>());
            mOrderedRestaurant = null;
            clearOrderedRestaurant();
        }
        mCachedDataSnapshot = null;
        mFirebaseEventListeners.clear();
        mOrderId = null;
        mTableNumber = null;
        mOrderMethod = WtrOrderMethod.ORDER_METHOD_DELIVERY;
        mFutureOrder = false;
        mFutureOrderTime = null;
        mGroupOrderCode = "";
        mCheckType = CHECK_TYPE_UNKNOWN;
        mOwnsCheck = true;
        mOrderStatus = ORDER_STATUS_INACTIVE;
        mShowOnDashboard = false;
        mNumberOfUsersLimit = Integer.MAX_VALUE;
        mAmountPerUserLimit = Double.MAX_VALUE;
        mTotalAmountLimit = Double.MAX_VALUE;
        mGroupLeaderId = null;
        mGroupLeaderName = null;
        mPaid = false;
        mLocked = false;
        mHasDeliveryFee = false;
        mDeliveryFee = (new BigDecimal("0.00")).setScale(2, BigDecimal.ROUND_HALF_UP);
        mGratuity = (new BigDecimal("0.00")).setScale(2, BigDecimal.ROUND_HALF_UP);
        mTotal = mGratuity;
        mHasMinimumDeliverySubtotal = false;
        mMinimumDeliverySubtotal = 0;
        mTimeOrdered = null;
        mCustomerTelephoneNumber = null;
        mCustomerAddress = null;
        mOrderId = null;
        mOrderCreated = false;
        mTaxRate = -1;
        mMembersSubmitted = new HashMap<>();
        mOrderJustCancelled = false;
        mOrderJustCreated = false;
        mOrderLeadTime = 0L;
        mFirebaseOrder = null;
        AnalyticsSDKHelper.getInstance(mContext).setAddedItemToCart(false);
        AnalyticsSDKHelper.getInstance(mContext).setExpanedSwipeNBuy(false);
        WTRPromoCode.getInstance().setPromoCodeResult(new PromoCodeResult());
        WTRPromoCode.getInstance().setPromoCode("");
        FirebaseUpdatedEvent e = new FirebaseUpdatedEvent(null, null, FirebaseUpdatedEvent.EventType.ITEMS_CHANGED);
        EventBus.getDefault().post(e);
    }

    /**
     * Resets order state and detaches all five Firebase references. With removeItems false the
     * cart, the member names and the ordered restaurant stay in place; no event is posted and
     * nothing is deleted in Firebase.
     */
    public void resetData(boolean removeItems){
        Log.e("wtrOrder", "Reset Data");
        if (removeItems){
            mOrderedItems = new HashMap<>();
            mOrderedItems.put(mCurrentUserKey, new ArrayList<WTROrderedItem>());
            mGroupMemberNames = new HashMap<>();
            mOrderedRestaurant = null;
            clearOrderedRestaurant();
        }
        mNewSubmission = new NewSubmission();
        if (mFirebase != null) {
            for (ValueEventListener eventListener : mFirebaseEventListeners) {
                mFirebase.removeEventListener(eventListener);
            }
            mFirebase = null;
        }
        mCachedDataSnapshot = null;
        mFirebaseEventListeners.clear();
        // The group-items, payment, locked and leader references each keep their own listener list
        // and are detached separately.
        if (mGroupItemsFirebase != null) {
            for (ValueEventListener eventListener : mGroupItemsFirebaseEventListeners) {
                mGroupItemsFirebase.removeEventListener(eventListener);
            }
            mGroupItemsFirebase = null;
        }
        mGroupItemsCachedDataSnapshot = null;
        mGroupItemsFirebaseEventListeners.clear();
        if (mPaymentStatusFirebase != null) {
            for (ValueEventListener eventListener : mPaymentStatusFirebaseEventListeners) {
                mPaymentStatusFirebase.removeEventListener(eventListener);
            }
            mPaymentStatusFirebase = null;
        }
        mPaymentStatusFirebaseEventListeners.clear();
        if (mLockedStatusFirebase != null) {
            for (ValueEventListener eventListener : mLockedStatusFirebaseEventListeners) {
                mLockedStatusFirebase.removeEventListener(eventListener);
            }
            mLockedStatusFirebase = null;
        }
        mLockedStatusFirebaseEventListeners.clear();
        if (mLeaderFirebase != null) {
            for (ValueEventListener eventListener : mLeaderFirebaseEventListeners) {
                mLeaderFirebase.removeEventListener(eventListener);
            }
            mLeaderFirebase = null;
        }
        mLeaderFirebaseEventListeners.clear();
        mOrderId = null;
        mTableNumber = null;
        mOrderMethod = WtrOrderMethod.ORDER_METHOD_DELIVERY;
        mFutureOrder = false;
        mFutureOrderTime = null;
        mGroupOrderCode = "";
        mCheckType = CHECK_TYPE_UNKNOWN;
        mOwnsCheck = true;
        mOrderStatus = ORDER_STATUS_INACTIVE;
        mShowOnDashboard = false;
        mNumberOfUsersLimit = Integer.MAX_VALUE;
        mAmountPerUserLimit = Double.MAX_VALUE;
        mTotalAmountLimit = Double.MAX_VALUE;
        mGroupLeaderId = null;
        mGroupLeaderName = null;
        mPaid = false;
        mLocked = false;
        mHasDeliveryFee = false;
        mDeliveryFee = (new BigDecimal("0.00")).setScale(2, BigDecimal.ROUND_HALF_UP);
        mGratuity = (new BigDecimal("0.00")).setScale(2, BigDecimal.ROUND_HALF_UP);
        mTotal = mGratuity;
        mHasMinimumDeliverySubtotal = false;
        mMinimumDeliverySubtotal = 0;
        mTimeOrdered = null;
        mCustomerTelephoneNumber = null;
        mCustomerAddress = null;
        mOrderId = null;
        mOrderCreated = false;
        mTaxRate = -1;
        mMembersSubmitted = new HashMap<>();
        mOrderJustCancelled = false;
        mOrderJustCreated = false;
        mOrderLeadTime = 0L;
        mFirebaseOrder = null;
        AnalyticsSDKHelper.getInstance(mContext).setAddedItemToCart(false);
        AnalyticsSDKHelper.getInstance(mContext).setExpanedSwipeNBuy(false);
        WTRPromoCode.getInstance().setPromoCodeResult(new PromoCodeResult());
        WTRPromoCode.getInstance().setPromoCode("");

    }

    /**
     * Listens to restaurant_orders/<restaurant id>/<order id> under the Firebase base URL and
     * sends every change to handleOrderChanged. Needs mOrderedRestaurant and mOrderId set first,
     * as populateWithFirebaseOrder does; each call adds another listener.
     */
    public void startObservingFirebase() {

        String baseUrl = WTRFirebaseManager.getSharedManager(mContext).getFirebaseBaseUrl();

        //Only start observing firebase if the user has signed in
        SessionManager sessionManager = SessionManager.getInstance();

        // Without a signed-in user nothing is registered, and isMonitoringFirebase stays false.
        if (null != sessionManager.currentUser) {
            String tUserId = sessionManager.currentUser.getId();

            String firebaseOrderPath = baseUrl + "restaurant_orders/"
                    + mOrderedRestaurant.id + "/" + mOrderId;
            mFirebase = FirebaseDatabase.getInstance().getReferenceFromUrl(firebaseOrderPath);

            ValueEventListener eventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    handleOrderChanged(dataSnapshot);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.e("WTROrderedItemsStore", error.getMessage());

                }
            };

            mFirebase.addValueEventListener(eventListener);
            mFirebaseEventListeners.add(eventListener);
        }
    }

    /**
     * Only the owner can cancel. With submitted items only carryout and delivery orders can still
     * be cancelled. One-payer checks can then always be cancelled; a separated check only while no
     * other member has items.
     */
    public boolean userCanCancelOrder(){
        if (!mOwnsCheck){
            return false;
        }

        if (getSubmittedItemsCount() > 0 && mOrderMethod != WtrOrderMethod.ORDER_METHOD_CARRYOUT
                && mOrderMethod != WtrOrderMethod.ORDER_METHOD_DELIVERY){
            return false;
        }

        if (mCheckType == CHECK_TYPE_INDIVIDUAL || mCheckType == CHECK_TYPE_GROUP_COMBINED){
            return true;
        }
        if (getGroupMemberItemsCount() == 0) {
            return true;
        }

        return false;
    }

    /**
     * Applies one order snapshot. A null value means the order was deleted. A submitted order
     * resets a non-owner. An unchanged snapshot is ignored. Otherwise, if the user is still a
     * member, items and group settings are rebuilt and ITEMS_CHANGED is posted; if not, the store
     * is reset as removed.
     */
    private void handleOrderChanged(DataSnapshot orderSnapshot) {

        Log.v( TAG, "Member items changed:\n" + ((orderSnapshot.getValue() != null)?orderSnapshot.getValue().toString():"<null>"));

        if (orderSnapshot.getValue() != null){
            FirebaseOrder fbOrder = orderSnapshot.getValue(FirebaseOrder.class);
            // On the first snapshot mFirebaseOrder becomes an empty order, so the comparison
            // further down still sees the real snapshot as a change.
            if (mFirebaseOrder == null){
                mFirebaseOrder = new FirebaseOrder();
                mRetrievedActiveOrderInfo = true;
                // A non-empty local cart not created for this order conflicts with the order found
                // on sign-in; it is backed up for hardResetData and LogInConflictEvent is posted.
                if (mOrderedItems.get(getCurrentUserKey()).size() > 0 && !mOrderJustCreated){
                    mLocalItems = new ArrayList<>(mOrderedItems.get(getCurrentUserKey()));
                    EventBus.getDefault().post(new LogInConflictEvent());
                }
                mOrderJustCreated = false;
            }
            setOrderStatus(WTROrderedItemsStore.ORDER_STATUS_ACTIVE);
            // A submission timestamp means the order was submitted; the local backup is dropped
            // because it will not be restored.
            if (fbOrder.getSubmission() != null && fbOrder.getSubmission().getSubmitted_timestamp() != null){

                mLocalRestaurant = null;
                mLocalItems = new ArrayList<>();
                // A non-owner records the order as recent, is told who paid, and is fully reset.
                // For the owner nothing more happens with this snapshot.
                if (!mOwnsCheck){
                    RecentOrder recentOrder = new RecentOrder(fbOrder);
                    SelectedRecentOrder.getInstance().setSelectedRecentOrder(recentOrder);
                    RecentOrders.getInstance().addRecentOrder(recentOrder);

                    if (getCheckType() == CHECK_TYPE_GROUP_COMBINED){
                        EventBus.getDefault().post(new OtherUserPaidCheckEvent("Your check has been paid."));
                    } else {
                        EventBus.getDefault().post(new OtherUserPaidCheckEvent("Leader has submitted order"));
                    }

                    hardResetData();
                    return;

                }
            } else {

                // A snapshot equal to the last applied one is ignored. While removals are pending,
                // one snapshot is ignored per removal, so 2 pending removals skip the next 2
                // snapshots.
                if(mFirebaseOrder.equals(fbOrder) || getItemsBeingRemoved() > 0){
                    if (getItemsBeingRemoved() > 0){
                        setItemsBeingRemoved(getItemsBeingRemoved()-1);
                    }
                    return;
                }
                mFirebaseOrder = fbOrder;
                mRetrievedActiveOrderInfo = true;
                // The lead time is recomputed from scratch as items are re-added below.
                setOrderLeadTime(0L);
                SessionManager sessionManager = SessionManager.getInstance();
                // Uses the session user's id, which startObservingFirebase required before
                // registering this listener.
                if(fbOrder.getMembers().containsKey(sessionManager.currentUser.getId())){
                    // Both maps are rebuilt from the snapshot, so items and members that
                    // disappeared from the order disappear here too.
                    mGroupMemberNames.clear();
                    mOrderedItems.clear();
                    if(fbOrder.getGroup() != null){
                        FirebaseGroup group = fbOrder.getGroup();
                        setGroupOrderCode(Integer.toString(group.getGroup_code()));
                        // Leader-buying groups give a combined check with limits copied from the
                        // group; other groups give a separated check.
                        if(group.getIs_leader_buying()){
                            setCheckType(CHECK_TYPE_GROUP_COMBINED);
                            mLeaderIsBuying = true;

                            String take1 = Double.toString(group.getMax_amount_member());

                            double max_amount_member = (take1 != null)?Double.parseDouble(take1):Double.MAX_VALUE;

                            String take2 = Double.toString(group.getMax_amount_order());
                            double max_amount_order = (take2 != null)?Double.parseDouble(take2):Double.MAX_VALUE;

                            String take3 = Integer.toString(group.getMax_number_of_people());
                            int max_number_of_people = (take3 != null)?Integer.parseInt(take3):Integer.MAX_VALUE;

                            setNumberOfUsersLimit(max_number_of_people);
                            setTotalAmountLimit(max_amount_order);
                            setAmountPerUserLimit(max_amount_member);
                        } else {
                            setCheckType(CHECK_TYPE_GROUP_SEPARATED);
                            mLeaderIsBuying = false;
                        }
                    } else {
                        setCheckType(CHECK_TYPE_INDIVIDUAL);
                    }

                    // Starts as CAN_REMOVE_ITEMS and becomes MUST_DELETE once any item is found
                    // whose member has submitted and that the current user either owns the check
                    // for or is.
                    ItemsUnavailableEvent.OrderOptions orderOption = ItemsUnavailableEvent.OrderOptions.CAN_REMOVE_ITEMS;

                    for (Map.Entry<String, FirebaseMemberOrder> member : fbOrder.getMembers().entrySet()) {

                        if (!mOrderedItems.containsKey(member.getKey())){
                            mOrderedItems.put(member.getKey(), new ArrayList<WTROrderedItem>());
                            if(!member.getKey().equals(sessionManager.currentUser.getId())){
                                mGroupMemberNames.put(member.getKey(), member.getValue().getName());
                            }
                        }

                        if(member.getValue().getItems() != null) {
                            for (Map.Entry<String, FirebaseOrderItem> firebaseOrderItem : member.getValue().getItems().entrySet()) {
                                boolean submitted = false;
                                // An item counts as submitted when either the whole order or its
                                // member has a submission.
                                submitted = mFirebaseOrder.getSubmission() != null || member.getValue().getSubmission() != null ;
                                if ((ownsCheck() || member.getKey().equals(mCurrentUserKey)) && member.getValue().getSubmission() != null) {
                                    orderOption = ItemsUnavailableEvent.OrderOptions.MUST_DELETE;
                                }
                                updateFirebaseOrderedItem(firebaseOrderItem.getValue(), submitted, member.getKey());
                            }
                        }
                        if (fbOrder.getGroup() != null){
                            setGroupOrderCode(Integer.toString(fbOrder.getGroup().getGroup_code()));
                        }
                        // Membership in mMembersSubmitted only ever grows here; the map is emptied
                        // by the resets.
                        if (member.getValue().getSubmission() != null && !mMembersSubmitted.containsKey(member.getKey())){
                            mMembersSubmitted.put(member.getKey(), true);
                        }
                    }

                    // mUnavailableItems is filled by updateFirebaseOrderedItem and is not emptied
                    // in this method, so the event is posted whenever any entry is present.
                    if (mUnavailableItems.size() > 0) {

                        EventBus.getDefault().post(new ItemsUnavailableEvent(orderOption, ownsCheck()));

                    }

                    FirebaseUpdatedEvent e = new FirebaseUpdatedEvent(mFirebase, orderSnapshot, FirebaseUpdatedEvent.EventType.ITEMS_CHANGED);
                    EventBus.getDefault().post(e);
                }else{
                    //Removed from order
                    if (!mOrderJustCancelled){
                        // Removed from an order this user did not just cancel: reset and tell the
                        // user; otherwise reset silently.
                        removeServerData();
                        EventBus.getDefault().post(new OtherUserPaidCheckEvent("Removed from Order"));
                    } else{
                        removeServerData();
                    }
                }
            }
        } else {
            // Order node deleted: the lookup counts as finished, the store is reset, and the
            // cancel flag is cleared after use.
            mRetrievedActiveOrderInfo = true;
            if (!mOrderJustCancelled) {
                removeServerData();
                EventBus.getDefault().post(new OtherUserPaidCheckEvent("Order was Cancelled"));
            }else{
                removeServerData();
            }
            mOrderJustCancelled = false;
        }
    }

    /**
     * Rebuilds one ordered item from a Firebase item and appends it to the member's list. A match
     * in the local menu gives a full item; without one a proxy item is built for other members
     * when the viewer is not the owner, and otherwise the item is recorded as unavailable.
     */
    private void updateFirebaseOrderedItem(FirebaseOrderItem item, boolean waitrSubmitted, String memberId){
        String name = item.getName();
        String itemPosId = item.getMember_item_id();
        double price = item.getPrice();
        // menu_item_id must be a decimal number string; Long.valueOf throws on anything else.
        long menuItemID = Long.valueOf(item.getMenu_item_id());

        WTROrderedItem orderedItem = null;
        // getFullOrderedItem builds a fresh WTROrderedItem on each call, so the item appended
        // below is a new object for every snapshot.
        WTRMenuItem tempMenuItem = getMenuItem(menuItemID);
        if(tempMenuItem != null)
        {
            if(getFullOrderedItem(tempMenuItem) != null)
            {
                orderedItem = getFullOrderedItem(tempMenuItem);
                Log.e("orderedItem", orderedItem.getMenuItemName());
            }
        }
        else
        {
            Log.e("tempMenuItem", "is null");
        }


        // Snapshot values override the menu defaults: submitted flag, tax rate if present, special
        // instructions, option items and the member item id.
        if (orderedItem != null){

            orderedItem.setSubmitted(waitrSubmitted);

            if (item.getTax_rate() != null) {
                orderedItem.setProxyTaxRate(item.getTax_rate());
            }

            if (item.getLead_time() != null && getOrderLeadTime() < item.getLead_time()){
                setOrderLeadTime(item.getLead_time());
            }

            if(item.getSpecial_instructions() != null){
                orderedItem.setSpecialInstructions(item.getSpecial_instructions());
            } else{
                orderedItem.setSpecialInstructions("");
            }

           // Option items are replaced only when the snapshot lists some; otherwise the item keeps
           // the options getFullOrderedItem gave it.
           if(item.getModifier_items() != null && item.getModifier_items().size() != 0){
                List<WTROrderedOptionItem> itemOptionItems = orderedItem.getOrderedOptionItems();
                itemOptionItems.clear();
                for(FirebaseOrderItemModiferItem itemOptionItem : item.getModifier_items()){
                    if(itemOptionItem.getMenu_modifier_item_id().equals("0")){
                        continue; //Don't process empty items
                    }
                    updateFirebaseOptionItem(itemOptionItems, itemOptionItem, tempMenuItem);
                }
            }

            orderedItem.setMenuItemPosId(itemPosId);
            // The member's list exists because handleOrderChanged creates it before processing
            // that member's items.
            mOrderedItems.get(memberId).add(orderedItem);
            //If price changed for any reason
            if (!orderedItem.getTotalPrice().equals(item.getTotalPrice())){
                // When the local price and the snapshot price differ, the owner or the item's own
                // member sends the item back to the server with the local price; other viewers
                // leave it alone.
                if(ownsCheck() || memberId.equals(mCurrentUserKey)){
                    NewOrderItem newOrderItem = item.convertNewOrderItem();
                    newOrderItem.setPrice(orderedItem.getPrice().doubleValue());
                    updateItem(memberId, item, newOrderItem);
                }
            }
        }
        else {
            // A non-owner viewing another member's unmatched item keeps it as a proxy built only
            // from snapshot values; availability checks skip proxy items.
            if (!ownsCheck() && !memberId.equals(mCurrentUserKey)){

                WTROrderedItem proxyOrderedItem;

                if(item.getTax_rate() != null) {
                    // With no tax rate in the snapshot, -1 is passed so tax falls back to the
                    // order rate.
                    proxyOrderedItem = new WTROrderedItem(mOrderedRestaurant.id, -1, -1, menuItemID, name, null, itemPosId, Double.toString(price), item.getTax_rate());
                } else {
                    proxyOrderedItem = new WTROrderedItem(mOrderedRestaurant.id, -1, -1, menuItemID, name, null, itemPosId, Double.toString(price), -1);
                }
                if(item.getSpecial_instructions() != null){
                    proxyOrderedItem.setSpecialInstructions(item.getSpecial_instructions());
                } else{
                    proxyOrderedItem.setSpecialInstructions("");
                }

                if(item.getModifier_items() != null && item.getModifier_items().size() != 0){
                    List<WTROrderedOptionItem> itemOptionItems = proxyOrderedItem.getOrderedOptionItems();
                    itemOptionItems.clear();
                    for(FirebaseOrderItemModiferItem itemOptionItem : item.getModifier_items()){
                        if(itemOptionItem.getMenu_modifier_item_id().equals("0")){
                            continue; //Don't process empty items
                        }
                        updateFirebaseOptionItem(itemOptionItems, itemOptionItem, tempMenuItem);
                    }
                }

                mOrderedItems.get(memberId).add(proxyOrderedItem);
            }
            else
            {
                // Unmatched items of the current user, or of anyone when the viewer owns the
                // check, are recorded by member_item_id; the current user's item names are also
                // kept for display.
                if (!mUnavailableItems.containsKey(memberId)){
                    mUnavailableItems.put(memberId, new ArrayList<String>());
                }
                mUnavailableItems.get(memberId).add(itemPosId);
                if (memberId.equals(getCurrentUserKey())){
                    mCurrentUserUnavailableItems.add(item.getName());
                    mCurrentUserItemsRemoved = true;

                }
            }
        }
    }

    /**
     * Builds an ordered option item from snapshot values, then replaces it with one built from the
     * local menu when the option and option item exist locally and belong to this menu item's
     * options. Sub-options are processed only when both are found locally.
     */
    private void updateFirebaseOptionItem(List<WTROrderedOptionItem> itemOptionItems, FirebaseOrderItemModiferItem itemOptionItem, WTRMenuItem menuItem){
        String name = itemOptionItem.getName();
        String parentOptionPosId = itemOptionItem.getMenu_modifier_id();
        // An empty id string becomes 0; a non-numeric non-empty id makes Long.valueOf throw.
        long itemOptionPosId = (itemOptionItem.getMenu_modifier_item_id().equals("")) ? 0 : Long.valueOf(itemOptionItem.getMenu_modifier_item_id());
        long parentOptionIdLong = (itemOptionItem.getMenu_modifier_id().equals("")) ? 0 : Long.valueOf(itemOptionItem.getMenu_modifier_id());
        double price = itemOptionItem.getPrice();

        WTROrderedOptionItem newItemOptionItem = new WTROrderedOptionItem(parentOptionIdLong, itemOptionPosId, name, parentOptionPosId, 0, Double.toString(price));
        newItemOptionItem.setSuboptionItem(false);

        WTROption tempParentOption = getOption(parentOptionIdLong);
        WTROptionItem tempItemOption = getOptionItem(itemOptionPosId);

        if(tempParentOption != null && tempItemOption != null){
            // A proxy item of another member may have no menu item stored.
            List<WTROption> options = menuItem != null ? menuItem.getOptions() : new ArrayList<WTROption>();
            List<WTROptionItem> optionItems = tempParentOption.getOptionItems();
            // The menu-backed item takes its price from the option item's display price, not from
            // the snapshot price.
            if(options.contains(tempParentOption) && optionItems.contains(tempItemOption)) {
                newItemOptionItem = new WTROrderedOptionItem(tempParentOption, tempItemOption, false, tempItemOption.getDisplayPrice());
            }
            // Sub-options are rebuilt from the snapshot, replacing whatever the new option item
            // started with.
            if(itemOptionItem.getModifier_items() != null && itemOptionItem.getModifier_items().size() != 0){
                List<WTROrderedOptionItem> subOptionItems = newItemOptionItem.getOrderedSuboptionItems();
                subOptionItems.clear();
                for(FirebaseOrderItemSubmodiferItem subOptionItem : itemOptionItem.getModifier_items()){
                    updateFirebaseSubptionItem(subOptionItems, subOptionItem, tempItemOption);
                }
            }
        }
        itemOptionItems.add(newItemOptionItem);
    }

    /**
     * Same matching as updateFirebaseOptionItem one level down: the snapshot-built sub-option is
     * replaced when the local option belongs to the parent option item's sub-options. The parent
     * option item is never null because the caller checks it first.
     */
    private void updateFirebaseSubptionItem(List<WTROrderedOptionItem> subOptionItems, FirebaseOrderItemSubmodiferItem subOptionItem, WTROptionItem parentOptionItem){
        String name = subOptionItem.getName();
        String parentOptionPosId = subOptionItem.getMenu_modifier_id();
        long itemOptionPosId = (subOptionItem.getMenu_modifier_item_id().equals("")) ? 0 : Long.valueOf(subOptionItem.getMenu_modifier_item_id());
        long parentOptionIdLong = (subOptionItem.getMenu_modifier_id().equals("")) ? 0 : Long.valueOf(subOptionItem.getMenu_modifier_id());
        double price = subOptionItem.getPrice();

        WTROrderedOptionItem newSubOptionItem = new WTROrderedOptionItem(parentOptionIdLong, itemOptionPosId, name, parentOptionPosId, 0, Double.toString(price));
        newSubOptionItem.setSuboptionItem(true);

        WTROption tempParentOption = getOption(parentOptionIdLong);
        WTROptionItem tempItemOption = getOptionItem(itemOptionPosId);
        if(tempParentOption != null && tempItemOption != null){
            List<WTROption> subOptions = parentOptionItem.getSuboptions();
            List<WTROptionItem> optionItems = tempParentOption.getOptionItems();
            if(subOptions.contains(tempParentOption) && optionItems.contains(tempItemOption)) {
                newSubOptionItem = new WTROrderedOptionItem(tempParentOption, tempItemOption, true, tempItemOption.getDisplayPrice());
            }
        }
        subOptionItems.add(newSubOptionItem);
    }

    /**
     * Fetches the order named by one lookup entry. A snapshot with a value marks the order created
     * and restores it; an empty snapshot or a failure marks it not created and ends the lookup.
     */
    private void retrieveActiveOrder(final FirebaseActiveOrderLookup activeOrderInfo){
        Log.e("activeOrderInfo", activeOrderInfo.toString());
        WTRFirebaseManager.getSharedManager(mContext).fetchOrderInfo(activeOrderInfo,
                new WTRFirebaseManager.SnapshotCompletionHandler() { @Override
                    public void onSuccess(String key, DataSnapshot orderSnapshot) {
                        if (orderSnapshot.getValue() != null) {
                            FirebaseOrder fbOrder = orderSnapshot.getValue(FirebaseOrder.class);
                            setOrderCreated(true);
                            populateWithFirebaseOrder(activeOrderInfo, fbOrder);
                        } else {
                            Log.e("SnapShot", "is null");
                            setOrderCreated(false);
                            mRetrievedActiveOrderInfo = true;
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e("WTROrderedItemsStore", "ERROR: " + error.getMessage());
                        setOrderCreated(false);
                        mRetrievedActiveOrderInfo = true;
                    }
                });
    }

    /**
     * Restores the store from a fetched order: leader and ownership, item ids to download options
     * for, check type and limits, order id and tax rate. It then loads the restaurant and menu,
     * fetching the restaurant first if it is not in the local database.
     */
    private void populateWithFirebaseOrder(final FirebaseActiveOrderLookup activeOrderInfo, FirebaseOrder fbOrder){
        if (fbOrder != null) {
            boolean owner = false;
            String leaderId = "";
            String leaderName = "";
            // If several members are marked leader, the last one iterated wins; the user owns the
            // check when that leader's id equals the lookup's user id.
            for (Map.Entry<String, FirebaseMemberOrder> member : fbOrder.getMembers().entrySet()) {
                if (member.getValue().getIs_leader()) {
                    leaderName = member.getValue().getName();
                    leaderId = member.getValue().getId();

                    owner = leaderId.equals(activeOrderInfo.getUser_id());
                }
            }
            // Every ordered menu item id is marked NOT_LOADED; the same id ordered twice gives one
            // entry.
            for (Map.Entry<String, FirebaseMemberOrder> member : fbOrder.getMembers().entrySet()) {

                if(member.getValue().getItems() != null) {
                    for (Map.Entry<String, FirebaseOrderItem> orderItem : member.getValue().getItems().entrySet()) {
                        mItemOptionLoadingStateMap.put(Long.valueOf(orderItem.getValue().getMenu_item_id()),
                                WTROrderedItemsStore.ItemOptionLoadingState.ITEM_OPTION_LOADING_STATE_NOT_LOADED);
                    }
                }

            }

            if(fbOrder.getGroup() != null){
                FirebaseGroup group = fbOrder.getGroup();
                setGroupOrderCode(Integer.toString(group.getGroup_code()));
                if(group.getIs_leader_buying()){
                    setCheckType(CHECK_TYPE_GROUP_COMBINED);
                    mLeaderIsBuying = true;

                    String take1 = Double.toString(group.getMax_amount_member());

                    double max_amount_member = (take1 != null)?Double.parseDouble(take1):Double.MAX_VALUE;

                    String take2 = Double.toString(group.getMax_amount_order());
                    double max_amount_order = (take2 != null)?Double.parseDouble(take2):Double.MAX_VALUE;

                    String take3 = Integer.toString(group.getMax_number_of_people());
                    int max_number_of_people = (take3 != null)?Integer.parseInt(take3):Integer.MAX_VALUE;

                    setNumberOfUsersLimit(max_number_of_people);
                    setTotalAmountLimit(max_amount_order);
                    setAmountPerUserLimit(max_amount_member);
                } else {
                    setCheckType(CHECK_TYPE_GROUP_SEPARATED);
                    mLeaderIsBuying = false;
                }
            } else {
                setCheckType(CHECK_TYPE_INDIVIDUAL);
            }
            setOrderId(activeOrderInfo.getOrder_id());
            setOwnsCheck(owner);
            setOrderStatus(WTROrderedItemsStore.ORDER_STATUS_ACTIVE);
            setGroupLeaderId(leaderId);
            setGroupLeaderName(leaderName);

            mTaxRate = fbOrder.getRestaurant().getTax_rate();

            // Marks the download as running before either branch below starts it.
            mMenuLoading = true;
            if (getRestaurant(Long.valueOf(activeOrderInfo.getRestaurant_id())) == null) {
                Log.e("Fetch", "Fetching Restaurant");
                WTRAPIv2Service.InstanceHolder.INSTANCE.fetchRestaurant(Long.valueOf(activeOrderInfo.getRestaurant_id()), new WTRAPIv2Service.CompletionHandler() {
                    @Override
                    public void apiRequestCompleted(int resultCode, Map<Class<?>, Object> resultObjects) {
                        // The restaurant being replaced is kept as mLocalRestaurant so
                        // hardResetData can restore it with the backed-up cart.
                        if (getOrderedRestaurant() != null){
                            mLocalRestaurant = getOrderedRestaurant();
                        }
                        // setOrderedRestaurant saves only once a snapshot has been applied, so the
                        // explicit save that follows writes the file regardless.
                        setOrderedRestaurant(getRestaurant(Long.valueOf(activeOrderInfo.getRestaurant_id())));

                        saveOrderedRestaurant();
                        // The restaurant is now in the local database, so it is read back from
                        // there for the menu download.
                        WTRAPIv2Service.InstanceHolder.INSTANCE.fetchMenuBackbone(getRestaurant(Long.valueOf(activeOrderInfo.getRestaurant_id())), new WTRAPIv2Service.CompletionHandler() {
                            @Override
                            public void apiRequestCompleted(int resultCode, Map<Class<?>, Object> resultObjects) {
                                restaurantMenuFinishedLoading();
                            }

                            @Override
                            public void apiRequestFailed(int statusCode, String errorMessage) {
                                Log.e("WTROrderedItemsStore", "Fetch menu failed! " + errorMessage);
                                mMenuLoading = false;
                                mMenuLoaded = false;
                                mMenuLoadFailed = true;
                                completeLoadingProcess();
                            }
                        });
                    }
                @Override
                public void apiRequestFailed(int statusCode, String errorMessage) {
                    Log.e("WTROrderedItemsStore", "Fetch menu failed! " + errorMessage);
                    mMenuLoading = false;
                    mMenuLoaded = false;
                    mMenuLoadFailed = true;
                    completeLoadingProcess();
                }
            });
            } else {
                Log.e("Fetch", "Fetching Menu");
                if (getOrderedRestaurant() != null) {
                    mLocalRestaurant = getOrderedRestaurant();
                }
                setOrderedRestaurant(getRestaurant(Long.valueOf(activeOrderInfo.getRestaurant_id())));

                saveOrderedRestaurant();
                WTRAPIv2Service.InstanceHolder.INSTANCE.fetchMenuBackbone(getOrderedRestaurant(), new WTRAPIv2Service.CompletionHandler() {
                    @Override
                    public void apiRequestCompleted(int resultCode, Map<Class<?>, Object> resultObjects) {
                        Log.e("Fetch", "Fetching Completed");
                        restaurantMenuFinishedLoading();
                    }

                    @Override
                    public void apiRequestFailed(int statusCode, String errorMessage) {
                        Log.e("WTROrderedItemsStore", "Fetch menu failed! " + errorMessage);
                        mMenuLoading = false;
                        mMenuLoaded = false;
                        mMenuLoadFailed = true;
                        completeLoadingProcess();
                    }
                });
            }
        }
    }

    /**
     * Loads the order's menu items from the local database in one batch. Ids not found are marked
     * LOAD_FAILED; if none are found the load counts as finished, otherwise option downloads start
     * with the first item found.
     */
    private void restaurantMenuFinishedLoading(){
            Set<Long> itemOptionLoadStates = mItemOptionLoadingStateMap.keySet();

            WTRMenuItemDao menuItemDao = ((WTRApplication)WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().menuItemDao;

        List<Long> keysList = new ArrayList<>();
        keysList.addAll(itemOptionLoadStates);

        // Keys come from the map seeded by populateWithFirebaseOrder, including entries left from
        // earlier calls.
        mQueryResults = DaoBatchLoader.loadMenuItems(keysList, menuItemDao);
            Log.e("mQueryResults",Integer.toString(mQueryResults.size()));
            // No items to download options for, so loading is complete and observation starts.
            if(mQueryResults.size() == 0){
                mMenuLoaded = true;
                mMenuLoading = false;
                mMenuLoadFailed = false;
                completeLoadingProcess();
                return;
            }

            if(mQueryResults.size() != itemOptionLoadStates.size()){
                Set<Long> queryResultsIdLongs = new HashSet<>();
                for(WTRMenuItem item : mQueryResults){
                    queryResultsIdLongs.add(item.id);
                }

                // Symmetric difference of requested and found ids; since results come from the
                // requested ids, this is the set of missing ones. Example: requested {3, 7, 9},
                // found {3, 9} gives {7}, which is marked LOAD_FAILED.
                ArrayList<Long> missingItemOptionIds = (ArrayList<Long>)
                        CollectionUtils.disjunction(itemOptionLoadStates, queryResultsIdLongs);

                Set<Long> keySet = mItemOptionLoadingStateMap.keySet();

                for(Long key : keySet){
                    if(missingItemOptionIds.contains(key)){
                        mItemOptionLoadingStateMap.put(key, ItemOptionLoadingState.ITEM_OPTION_LOADING_STATE_LOAD_FAILED);
                    }
                }
            }

            WTRMenuItem firstMenuItemToLoad = mQueryResults.get(0);
            fetchOptionsForMenuItem(firstMenuItemToLoad);
    }

    /**
     * Starts observing the order only when the menu did not fail; after a failure nothing more
     * happens and the order is not observed.
     */
    private void completeLoadingProcess(){
        if(mMenuLoadFailed){
            Log.e("menuLoad", "Menu Load Failed");
        }else {
            Log.e("menuLoad", "Start Observing Firebase");
            startObservingFirebase();
        }
    }

    /**
     * Downloads options for one item, then for the next NOT_LOADED id, one request at a time.
     * Example: ids 5 and 9: 5 loads, 9 is found NOT_LOADED and fetched, then none remain and
     * loading completes. Items already LOAD_FAILED do not stop success.
     */
    private void fetchOptionsForMenuItem(final WTRMenuItem itemToLoad){

        mItemOptionLoadingStateMap.put(itemToLoad.id,ItemOptionLoadingState.ITEM_OPTION_LOADING_STATE_LOADING);

        WTRAPIv2Service.InstanceHolder.INSTANCE.fetchOptions(itemToLoad, new WTRAPIv2Service.CompletionHandler() {
            @Override
            public void apiRequestCompleted(int resultCode, Map<Class<?>, Object> resultObjects) {
                WTRMenuItem loadedItem = (WTRMenuItem)resultObjects.get(WTRMenuItem.class);
                mItemOptionLoadingStateMap.put(loadedItem.id, ItemOptionLoadingState.ITEM_OPTION_LOADING_STATE_LOADED);

                // Putting a value for a key already present does not change the map's structure,
                // so iterating the key set while updating values does not raise
                // ConcurrentModificationException.
                Set<Long> keys = mItemOptionLoadingStateMap.keySet();
                for(Long key : keys){
                    if(mItemOptionLoadingStateMap.get(key) == ItemOptionLoadingState.ITEM_OPTION_LOADING_STATE_NOT_LOADED){
                        //find the menuItem for the key
                        WTRMenuItem notFinishedMenuItem = null;
                        for(WTRMenuItem menuItem : mQueryResults){
                            if(menuItem.id == key.longValue()){
                                notFinishedMenuItem = menuItem;
                                break;
                            }
                        }
                        if(notFinishedMenuItem != null) {
                            fetchOptionsForMenuItem(notFinishedMenuItem);
                            return;
                        } else {
                            mItemOptionLoadingStateMap.put(key, ItemOptionLoadingState.ITEM_OPTION_LOADING_STATE_LOAD_FAILED);
                        }
                    }
                }
                mMenuLoaded = true;
                mMenuLoadFailed = false;
                mMenuLoading = false;
                completeLoadingProcess();
            }

            @Override
            public void apiRequestFailed(int statusCode, String errorMessage) {
                Log.e("WTROrderedItemsStore", "Fetch Options FAILED: " + errorMessage );
                mMenuLoaded = false;
                mMenuLoadFailed = true;
                mMenuLoading = false;
                completeLoadingProcess();
            }
        });
    }

    /**
     * Delegates removal of the user's active-order entry to WTRFirebaseManager.
     */
    private void deleteActiveOrder(final String userID) {
        WTRFirebaseManager.getSharedManager(mContext).deleteActiveOrder(userID);
    }

    /**
     * Looks up one restaurant by id in the local database; returns null when no row matches.
     */
    private WTRRestaurant getRestaurant(long restaurantId) {
        WTRRestaurantDao restaurantDao = ((WTRApplication)WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().restaurantDao;

        return QueryBuilder.internalCreate(restaurantDao)
                .where(WTRRestaurantDao.Properties.Id.eq(restaurantId))
                .build()
                .unique();
    }

    /**
     * Finds a placement of the menu item at the ordered restaurant by walking its groups and their
     * menus. Returns the first placement available now by the NTP clock; if none is, the placement
     * from the last menu of the last group, or null when that menu was skipped.
     */
    private WTROrderedItem getFullOrderedItem(WTRMenuItem menuItem) {

        Set<Long> parsedMenus = new HashSet<>();
        List<WTRMenuGroup> groupList = menuItem.getGroups();

        for (WTRMenuGroup group : groupList){
            List<WTRMenu> menuList = group.getMenus();
            for (WTRMenu menu : menuList){
                // A menu reached through several groups is tested only once.
                if (parsedMenus.contains(menu.id)) {continue;}
                parsedMenus.add(menu.id);
                boolean menuContainsRestaurant = false;
                for (WTRRestaurant restaurant : menu.getRestaurants()) {
                    if (restaurant.id == mOrderedRestaurant.id) {
                        menuContainsRestaurant = true;
                        break;
                    }
                }

                // Menus that do not serve the ordered restaurant are skipped.
                if (!menuContainsRestaurant) {
                    continue;
                }
                WTROrderedItem orderedItem = new WTROrderedItem(mOrderedRestaurant, menu, group, menuItem,
                        menuItem.getPrice(mOrderedRestaurant), "");

                if (orderedItem.getMenuItem().isAvailableAt(orderedItem.getRestaurant(), orderedItem.getMenu(),
                        orderedItem.getMenuGroup(), NtpClock.getInstance().getCurrentTime())) {
                    return orderedItem;
                } else if (menuList.indexOf(menu) == menuList.size() - 1
                        && groupList.indexOf(group) == groupList.size() - 1) {
                    // Fallback to an unavailable placement, reached only at the last menu of the
                    // last group. Example: groups A {m1} and B {m2}, both unavailable, gives the
                    // m2 placement.
                    return orderedItem;
                }
            }
        }

        return null;
    }

    /**
     * Same search as the overload above, testing availability at the given time instead of the
     * current NTP time.
     */
    private WTROrderedItem getFullOrderedItem(WTRMenuItem menuItem, Date time) {

        Set<Long> parsedMenus = new HashSet<>();
        List<WTRMenuGroup> groupList = menuItem.getGroups();

        for (WTRMenuGroup group : groupList){
            List<WTRMenu> menuList = group.getMenus();
            for (WTRMenu menu : menuList){
                if (parsedMenus.contains(menu.id)) {continue;}
                parsedMenus.add(menu.id);
                boolean menuContainsRestaurant = false;
                for (WTRRestaurant restaurant : menu.getRestaurants()) {
                    if (restaurant.id == mOrderedRestaurant.id) {
                        menuContainsRestaurant = true;
                        break;
                    }
                }

                if (!menuContainsRestaurant) {
                    continue;
                }
                WTROrderedItem orderedItem = new WTROrderedItem(mOrderedRestaurant, menu, group, menuItem,
                        menuItem.getPrice(mOrderedRestaurant), "");

                if (orderedItem.getMenuItem().isAvailableAt(orderedItem.getRestaurant(), orderedItem.getMenu(),
                        orderedItem.getMenuGroup(), time)) {
                    return orderedItem;
                } else if (menuList.indexOf(menu) == menuList.size() - 1
                        && groupList.indexOf(group) == groupList.size() - 1) {
                    return orderedItem;
                }
            }
        }

        return null;
    }

    /**
     * Looks up one menu item by id in the local menu database; returns null when no row matches,
     * which updateFirebaseOrderedItem treats as unavailable.
     */
    private WTRMenuItem getMenuItem(long itemID) {
        WTRMenuItemDao wtrMenuItemDao = ((WTRApplication)WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().menuItemDao;

        return QueryBuilder.internalCreate(wtrMenuItemDao)
                .where(WTRMenuItemDao.Properties.Id.eq(itemID))
                .build()
                .unique();
    }

    /**
     * Looks up one option by id; returns null when no row matches, which keeps the snapshot-built
     * option item.
     */
    private WTROption getOption(long parentOptionId){
        WTROptionDao wtrOptionDao = ((WTRApplication)WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().optionDao;

        return QueryBuilder.internalCreate(wtrOptionDao)
                .where(WTROptionDao.Properties.Id.eq(parentOptionId))
                .build()
                .unique();
    }

    /**
     * Looks up one option item by id; returns null when no row matches.
     */
    private WTROptionItem getOptionItem(long itemOptionId){
        WTROptionItemDao wtrOptionItemDao = ((WTRApplication)WTRApplication.getContext()).getGreenDaoMenuDbHelper().getDaoSession().optionItemDao;

        return QueryBuilder.internalCreate(wtrOptionItemDao)
                .where(WTROptionItemDao.Properties.Id.eq(itemOptionId))
                .build()
                .unique();
    }

    /**
     * Per-item states of the option download: NOT_LOADED when seeded, LOADING while its request
     * runs, then LOADED or LOAD_FAILED.
     */
    enum ItemOptionLoadingState {
        ITEM_OPTION_LOADING_STATE_NOT_LOADED,
        ITEM_OPTION_LOADING_STATE_LOADED,
        ITEM_OPTION_LOADING_STATE_LOADING,
        ITEM_OPTION_LOADING_STATE_LOAD_FAILED
    }

    public interface PayCheckCompletionHandler{

        void onAuthSuccess(String message);

        void onAuthFailure(Error error);
    }

    public interface SubmitOrderHandler{

        void onSuccess(String orderID);

        void onFailure(Error error);
    }

    public interface CreateGroupOrderHandler{

        void onSuccess(String key, String code);

        void onFailure(Error error);
    }

    /**
     * Callback for removeOrderedItem; onFailure receives a message ending in an error code such as
     * -602 or -604.
     */
    public interface RemoveItemCompletionHandler {
        void onSuccess();
        void onFailure(String error);
    }

    /**
     * Sends the item to the orders API under the order id, the given member id and the item's
     * member_item_id. The request runs on a new thread and results arrive on the main thread;
     * success and failure are only logged.
     */
    private void updateItem(String taskId, FirebaseOrderItem firebaseOrderItem, NewOrderItem newOrderItem){

        Observable<Response<Order>> orderObservable = OrdersService.getInstance(mContext).addOrderItem(mOrderId,
                taskId, firebaseOrderItem.getMember_item_id(), newOrderItem).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        orderObservable.subscribe(new Subscriber<Response<Order>>() {

            @Override
            public final void onCompleted() {
                Log.e("Update Item", "on Complete");

            }

            @Override
            public final void onError(Throwable e) {
                Log.e("TestOrder", "Failed to get order");

            }

            @Override
            public final void onNext(Response<Order> response) {
                Log.e("Update Item", "in OnNext");
            }
        });
    }


}
