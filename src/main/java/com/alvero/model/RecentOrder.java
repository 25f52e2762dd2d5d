/*
 * Builds a display-ready summary of one order from either an Order or a FirebaseOrder, through two
 * constructors that run the same sequence of private overloads. Each constructor resolves the
 * restaurant, order method and check type, then timestamps and the viewer's own member entry. It
 * then fills the totals, the cancellation state, each member's item tree and a display address.
 * Order matters: getOrderPrice switches on mCheckType and, for combined group checks, reads
 * mOwnsCheck, so both are set first. Source timestamps arrive in seconds and are stored in
 * milliseconds; money fields stay at 0.00 unless the source supplies an amount.
 */
package com.alvero.model;

import android.text.format.DateUtils;

import com.alvero.model.orderfirebasemodels.FirebaseAddress;
import com.alvero.model.orderfirebasemodels.FirebaseFinancials;
import com.alvero.model.orderfirebasemodels.FirebaseMemberOrder;
import com.alvero.model.orderfirebasemodels.FirebaseOrder;
import com.alvero.model.orderfirebasemodels.FirebaseOrderItem;
import com.alvero.model.orderfirebasemodels.FirebaseOrderItemModiferItem;
import com.alvero.model.orderfirebasemodels.FirebaseOrderItemSubmodiferItem;
import com.alvero.model.ordermodels.Address;
import com.alvero.model.ordermodels.CreditCard;
import com.alvero.model.ordermodels.Financials;
import com.alvero.model.ordermodels.MemberOrder;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.ordermodels.OrderItem;
import com.alvero.model.ordermodels.OrderItemModifierItem;
import com.alvero.model.ordermodels.OrderItemSubmodifierItem;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.NtpClock;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTRRestaurantDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class RecentOrder {
	/**
	 * Ordered items per group member, keyed by member id; each list holds one WTROrderedItem per
	 * non-null item and is filled by addUserItems during construction.
	 */
	private Map<String,List<WTROrderedItem>> mOrderedItems = new HashMap<String,List<WTROrderedItem>>();
	/**
	 * Member id to display name for every member of the order, including members whose item list
	 * is null.
	 */
	private Map<String,String> mGroupMemberNames = new HashMap<String, String>();
	/**
	 * mAddress is set once by the constructor: the delivery address for delivery orders (null if
	 * the submission has none), otherwise the restaurant address or an empty string.
	 */
	private String mOrderId, mFormattedDate, mOrderedRestaurantName, mCancellationReason, mFutureDeliveryDateString,mAddress;
	/**
	 * Submission time in epoch milliseconds, or -1 when the source reports -1; getOrderDate turns
	 * -1 into "Date Unavailable".
	 */
	private Long mOrderedDate;
    private Date mFutureDeliveryDate;
	/**
	 * -1 when the order carries no restaurant.
	 */
	private long mRestaurantId;
	private boolean mIsActive, mIsCanceled, mOwnsCheck;
	/**
	 * Placeholder until the constructor assigns one of the three concrete check types;
	 * getOrderPrice switches on it, so it must be set before pricing.
	 */
	private int mCheckType = WTROrderedItemsStore.CHECK_TYPE_UNKNOWN;
	/**
	 * Every money field starts at 0.00 with scale 2 and keeps that value when the source leaves
	 * the amount null or when a non-leader views a combined group check.
	 */
	private BigDecimal mSubTotal = BigDecimal.valueOf(0.00).setScale(2, RoundingMode.HALF_UP);
    private BigDecimal mTax = BigDecimal.valueOf(0.00).setScale(2, RoundingMode.HALF_UP);
    private BigDecimal mGratuity = BigDecimal.valueOf(0.00).setScale(2, RoundingMode.HALF_UP);
	private BigDecimal mDeliveryFee = BigDecimal.valueOf(0.00).setScale(2, RoundingMode.HALF_UP);
	private BigDecimal mDiscount = BigDecimal.valueOf(0.00).setScale(2, RoundingMode.HALF_UP);
	private BigDecimal mTotal = BigDecimal.valueOf(0.00).setScale(2, RoundingMode.HALF_UP);
	private WtrOrderMethod mOrderMethod;
    private WTRRestaurant mRestaurant;
    /**
     * Set only by the list overload of getMemberOrder, so instances built from a FirebaseOrder
     * keep null here.
     */
    private CreditCard mCreditCard;
    /**
     * Supplies currentUser, whose id picks out the viewer's own member entry.
     */
    private SessionManager mAuthenticationRequestManager = SessionManager.getInstance();
    /**
     * Exactly one of these two source references is non-null, matching the constructor that ran.
     */
    private FirebaseOrder mFirebaseOrderObject;
	private Order mOrderObject;

	/**
	 * The restaurant is resolved first so mRestaurant is available for the pickup address at the
	 * end, and the check type and leader flag are set before getOrderPrice, which depends on both.
	 */
	public RecentOrder(Order orderObject){
		getOrderRestaurant(orderObject);
		mIsActive = isOrderActive(orderObject);
		this.getObjectOrderMethod(orderObject);
		mCheckType = this.getOrderObjectCheckType(orderObject);
		mOrderId = orderObject.getId();
		Long orderTimeStamp = orderObject.getSubmission().getSubmittedTimestamp();
		// -1 marks a missing time and is kept unscaled so getOrderDate can recognize it; any other
		// value is seconds, so 1,500 becomes 1,500,000 ms.
		if(orderTimeStamp != - 1){
			orderTimeStamp = orderTimeStamp * 1000;
		}
		mOrderedDate = orderTimeStamp;
		mFormattedDate = getOrderDate(orderTimeStamp);
		getFutureTimeStamp(orderObject);
		// getMemberOrder runs twice here and again in getOrderPrice; each call repeats the search
		// and reassigns mCreditCard. mOwnsCheck keeps its default false when the viewer has no
		// entry.
		if(getMemberOrder(orderObject.getMembersList()) != null) {
            mOwnsCheck = getMemberOrder(orderObject.getMembersList()).getIsLeader();
        }
		getOrderPrice(orderObject);
		// A rejection marks the order canceled and keeps its reason; otherwise the reason stays
		// null.
		if (orderObject.getRejection() != null){
			mIsCanceled = true;
			mCancellationReason = orderObject.getRejection().getReason();
		} else {
            mIsCanceled = false;
        }
		mOrderObject = orderObject;
		this.populateGroupMemberNames(orderObject);
		// Delivery orders show the delivery address; every other method shows the restaurant's own
		// address, built from mRestaurant as it is at this moment, so a later replacement by the
		// fetch callback does not change mAddress.
		if (mOrderMethod == WtrOrderMethod.ORDER_METHOD_DELIVERY){
			mAddress = this.getDeliveryAddress(orderObject);
		} else if (mRestaurant == null) {
			mAddress = "";
		} else {
			mAddress = "";
			if (mRestaurant.addressLine1 != null && !mRestaurant.addressLine1.isEmpty())
				mAddress += mRestaurant.addressLine1 + ", ";
			if (mRestaurant.addressLine2 != null && !mRestaurant.addressLine2.isEmpty())
				mAddress += mRestaurant.addressLine2 + ", ";
			// The carriage-return pair always separates the street part from the city part, even
			// when both street lines are empty, and a trailing ", " remains when the zip code is
			// blank.
			mAddress += "\n\r";
			if (mRestaurant.city != null && !mRestaurant.city.isEmpty())
				mAddress += mRestaurant.city + ", ";
			if (mRestaurant.state != null && !mRestaurant.state.isEmpty())
				mAddress += mRestaurant.state + ", ";
			if (mRestaurant.zipCode != null && !mRestaurant.zipCode.isEmpty())
				mAddress += mRestaurant.zipCode;
		}
	}

	/**
	 * Same sequence as the Order constructor, with two differences: a missing submitted timestamp
	 * falls back to the current NTP time, and the viewer's member entry is found only by id match.
	 */
	public RecentOrder(FirebaseOrder orderObject){
		getOrderRestaurant(orderObject);
		mIsActive = isOrderActive(orderObject);
		this.getObjectOrderMethod(orderObject);
		mCheckType = this.getOrderObjectCheckType(orderObject);
		mOrderId = orderObject.getId();
		Long orderTimeStamp;
		if (orderObject.getSubmission().getSubmitted_timestamp() != null) {
			orderTimeStamp = orderObject.getSubmission().getSubmitted_timestamp();
			if (orderTimeStamp != -1) {
				orderTimeStamp = orderTimeStamp * 1000;
			}
		} else {
			// With no submission time the order counts as placed now, so getOrderDate, reading the
			// clock a moment later, lands under two minutes and shows "Just Now".
			orderTimeStamp = NtpClock.getInstance().getCurrentTime().getTime();
		}
		mOrderedDate = orderTimeStamp;
		mFormattedDate = getOrderDate(orderTimeStamp);
		getFutureTimeStamp(orderObject);
		// The map overload returns null when no entry matches the viewer's id, which leaves
		// mOwnsCheck false and every amount at 0.00.
		if(getMemberOrder(orderObject.getMembers()) != null) {
			mOwnsCheck = getMemberOrder(orderObject.getMembers()).getIs_leader();
		}
		getOrderPrice(orderObject);
		if (orderObject.getRejection() != null){
			mIsCanceled = true;
			mCancellationReason = orderObject.getRejection().getReason();
		} else
			mIsCanceled = false;
		// Cleared so getOrderObject returns null and getFirebaseOrderObject returns the source for
		// instances built here.
		mOrderObject = null;
		mFirebaseOrderObject = orderObject;
		this.populateGroupMemberNames(orderObject);
		if (mOrderMethod == WtrOrderMethod.ORDER_METHOD_DELIVERY){
			mAddress = this.getDeliveryAddress(orderObject);
		} else if (mRestaurant == null) {
			mAddress = "";
		} else {
			mAddress = "";
			if (mRestaurant.addressLine1 != null && !mRestaurant.addressLine1.isEmpty())
				mAddress += mRestaurant.addressLine1 + ", ";
			if (mRestaurant.addressLine2 != null && !mRestaurant.addressLine2.isEmpty())
				mAddress += mRestaurant.addressLine2 + ", ";
			// Same two-part layout as the Order constructor.
			mAddress += "\n\r";
			if (mRestaurant.city != null && !mRestaurant.city.isEmpty())
				mAddress += mRestaurant.city + ", ";
			if (mRestaurant.state != null && !mRestaurant.state.isEmpty())
				mAddress += mRestaurant.state + ", ";
			if (mRestaurant.zipCode != null && !mRestaurant.zipCode.isEmpty())
				mAddress += mRestaurant.zipCode;
		}
	}

	public String getFutureDeliveryDateString(){
		return mFutureDeliveryDateString;
	}

	public String getOrderId(){
		return mOrderId;
	}

	public String getAddress(){
		return mAddress;
	}

	/**
	 * Null for instances built from a FirebaseOrder.
	 */
	public Order getOrderObject(){
		return mOrderObject;
	}

	/**
	 * Null for instances built from an Order.
	 */
	public FirebaseOrder getFirebaseOrderObject(){
		return mFirebaseOrderObject;
	}

	/**
	 * Returns -1 when the order had no restaurant.
	 */
	public Long getRestaurantId(){
		return mRestaurantId;
	}
	
	/**
	 * Returns the live map, not a copy; members whose item list was null have no key, so a lookup
	 * for them returns null.
	 */
	public Map<String,List<WTROrderedItem>> getOrderedItems() {
		return mOrderedItems;
	}
	
	/**
	 * True only when the viewer's member entry is flagged as leader; false when no entry matched.
	 */
	public boolean getOwnsCheck(){
		return mOwnsCheck;
	}
	
	public String getFormattedDate(){
		return mFormattedDate;
	}
	
	/**
	 * For a combined group check viewed by a non-leader, this and the other amounts remain 0.00.
	 */
	public BigDecimal getTotal(){
		return mTotal;
	}
	
	public BigDecimal getSubTotal(){
		return mSubTotal;
	}
	
	public BigDecimal getTax(){
		return mTax;
	}
	
	public BigDecimal getGratuity(){
		return mGratuity;
	}
	
	public BigDecimal getDeliveryFee(){
		return mDeliveryFee;
	}
	
	public BigDecimal getDiscount(){
		return mDiscount;
	}
	
	/**
	 * Epoch milliseconds, or -1 when the submission reported -1.
	 */
	public Long getOrderedDate(){
		return mOrderedDate;
	}
	
	/**
	 * Always true for FirebaseOrder-built instances; for Order-built ones it mirrors
	 * getIsInProgress.
	 */
	public boolean getIsActive(){
		return mIsActive;
	}
	
	public boolean getIsCanceled(){
		return mIsCanceled;
	}
	
	/**
	 * Null when the order came from a FirebaseOrder or the matched member has no financials.
	 */
	public CreditCard getCreditCard() {
        return mCreditCard;
    }
	
	public String getCancellationReason() {
		return mCancellationReason;
	}
	
	/**
	 * optString returns an empty string rather than null when "id" is absent.
	 */
	private String getOrderObjectId(JSONObject orderObject){
		return orderObject.optString("id");

	}

    /**
     * The ready-by value is in seconds, so 90 becomes 90,000 ms before formatting with US English
     * month names. When it is absent, both the Date and its string stay null.
     */
    private void getFutureTimeStamp(Order orderObject) {
        Long futureTimeStamp = orderObject.getSubmission().getReadyBy();
        if (futureTimeStamp != null){
            mFutureDeliveryDate = new Date();
            mFutureDeliveryDate.setTime(futureTimeStamp * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy  |  hh:mm a", Locale.US);
            // Formats in the device's zone, so the same ready-by time shows different clock times
            // on devices set to different zones.
            sdf.setTimeZone(TimeZone.getDefault());
            mFutureDeliveryDateString = sdf.format(mFutureDeliveryDate);
        }
    }

    /**
     * Same as the Order overload, reading getReady_by.
     */
    private void getFutureTimeStamp(FirebaseOrder orderObject) {
        Long futureTimeStamp = orderObject.getSubmission().getReady_by();
        if (futureTimeStamp != null){
            mFutureDeliveryDate = new Date();
            mFutureDeliveryDate.setTime(futureTimeStamp * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy  |  hh:mm a", Locale.US);
            sdf.setTimeZone(TimeZone.getDefault());
            mFutureDeliveryDateString = sdf.format(mFutureDeliveryDate);
        }
    }

	/**
	 * Joins each non-empty part with ", " on one line, unlike the restaurant address, which splits
	 * street and city. Returns null when the submission has no delivery address and an empty
	 * string when every part is blank; a blank zip leaves a trailing ", ".
	 */
	private String getDeliveryAddress(Order orderObject){
		Address deliveryAddress = orderObject.getSubmission().getDeliveryAddress();
		String address = "";
		if (deliveryAddress != null){
			if (deliveryAddress.getLine1() != null && !deliveryAddress.getLine1().isEmpty())
				address += deliveryAddress.getLine1() + ", ";
			if (deliveryAddress.getLine2() != null && !deliveryAddress.getLine2().isEmpty())
				address += deliveryAddress.getLine2() + ", ";
			if (deliveryAddress.getCity() != null && !deliveryAddress.getCity().isEmpty())
				address += deliveryAddress.getCity() + ", ";
			if (deliveryAddress.getState() != null && !deliveryAddress.getState().isEmpty())
				address += deliveryAddress.getState() + ", ";
			if (deliveryAddress.getZip() != null && !deliveryAddress.getZip().isEmpty())
				address += deliveryAddress.getZip();
			return address;
		}
		return null;
	}

	/**
	 * Same joining rules as the Order overload, reading the underscored getters.
	 */
	private String getDeliveryAddress(FirebaseOrder orderObject){
		FirebaseAddress deliveryAddress = orderObject.getSubmission().getDelivery_address();
		String address = "";
		if (deliveryAddress != null){
			if (deliveryAddress.getLine_1() != null && !deliveryAddress.getLine_1().isEmpty())
				address += deliveryAddress.getLine_1() + ", ";
			if (deliveryAddress.getLine_2() != null && !deliveryAddress.getLine_2().isEmpty())
				address += deliveryAddress.getLine_2() + ", ";
			if (deliveryAddress.getCity() != null && !deliveryAddress.getCity().isEmpty())
				address += deliveryAddress.getCity() + ", ";
			if (deliveryAddress.getState() != null && !deliveryAddress.getState().isEmpty())
				address += deliveryAddress.getState() + ", ";
			if (deliveryAddress.getZip() != null && !deliveryAddress.getZip().isEmpty())
				address += deliveryAddress.getZip();
			return address;
		}
		return null;
	}

	/**
	 * Mirrors the source's in-progress flag.
	 */
	private boolean isOrderActive(Order orderObject){
		boolean isActive =  orderObject.getIsInProgress();
		return isActive;
	}

	/**
	 * Reports every FirebaseOrder as active, whatever its submission or rejection state.
	 */
	private boolean isOrderActive(FirebaseOrder orderObject){
		boolean isActive =  true;
		return isActive;
	}
	
	/**
	 * Maps the submission's order type to a WtrOrderMethod; any unlisted value, including a
	 * different case such as "Delivery", becomes ORDER_METHOD_UNKNOWN. The order type must be
	 * non-null, because a switch on a null String throws NullPointerException.
	 */
	private void getObjectOrderMethod(Order orderObject){
		String orderMethod = orderObject.getSubmission().getOrderType();
		switch(orderMethod){
			case "dine_in":
				mOrderMethod = WtrOrderMethod.ORDER_METHOD_DINE_IN;
				break;
			case "carryout":
				mOrderMethod = WtrOrderMethod.ORDER_METHOD_CARRYOUT;
				break;
			case "delivery":
				mOrderMethod = WtrOrderMethod.ORDER_METHOD_DELIVERY;
				break;
			case "bar":
				mOrderMethod = WtrOrderMethod.ORDER_METHOD_BAR;
				break;
			default:
				mOrderMethod = WtrOrderMethod.ORDER_METHOD_UNKNOWN;
				break;
		}
	}

	/**
	 * Same mapping as the Order overload, reading getOrder_type.
	 */
	private void getObjectOrderMethod(FirebaseOrder orderObject){
		String orderMethod = orderObject.getSubmission().getOrder_type();
		switch(orderMethod){
			case "dine_in":
				mOrderMethod = WtrOrderMethod.ORDER_METHOD_DINE_IN;
				break;
			case "carryout":
				mOrderMethod = WtrOrderMethod.ORDER_METHOD_CARRYOUT;
				break;
			case "delivery":
				mOrderMethod = WtrOrderMethod.ORDER_METHOD_DELIVERY;
				break;
			case "bar":
				mOrderMethod = WtrOrderMethod.ORDER_METHOD_BAR;
				break;
			default:
				mOrderMethod = WtrOrderMethod.ORDER_METHOD_UNKNOWN;
				break;
		}
	}

	/**
	 * Copies the viewer's own financials, not the whole group's, into the money fields. Each
	 * amount is rounded half-up to two places, so 7.125 becomes 7.13 and 4 becomes 4.00; a null
	 * amount leaves the field at 0.00. Nothing is copied when the viewer has no member entry.
	 */
	private void getOrderPrice(Order orderObject){
		if (getMemberOrder(orderObject.getMembersList()) != null) {
			Financials financialsObject = getMemberOrder(orderObject.getMembersList()).getSubmission().getFinancials();
			switch(mCheckType){
			case WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL:
			case WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED:
				if (financialsObject.getSubtotal() != null)
					mSubTotal = new BigDecimal(financialsObject.getSubtotal()).setScale(2, RoundingMode.HALF_UP);
				if (financialsObject.getTax() != null)
					mTax = new BigDecimal(financialsObject.getTax()).setScale(2, RoundingMode.HALF_UP);
				if (financialsObject.getGratuity() != null)
					mGratuity = new BigDecimal(financialsObject.getGratuity()).setScale(2, RoundingMode.HALF_UP);
				if (financialsObject.getDeliveryFee() != null)
					mDeliveryFee = new BigDecimal(financialsObject.getDeliveryFee()).setScale(2, RoundingMode.HALF_UP);
				if (financialsObject.getDiscount() != null)
					mDiscount = new BigDecimal(financialsObject.getDiscount().getAmount()).setScale(2, RoundingMode.HALF_UP);
				if (financialsObject.getTotal() != null)
					mTotal = new BigDecimal(financialsObject.getTotal()).setScale(2, RoundingMode.HALF_UP);
				break;
			// On a combined check only the leader sees amounts; every other member keeps 0.00 in
			// each field.
			case WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED:
				//Group check, paid by leader
				if (mOwnsCheck){
					if (financialsObject.getSubtotal() != null)
						mSubTotal = new BigDecimal(financialsObject.getSubtotal()).setScale(2, RoundingMode.HALF_UP);
					if (financialsObject.getTax() != null)
						mTax = new BigDecimal(financialsObject.getTax()).setScale(2, RoundingMode.HALF_UP);
					if (financialsObject.getGratuity() != null)
						mGratuity = new BigDecimal(financialsObject.getGratuity()).setScale(2, RoundingMode.HALF_UP);
					if (financialsObject.getDeliveryFee() != null)
						mDeliveryFee = new BigDecimal(financialsObject.getDeliveryFee()).setScale(2, RoundingMode.HALF_UP);
					if (financialsObject.getDiscount() != null)
						mDiscount = new BigDecimal(financialsObject.getDiscount().getAmount()).setScale(2, RoundingMode.HALF_UP);
					if (financialsObject.getTotal() != null)
						mTotal = new BigDecimal(financialsObject.getTotal()).setScale(2, RoundingMode.HALF_UP);
				}
				break;
			}
		}
	}

	/**
	 * Same rules as the Order overload; a null result from the map lookup, which happens whenever
	 * no entry matches the viewer's id, leaves every amount at 0.00.
	 */
	private void getOrderPrice(FirebaseOrder orderObject){
		if (getMemberOrder(orderObject.getMembers()) != null) {
			FirebaseFinancials financialsObject = getMemberOrder(orderObject.getMembers()).getSubmission().getFinancials();
			switch(mCheckType){
				case WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL:
				case WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED:
					if (financialsObject.getSubtotal() != null)
						mSubTotal = new BigDecimal(financialsObject.getSubtotal()).setScale(2, RoundingMode.HALF_UP);
					if (financialsObject.getTax() != null)
						mTax = new BigDecimal(financialsObject.getTax()).setScale(2, RoundingMode.HALF_UP);
					if (financialsObject.getGratuity() != null)
						mGratuity = new BigDecimal(financialsObject.getGratuity()).setScale(2, RoundingMode.HALF_UP);
					if (financialsObject.getDelivery_fee() != null)
						mDeliveryFee = new BigDecimal(financialsObject.getDelivery_fee()).setScale(2, RoundingMode.HALF_UP);
					if (financialsObject.getDiscount() != null)
						mDiscount = new BigDecimal(financialsObject.getDiscount().getAmount()).setScale(2, RoundingMode.HALF_UP);
					if (financialsObject.getTotal() != null)
						mTotal = new BigDecimal(financialsObject.getTotal()).setScale(2, RoundingMode.HALF_UP);
					break;
				case WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED:
					//Group check, paid by leader
					if (mOwnsCheck){
						if (financialsObject.getSubtotal() != null)
							mSubTotal = new BigDecimal(financialsObject.getSubtotal()).setScale(2, RoundingMode.HALF_UP);
						if (financialsObject.getTax() != null)
							mTax = new BigDecimal(financialsObject.getTax()).setScale(2, RoundingMode.HALF_UP);
						if (financialsObject.getGratuity() != null)
							mGratuity = new BigDecimal(financialsObject.getGratuity()).setScale(2, RoundingMode.HALF_UP);
						if (financialsObject.getDelivery_fee() != null)
							mDeliveryFee = new BigDecimal(financialsObject.getDelivery_fee()).setScale(2, RoundingMode.HALF_UP);
						if (financialsObject.getDiscount() != null)
							mDiscount = new BigDecimal(financialsObject.getDiscount().getAmount()).setScale(2, RoundingMode.HALF_UP);
						if (financialsObject.getTotal() != null)
							mTotal = new BigDecimal(financialsObject.getTotal()).setScale(2, RoundingMode.HALF_UP);
					}
					break;
			}
		}
	}

	/**
	 * Finds the viewer's entry and, as a side effect, sets mCreditCard from that entry's
	 * financials. With more than one member it matches ids against the signed-in user and returns
	 * null if none match. With a single member it returns that entry without comparing ids. The
	 * list must hold at least one entry, since get(0) is read otherwise.
	 */
	private MemberOrder getMemberOrder(List<MemberOrder> memberOrderList){
		if (memberOrderList.size() > 1){
			for (int i = 0; i < memberOrderList.size(); i++){
				MemberOrder memberOrderObject = memberOrderList.get(i);
				String memberId = memberOrderObject.getId();
				if (memberId.equals(this.mAuthenticationRequestManager.currentUser.getId())){
					if (memberOrderObject.getSubmission().getFinancials() != null)
						mCreditCard = (memberOrderObject.getSubmission().getFinancials().getCreditCard());
					return memberOrderObject;
				}
			}
			return null;
		} else {
			//Single user check
			MemberOrder memberOrderObject = memberOrderList.get(0);
			if (memberOrderObject.getSubmission().getFinancials() != null)
				mCreditCard = (memberOrderObject.getSubmission().getFinancials().getCreditCard());
			return memberOrderList.get(0);
		}
	}

	/**
	 * Returns the entry whose id equals the signed-in user's id, or null for an empty map or no
	 * match; unlike the list overload it checks the id even for a single member and never sets
	 * mCreditCard.
	 */
	private FirebaseMemberOrder getMemberOrder(Map<String, FirebaseMemberOrder> memberOrderList){
		if (memberOrderList.size() > 0){
			for(Map.Entry<String, FirebaseMemberOrder> entry : memberOrderList.entrySet()) {
				FirebaseMemberOrder memberOrderObject = entry.getValue();
				String memberId = memberOrderObject.getId();
				if (memberId.equals(this.mAuthenticationRequestManager.currentUser.getId())){
					return memberOrderObject;
				}
			}
		}
		return null;
	}
	
	/**
	 * Turns an epoch-millisecond time into a label relative to the NTP clock. Worked case: an
	 * order three hours old gives a difference of 10,800,000 ms, which is under 86,400,000, so the
	 * hour-granularity branch produces text such as "3 hours ago".
	 */
	private String getOrderDate(long fullTimeStamp) {
		String formattedDate;
		if (fullTimeStamp == -1) {
			formattedDate = "Date Unavailable";
			return formattedDate;
		}
        // A future time gives a negative difference, which falls under 120,000 and shows "Just
        // Now". Exactly 604,800,000 ms, seven days, is not greater, so it still gets
        // day-granularity text.
        long difference = NtpClock.getInstance().getCurrentTime().getTime() - fullTimeStamp;
        
        if(difference > 604800000) {   
        	//Greater than 7 days, use date
        	SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy  |  hh:mm a", Locale.US);
        	sdf.setTimeZone(TimeZone.getDefault());
        	formattedDate = sdf.format(fullTimeStamp);
        } else if (difference < 120000){
        	//Less than 2 minutes, time just now
        	formattedDate = "Just Now";
        } else if (difference < 3600000){
        	//Less than an hour - minutes
        	formattedDate = String.valueOf(DateUtils.getRelativeTimeSpanString(fullTimeStamp, NtpClock.getInstance().getCurrentTime().getTime(), DateUtils.MINUTE_IN_MILLIS));
        } else if (difference < 86400000){
        	//Less than a day - hours
        	formattedDate = String.valueOf(DateUtils.getRelativeTimeSpanString(fullTimeStamp, NtpClock.getInstance().getCurrentTime().getTime(), DateUtils.HOUR_IN_MILLIS));
        } else {
        	//Greater than a day - days
        	formattedDate = String.valueOf(DateUtils.getRelativeTimeSpanString(fullTimeStamp, NtpClock.getInstance().getCurrentTime().getTime(), DateUtils.DAY_IN_MILLIS));
        }
        return formattedDate;
	}
	
	/**
	 * With more than one member, a group flagged as leader-buying gives a combined check; anything
	 * else, including a null group, gives separated checks. One member or none gives an individual
	 * check. Every path overwrites the UNKNOWN placeholder.
	 */
	private int getOrderObjectCheckType(Order orderObject){
		int checkType = WTROrderedItemsStore.CHECK_TYPE_UNKNOWN;
		//Check to see if it's an individual or group check
		if (orderObject.getMembersList().size() > 1){
			//If the leader pays or a group check
			if (orderObject.getGroup() != null && orderObject.getGroup().getIsLeaderBuying()){
				checkType = WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED;
			} else {
				//Group check
				checkType = WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED;
			}
		} else {
			//If its individual, user pays for check
			checkType = WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL;
		}
		return checkType;
	}

	/**
	 * Needs both a group object and more than one member to count as a group order, so a
	 * multi-member FirebaseOrder without a group is treated as individual, unlike the Order
	 * overload.
	 */
	private int getOrderObjectCheckType(FirebaseOrder orderObject){
		int checkType = WTROrderedItemsStore.CHECK_TYPE_UNKNOWN;
		//Check to see if it's an individual or group check
		if (orderObject.getGroup() != null && orderObject.getMembers().size() > 1){
			//If the leader pays or a group check
			if (orderObject.getGroup().getIs_leader_buying()){
				checkType = WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED;
			} else {
				//Group check
				checkType = WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED;
			}
		} else {
			//If its individual, user pays for check
			checkType = WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL;
		}
		return checkType;
	}

	/**
	 * Records the restaurant id and name and loads the restaurant from the local menu database. It
	 * asks WTRAPIv2Service for a fresh copy when it is missing locally or not among the chains
	 * from getChainsDefault. The callback replaces mRestaurant only on a non-null result; a failed
	 * request leaves the local copy, or null, in place. With no order or no restaurant, the name
	 * becomes "" and the id -1, and no lookup runs.
	 */
	private void getOrderRestaurant(Order orderObject){
		if (orderObject != null && orderObject.getRestaurant() != null) {
			mRestaurantId = Long.valueOf(orderObject.getRestaurant().getId());
			mOrderedRestaurantName = orderObject.getRestaurant().getName();
			mRestaurant = this.getRestaurantFromId(mRestaurantId);
			if(mRestaurant != null) {

                // Whether the local copy is used without refreshing depends on contains, and so on
                // RestaurantChain's equality.
                RestaurantChain chain = new RestaurantChain(null, mRestaurant, null);
                if (!WTRRestaurant.getChainsDefault().contains(chain)) {
                    WTRAPIv2Service.InstanceHolder.INSTANCE.fetchRestaurant(mRestaurantId, new WTRAPIv2Service.CompletionHandler() {

                        @Override
                        public void apiRequestCompleted(int statusCode, Map<Class<?>, Object> responseData) {
                            if(responseData != null){
                                WTRRestaurant restaurant = (WTRRestaurant) responseData.get(WTRRestaurant.class);
                                if (restaurant != null) {
                                    mRestaurant = restaurant;
                                }
                            }
                        }

                        @Override
                        public void apiRequestFailed(int statusCode, String errorDescription) {

                        }
                    });
                }
            } else {
				// No local copy exists, so a fetch is always requested.
				WTRAPIv2Service.InstanceHolder.INSTANCE.fetchRestaurant(mRestaurantId, new WTRAPIv2Service.CompletionHandler() {

					@Override
					public void apiRequestCompleted(int statusCode, Map<Class<?>, Object> responseData) {
						if(responseData != null){
							WTRRestaurant restaurant = (WTRRestaurant) responseData.get(WTRRestaurant.class);
							if (restaurant != null) {
								mRestaurant = restaurant;
							}
						}
					}

					@Override
					public void apiRequestFailed(int statusCode, String errorDescription) {

					}
				});
			}
		} else {
			mOrderedRestaurantName = "";
			mRestaurantId = -1;
		}
	}

	/**
	 * Same flow as the Order overload.
	 */
	private void getOrderRestaurant(FirebaseOrder orderObject){
		if (orderObject != null && orderObject.getRestaurant() != null) {
			mRestaurantId = Long.valueOf(orderObject.getRestaurant().getId());
			mOrderedRestaurantName = orderObject.getRestaurant().getName();
			mRestaurant = this.getRestaurantFromId(mRestaurantId);
			if(mRestaurant != null) {

				RestaurantChain chain = new RestaurantChain(null, mRestaurant, null);
				if (!WTRRestaurant.getChainsDefault().contains(chain)) {
					WTRAPIv2Service.InstanceHolder.INSTANCE.fetchRestaurant(mRestaurantId, new WTRAPIv2Service.CompletionHandler() {

						@Override
						public void apiRequestCompleted(int statusCode, Map<Class<?>, Object> responseData) {
							if(responseData != null){
								WTRRestaurant restaurant = (WTRRestaurant) responseData.get(WTRRestaurant.class);
								if (restaurant != null) {
									mRestaurant = restaurant;
								}
							}
						}

						@Override
						public void apiRequestFailed(int statusCode, String errorDescription) {

						}
					});
				}
			} else {
				WTRAPIv2Service.InstanceHolder.INSTANCE.fetchRestaurant(mRestaurantId, new WTRAPIv2Service.CompletionHandler() {

					@Override
					public void apiRequestCompleted(int statusCode, Map<Class<?>, Object> responseData) {
						if(responseData != null){
							WTRRestaurant restaurant = (WTRRestaurant) responseData.get(WTRRestaurant.class);
							if (restaurant != null) {
								mRestaurant = restaurant;
							}
						}
					}

					@Override
					public void apiRequestFailed(int statusCode, String errorDescription) {

					}
				});
			}
		} else {
			mOrderedRestaurantName = "";
			mRestaurantId = -1;
		}
	}
	
	/**
	 * Records every member's name and builds that member's item list; a repeated member id
	 * overwrites the earlier name and items.
	 */
	private void populateGroupMemberNames(Order orderObject) {
        List<MemberOrder> memberOrders = orderObject.getMembersList();
        for (int i = 0; i < memberOrders.size(); i++){
        	MemberOrder memberOrderObject = memberOrders.get(i);
        	String memberId = memberOrderObject.getId();
        	String memberName = memberOrderObject.getName();
            mGroupMemberNames.put(memberId, memberName);
            addUserItems(memberId,memberOrderObject);
        }
	}

	/**
	 * Same as the list overload; entries are visited in the map's iteration order.
	 */
	private void populateGroupMemberNames(FirebaseOrder orderObject) {
		Map<String, FirebaseMemberOrder> memberOrders = orderObject.getMembers();
		for(Map.Entry<String, FirebaseMemberOrder> entry : memberOrders.entrySet()) {
			FirebaseMemberOrder memberOrderObject = entry.getValue();
			String memberId = memberOrderObject.getId();
			String memberName = memberOrderObject.getName();
			mGroupMemberNames.put(memberId, memberName);
			addUserItems(memberId, memberOrderObject);
		}
	}
	
	/**
	 * Converts the member's items into WTROrderedItem objects, skipping null entries. Prices are
	 * kept as Double.toString text, so 9.5 becomes "9.5", not "9.50". A null item list adds no key
	 * for the member, while an empty list adds an empty one.
	 */
	private void addUserItems(String memberId,MemberOrder memberOrderObject) {
		//For each item and all its options/suboptions, add to object (only for this member).
		List<OrderItem> orderItems = memberOrderObject.getItems();
		if (orderItems != null){
			List<WTROrderedItem> itemHolder = new ArrayList<WTROrderedItem>();
			for (int i = 0; i < orderItems.size(); i++){
				OrderItem itemObject = orderItems.get(i);
				if (itemObject != null) {
					String itemName = itemObject.getName();
					String itemPrice = Double.toString(itemObject.getPrice());
					WTROrderedItem orderedItem = new WTROrderedItem(0,0,0,0,itemName,"","",itemPrice,-1);
					// getItemOptions fills the option tree on this same object and returns it.
					orderedItem = getItemOptions(itemObject, orderedItem);
					String specialInstruction = itemObject.getSpecialInstructions();
					orderedItem.setSpecialInstructions(specialInstruction);
					itemHolder.add(orderedItem);
				}
			}
			this.mOrderedItems.put(memberId, itemHolder);
		}
	}

	/**
	 * Same conversion for map-based items; list order follows the map's entry iteration.
	 */
	private void addUserItems(String memberId, FirebaseMemberOrder memberOrderObject) {
		//For each item and all its options/suboptions, add to object (only for this member).
		Map<String, FirebaseOrderItem> orderItems = memberOrderObject.getItems();
		if (orderItems != null){
			List<WTROrderedItem> itemHolder = new ArrayList<WTROrderedItem>();
			for(Map.Entry<String, FirebaseOrderItem> entry : orderItems.entrySet()) {
				FirebaseOrderItem itemObject = entry.getValue();
				if (itemObject != null) {
					String itemName = itemObject.getName();
					String itemPrice = Double.toString(itemObject.getPrice());
					WTROrderedItem orderedItem = new WTROrderedItem(0,0,0,0,itemName,"","",itemPrice,-1);
					orderedItem = getItemOptions(itemObject, orderedItem);
					String specialInstruction = itemObject.getSpecial_instructions();
					orderedItem.setSpecialInstructions(specialInstruction);
					itemHolder.add(orderedItem);
				}
			}
			this.mOrderedItems.put(memberId, itemHolder);
		}
	}
	
	/**
	 * Adds one option per modifier whose name is non-null and non-empty, each flagged as a
	 * top-level option, with its submodifiers nested beneath. A null modifier list leaves the
	 * item's options unset, while a list whose entries are all skipped sets an empty list.
	 */
	private WTROrderedItem getItemOptions(OrderItem orderItem, WTROrderedItem orderedItem){
		List<OrderItemModifierItem> orderItemOptions = orderItem.getModifierItems();
		if (orderItemOptions != null){
			ArrayList<WTROrderedOptionItem> orderedOptionItems = new ArrayList<WTROrderedOptionItem>();
			for (int x = 0; x < orderItemOptions.size(); x++){
				OrderItemModifierItem itemModifierItemObject = orderItemOptions.get(x);
				if (itemModifierItemObject != null) {
					itemModifierItemObject.getMenuModifierItemId();
					String itemModifierName = itemModifierItemObject.getName();
					if (itemModifierName != null && !itemModifierName.equals("")) {
						String itemModifierPrice = Double.toString(itemModifierItemObject.getPrice());
						WTROrderedOptionItem optionItem = new WTROrderedOptionItem(0, 0, itemModifierName, "", 0, itemModifierPrice);
						optionItem.setSuboptionItem(false);
						optionItem = getItemSubOptions(itemModifierItemObject, optionItem);
						orderedOptionItems.add(optionItem);
					}
				}
			}
			orderedItem.setOrderedOptionItems(orderedOptionItems);
		}
		return orderedItem;
	}

	/**
	 * Same rules for FirebaseOrder items.
	 */
	private WTROrderedItem getItemOptions(FirebaseOrderItem orderItem, WTROrderedItem orderedItem){
		List<FirebaseOrderItemModiferItem> orderItemOptions = orderItem.getModifier_items();
		if (orderItemOptions != null){
			ArrayList<WTROrderedOptionItem> orderedOptionItems = new ArrayList<WTROrderedOptionItem>();
			for (int x = 0; x < orderItemOptions.size(); x++){
				FirebaseOrderItemModiferItem itemModifierItemObject = orderItemOptions.get(x);
				if (itemModifierItemObject != null) {
					itemModifierItemObject.getMenu_modifier_item_id();
					String itemModifierName = itemModifierItemObject.getName();
					if (itemModifierName != null && !itemModifierName.equals("")) {
						String itemModifierPrice = Double.toString(itemModifierItemObject.getPrice());
						WTROrderedOptionItem optionItem = new WTROrderedOptionItem(0, 0, itemModifierName, "", 0, itemModifierPrice);
						optionItem.setSuboptionItem(false);
						optionItem = getItemSubOptions(itemModifierItemObject, optionItem);
						orderedOptionItems.add(optionItem);
					}
				}
			}
			orderedItem.setOrderedOptionItems(orderedOptionItems);
		}
		return orderedItem;
	}
	
	/**
	 * Each named submodifier becomes an option flagged as a suboption; null or unnamed entries are
	 * skipped, and a null list leaves the suboptions unset.
	 */
	private WTROrderedOptionItem getItemSubOptions(OrderItemModifierItem orderItemModifierObject, WTROrderedOptionItem optionItem){
		List<OrderItemSubmodifierItem> orderItemSubModifierObjects = orderItemModifierObject.getModifierItems();
		if (orderItemSubModifierObjects != null){
			ArrayList<WTROrderedOptionItem> orderedOptionItems = new ArrayList<WTROrderedOptionItem>();
			for (int i = 0; i < orderItemSubModifierObjects.size(); i++){
				OrderItemSubmodifierItem itemSubModifierObject = orderItemSubModifierObjects.get(i);
				if (itemSubModifierObject != null) {
					String itemSubmodifierName = itemSubModifierObject.getName();
					if (itemSubmodifierName != null && !itemSubmodifierName.equals("")) {
						String itemSubmodifierPrice = Double.toString(itemSubModifierObject.getPrice());
						WTROrderedOptionItem subOptionItem = new WTROrderedOptionItem(0, 0, itemSubmodifierName, "", 0, itemSubmodifierPrice);
						subOptionItem.setSuboptionItem(true);
						orderedOptionItems.add(subOptionItem);
					}
				}
			}
			optionItem.setOrderedSuboptionItems(orderedOptionItems);
		}
		return optionItem;
	}

	/**
	 * Same as the OrderItemModifierItem overload.
	 */
	private WTROrderedOptionItem getItemSubOptions(FirebaseOrderItemModiferItem orderItemModifierObject, WTROrderedOptionItem optionItem){
		List<FirebaseOrderItemSubmodiferItem> orderItemSubModifierObjects = orderItemModifierObject.getModifier_items();
		if (orderItemSubModifierObjects != null){
			ArrayList<WTROrderedOptionItem> orderedOptionItems = new ArrayList<WTROrderedOptionItem>();
			for (int i = 0; i < orderItemSubModifierObjects.size(); i++){
				FirebaseOrderItemSubmodiferItem itemSubModifierObject = orderItemSubModifierObjects.get(i);
				if (itemSubModifierObject != null) {
					String itemSubmodifierName = itemSubModifierObject.getName();
					if (itemSubmodifierName != null && !itemSubmodifierName.equals("")) {
						String itemSubmodifierPrice = Double.toString(itemSubModifierObject.getPrice());
						WTROrderedOptionItem subOptionItem = new WTROrderedOptionItem(0, 0, itemSubmodifierName, "", 0, itemSubmodifierPrice);
						subOptionItem.setSuboptionItem(true);
						orderedOptionItems.add(subOptionItem);
					}
				}
			}
			optionItem.setOrderedSuboptionItems(orderedOptionItems);
		}
		return optionItem;
	}
	
	/**
	 * Looks up the restaurant synchronously in the local greenDAO menu database by its Id
	 * property; unique() returns null when no row matches.
	 */
	private WTRRestaurant getRestaurantFromId(long restaurantId){
		WTRApplication app = (WTRApplication) WTRApplication.getContext();
		WTRRestaurant restaurantObject;
		// Query the local menu database for the restaurant with this id
		restaurantObject = QueryBuilder.internalCreate(app.getGreenDaoMenuDbHelper().getDaoSession().restaurantDao)
				.where(WTRRestaurantDao.Properties.Id.eq(Long.valueOf(restaurantId))).build().unique();
		return restaurantObject;
	}

	public String getOrderedRestaurantName() {
		return this.mOrderedRestaurantName;
	}

	/**
	 * Null for an id that is not a member of this order.
	 */
	public String getGroupMemberName(String memberId) {
		return this.mGroupMemberNames.get(memberId);
	}

	public int getCheckType(){
		return this.mCheckType;
	}

	public WtrOrderMethod getOrderMethod(){
		return this.mOrderMethod;
	}

	/**
	 * Replaces only the method; mAddress, chosen from the original method in the constructor, is
	 * not rebuilt.
	 */
	public void setOrderMethod(WtrOrderMethod orderMethod){
		mOrderMethod = orderMethod;
	}

	/**
	 * Can change after construction when a restaurant fetch completes, and is null when no local
	 * copy existed and no fetch has returned a restaurant.
	 */
	public WTRRestaurant getRestaurant(){
		return this.mRestaurant;
	}
}
