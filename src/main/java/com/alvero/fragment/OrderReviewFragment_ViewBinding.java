/*
 * Connects an OrderReviewFragment's widget fields to the views of an inflated layout, and later
 * detaches them. The constructor looks up each field's view by resource ID under the given root
 * view, checks it against the declared class, and writes it straight into the fragment's fields.
 * Those fields therefore cannot be private. unbind() is the counterpart: it may succeed only once
 * per binding object and nulls out every field the constructor filled. Between the two calls the
 * fragment can treat each bound field as non-null.
 */
package com.alvero.fragment;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvero.R;
import com.alvero.utility.SwipeButton;

/**
 * Implements the Unbinder contract so the fragment can keep this object and call unbind() when its
 * views go away. The object holds no widget references itself, only the fragment.
 */
public class OrderReviewFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It is set in the constructor and cleared by unbind(),
   * which relies on its null value to detect a second call.
   */
  private OrderReviewFragment target;

  /**
   * Must run after the layout is inflated, since every lookup searches below source. If an ID is
   * absent, or its view is not of the expected class, the lookup throws an IllegalStateException
   * naming the field. Assignments run top to bottom, so fields bound before the failing line stay
   * set and later ones stay unassigned.
   */
  public OrderReviewFragment_ViewBinding(OrderReviewFragment target, View source) {
    this.target = target;

    // The third argument is only the text used in the error message and does not affect which view
    // is found. Keeping it equal to the field name keeps failures readable.
    target.mOrderedItemsViewGroup = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_orderedItemsViewGroup, "field 'mOrderedItemsViewGroup'", LinearLayout.class);
    target.mRestaurantNameLayout = Utils.findRequiredViewAsType(source, R.id.order_review_restaurant_name_layout, "field 'mRestaurantNameLayout'", LinearLayout.class);
    target.mRestaurantNameTextView = Utils.findRequiredViewAsType(source, R.id.order_review_restaurant_name, "field 'mRestaurantNameTextView'", TextView.class);
    target.mRestaurantCuisineTextView = Utils.findRequiredViewAsType(source, R.id.order_review_restaurant_description, "field 'mRestaurantCuisineTextView'", TextView.class);
    target.mTotalTextView = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_totalTextView, "field 'mTotalTextView'", TextView.class);
    // The submit control is bound as a ConstraintLayout rather than a Button. The layout must
    // declare this ID on a ConstraintLayout or a subclass, or the cast check fails.
    target.mSubmitOrderButton = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_button_layout, "field 'mSubmitOrderButton'", ConstraintLayout.class);
    target.mSubmitButtonText = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_button_text, "field 'mSubmitButtonText'", TextView.class);
    target.mWaitingForSubmission = Utils.findRequiredViewAsType(source, R.id.waiting_for_submission_text_view, "field 'mWaitingForSubmission'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.order_review_scroll_view, "field 'mScrollView'", ScrollView.class);
    // The no-items views are looked up in the same tree as the ordered-items views above, so both
    // states must exist in the inflated layout together.
    target.mRestaurantNameNoItemsTextView = Utils.findRequiredViewAsType(source, R.id.order_review_restaurant_name_no_items, "field 'mRestaurantNameNoItemsTextView'", TextView.class);
    target.mRestaurantCuisineNoItemsTextView = Utils.findRequiredViewAsType(source, R.id.order_review_restaurant_description_no_items, "field 'mRestaurantCuisineNoItemsTextView'", TextView.class);
    target.mRestaurantNoItemsMessageTextView = Utils.findRequiredViewAsType(source, R.id.order_review_no_items_message, "field 'mRestaurantNoItemsMessageTextView'", TextView.class);
    target.mNoItemsLayout = Utils.findRequiredViewAsType(source, R.id.order_review_no_items_layout, "field 'mNoItemsLayout'", LinearLayout.class);
    // The delivery and carryout controls are each bound as a container, an icon and a text view.
    // All six IDs must be present for the constructor to finish.
    target.mOrderMethodButtonLayout = Utils.findRequiredViewAsType(source, R.id.order_review_button_layout, "field 'mOrderMethodButtonLayout'", LinearLayout.class);
    target.mDeliveryButtonLayout = Utils.findRequiredViewAsType(source, R.id.order_review_delivery_button, "field 'mDeliveryButtonLayout'", LinearLayout.class);
    target.mDeliveryIcon = Utils.findRequiredViewAsType(source, R.id.order_review_delivery_icon, "field 'mDeliveryIcon'", ImageView.class);
    target.mDeliveryText = Utils.findRequiredViewAsType(source, R.id.order_review_delivery_text, "field 'mDeliveryText'", TextView.class);
    target.mCarryoutButtonLayout = Utils.findRequiredViewAsType(source, R.id.order_review_carryout_button, "field 'mCarryoutButtonLayout'", LinearLayout.class);
    target.mCarryoutIcon = Utils.findRequiredViewAsType(source, R.id.order_review_carryout_icon, "field 'mCarryoutIcon'", ImageView.class);
    target.mCarryoutText = Utils.findRequiredViewAsType(source, R.id.order_review_carryout_text, "field 'mCarryoutText'", TextView.class);
    target.mCarryoutMessage = Utils.findRequiredViewAsType(source, R.id.order_review_carryout_message, "field 'mCarryoutMessage'", TextView.class);
    // findRequiredView performs no cast, so the matching fields are typed as plain View. The
    // layout may use any widget class for these IDs without breaking the binding.
    target.mBottomSheetDarkCover = Utils.findRequiredView(source, R.id.fragment_order_review_bottom_sheet_cover, "field 'mBottomSheetDarkCover'");
    target.mBottomSheetShadow = Utils.findRequiredView(source, R.id.bottom_sheet_shadow, "field 'mBottomSheetShadow'");
    target.mBottomSheetLayout = Utils.findRequiredViewAsType(source, R.id.swipe_n_buy_bottom_sheet, "field 'mBottomSheetLayout'", LinearLayout.class);
    target.mBottomSheetEmptyState = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_bottom_sheet_empty_state, "field 'mBottomSheetEmptyState'", LinearLayout.class);
    target.mBottomSheetEmptyStateTitle = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_bottom_sheet_empty_title, "field 'mBottomSheetEmptyStateTitle'", TextView.class);
    target.mSwipeNBuyLabel = Utils.findRequiredViewAsType(source, R.id.swipe_n_buy_label, "field 'mSwipeNBuyLabel'", TextView.class);
    target.mSwipeNBuyArrow = Utils.findRequiredViewAsType(source, R.id.swipe_n_buy_arrow, "field 'mSwipeNBuyArrow'", ImageView.class);
    target.mSwipeNBuyBackArrow = Utils.findRequiredViewAsType(source, R.id.swipe_n_buy_back_button, "field 'mSwipeNBuyBackArrow'", ImageView.class);
    // SwipeButton is the app's own widget class from its utility package. The layout must create
    // that class for this ID, or the type check throws.
    target.mSwipeButton = Utils.findRequiredViewAsType(source, R.id.order_review_swipe_button, "field 'mSwipeButton'", SwipeButton.class);
    target.mPhoneLayout = Utils.findRequiredViewAsType(source, R.id.order_review_phone_layout, "field 'mPhoneLayout'", ConstraintLayout.class);
    target.mAddressLayout = Utils.findRequiredViewAsType(source, R.id.order_review_address_layout, "field 'mAddressLayout'", ConstraintLayout.class);
    target.mAddressSeparator = Utils.findRequiredView(source, R.id.address_separator, "field 'mAddressSeparator'");
    target.mCreditCardLayout = Utils.findRequiredViewAsType(source, R.id.order_review_card_layout, "field 'mCreditCardLayout'", ConstraintLayout.class);
    target.mDefaultPhoneLayout = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_bottom_sheet_phone_default, "field 'mDefaultPhoneLayout'", LinearLayout.class);
    target.mDefaultAddressLayout = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_bottom_sheet_address_default, "field 'mDefaultAddressLayout'", LinearLayout.class);
    target.mDefaultCardLayout = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_bottom_sheet_card_default, "field 'mDefaultCardLayout'", LinearLayout.class);
    // These IDs follow list-item naming but are looked up once under the whole source tree. If the
    // same ID occurs in more than one place below source, only one of those views is bound to the
    // field.
    target.mDefaultPhoneLabel = Utils.findRequiredViewAsType(source, R.id.list_item_telephone_number_telephoneLabelTextView, "field 'mDefaultPhoneLabel'", TextView.class);
    target.mDefaultPhoneNumber = Utils.findRequiredViewAsType(source, R.id.list_item_telephone_number_telephoneNumberTextView, "field 'mDefaultPhoneNumber'", TextView.class);
    target.mDefaultAddressLabel = Utils.findRequiredViewAsType(source, R.id.list_item_address_LabelTextView, "field 'mDefaultAddressLabel'", TextView.class);
    target.mDefaultAddressLineOne = Utils.findRequiredViewAsType(source, R.id.list_item_address_line1TextView, "field 'mDefaultAddressLineOne'", TextView.class);
    target.mDefaultAddressLineTwo = Utils.findRequiredViewAsType(source, R.id.list_item_address_line2TextView, "field 'mDefaultAddressLineTwo'", TextView.class);
    target.mDefaultAddressCityStateZip = Utils.findRequiredViewAsType(source, R.id.list_item_address_cityStateZipTextView, "field 'mDefaultAddressCityStateZip'", TextView.class);
    target.mDefaultCardLabel = Utils.findRequiredViewAsType(source, R.id.list_item_credit_card_LabelTextView, "field 'mDefaultCardLabel'", TextView.class);
    target.mDefaultCardNumber = Utils.findRequiredViewAsType(source, R.id.list_item_credit_card_creditCardNumberTextView, "field 'mDefaultCardNumber'", TextView.class);
    target.mDefaultCardExpired = Utils.findRequiredViewAsType(source, R.id.list_item_credit_card_expired, "field 'mDefaultCardExpired'", TextView.class);
    target.mDefaultCardImage = Utils.findRequiredViewAsType(source, R.id.list_item_credit_card_creditCardImageView, "field 'mDefaultCardImage'", ImageView.class);
    target.mNewCardText = Utils.findRequiredViewAsType(source, R.id.add_card_text, "field 'mNewCardText'", TextView.class);
    target.mNewAddressText = Utils.findRequiredViewAsType(source, R.id.add_address_text, "field 'mNewAddressText'", TextView.class);
    target.mNewPhoneText = Utils.findRequiredViewAsType(source, R.id.add_phone_text, "field 'mNewPhoneText'", TextView.class);
    target.mBottomSheetTotalLabel = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_bottom_sheet_total_label, "field 'mBottomSheetTotalLabel'", TextView.class);
    // The total, label and gratuity message text views are all required. A layout variant that
    // drops any of them fails at bind time, not when the text is set.
    target.mBottomSheetTotal = Utils.findRequiredViewAsType(source, R.id.one_tap_order_total, "field 'mBottomSheetTotal'", TextView.class);
    target.mBottomSheetTotalMessage = Utils.findRequiredViewAsType(source, R.id.gratuity_message, "field 'mBottomSheetTotalMessage'", TextView.class);
    target.mSelectLabel = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_bottom_sheet_select_Label, "field 'mSelectLabel'", TextView.class);
    target.mSelectText = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_bottom_sheet_select_add, "field 'mSelectText'", TextView.class);
    target.mRecentViewMore = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_bottom_sheet_recent_view_more, "field 'mRecentViewMore'", TextView.class);
    target.mSwipeNBuyLayout = Utils.findRequiredViewAsType(source, R.id.swipe_n_buy_layout, "field 'mSwipeNBuyLayout'", ConstraintLayout.class);
    target.mSelectLayout = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_bottom_sheet_select_layout, "field 'mSelectLayout'", ConstraintLayout.class);
    target.mRecentLayout = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_bottom_sheet_recent_layout, "field 'mRecentLayout'", LinearLayout.class);
    // The recycler views are bound as bare widgets. No adapter or layout manager is attached here,
    // so the fragment must set those itself after binding.
    target.mSelectRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_bottom_sheet_select_recyclerview, "field 'mSelectRecyclerView'", RecyclerView.class);
    target.mRecentRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_order_review_bottom_sheet_recent_recyclerview, "field 'mRecentRecyclerView'", RecyclerView.class);
    // The update-card sheet's views are searched in the same source tree as the first bottom
    // sheet. Both sheets must therefore be present in the one inflated layout.
    target.mUpdateCardBottomSheetLayout = Utils.findRequiredViewAsType(source, R.id.update_card_bottom_sheet, "field 'mUpdateCardBottomSheetLayout'", LinearLayout.class);
    target.mUpdateCardShadow = Utils.findRequiredView(source, R.id.update_card_bottom_sheet_shadow, "field 'mUpdateCardShadow'");
    target.mUpdateCardLabel = Utils.findRequiredViewAsType(source, R.id.update_card_label, "field 'mUpdateCardLabel'", TextView.class);
    target.mUpdateCardArrow = Utils.findRequiredViewAsType(source, R.id.update_card_arrow, "field 'mUpdateCardArrow'", ImageView.class);
    target.mUpdateCardSelectLabel = Utils.findRequiredViewAsType(source, R.id.fragment_update_card_bottom_sheet_select_Label, "field 'mUpdateCardSelectLabel'", TextView.class);
    target.mUpdateCardSelectText = Utils.findRequiredViewAsType(source, R.id.fragment_update_card_bottom_sheet_select_add, "field 'mUpdateCardSelectText'", TextView.class);
    target.mUpdateCardRecentViewMore = Utils.findRequiredViewAsType(source, R.id.fragment_update_card_bottom_sheet_recent_view_more, "field 'mUpdateCardRecentViewMore'", TextView.class);
    target.mUpdateCardLayout = Utils.findRequiredViewAsType(source, R.id.update_card_layout, "field 'mUpdateCardLayout'", ConstraintLayout.class);
    target.mUpdateCardRecentLayout = Utils.findRequiredViewAsType(source, R.id.fragment_update_card_bottom_sheet_recent_layout, "field 'mUpdateCardRecentLayout'", LinearLayout.class);
    target.mUpdateCardSelectRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_update_card_bottom_sheet_select_recyclerview, "field 'mUpdateCardSelectRecyclerView'", RecyclerView.class);
    target.mUpdateCardRecentRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_update_card_bottom_sheet_recent_recyclerview, "field 'mUpdateCardRecentRecyclerView'", RecyclerView.class);
    // Bound last and untyped. A missing ID here throws only after every field above has already
    // been assigned.
    target.mLoadingView = Utils.findRequiredView(source, R.id.fragment_order_review_loadingView, "field 'mLoadingView'");
  }

  /**
   * Clears the fragment's widget references. A second call throws instead of silently doing
   * nothing.
   */
  @Override
  public void unbind() {
    // Copies the field to a local so the instance field can be cleared first while the fragment is
    // still reached through the local.
    OrderReviewFragment target = this.target;
    // A null target can only mean unbind() already ran. The constructor cannot finish with a null
    // target, because its first assignment would fail on one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call hits the check above, even though the
    // field-clearing below has not run yet.
    this.target = null;

    // Each field set in the constructor is nulled here in the same order. A field added to the
    // constructor needs a matching line here, or the fragment keeps that view after unbinding.
    target.mOrderedItemsViewGroup = null;
    target.mRestaurantNameLayout = null;
    target.mRestaurantNameTextView = null;
    target.mRestaurantCuisineTextView = null;
    target.mTotalTextView = null;
    target.mSubmitOrderButton = null;
    target.mSubmitButtonText = null;
    target.mWaitingForSubmission = null;
    target.mScrollView = null;
    target.mRestaurantNameNoItemsTextView = null;
    target.mRestaurantCuisineNoItemsTextView = null;
    target.mRestaurantNoItemsMessageTextView = null;
    target.mNoItemsLayout = null;
    target.mOrderMethodButtonLayout = null;
    target.mDeliveryButtonLayout = null;
    target.mDeliveryIcon = null;
    target.mDeliveryText = null;
    target.mCarryoutButtonLayout = null;
    target.mCarryoutIcon = null;
    target.mCarryoutText = null;
    target.mCarryoutMessage = null;
    target.mBottomSheetDarkCover = null;
    target.mBottomSheetShadow = null;
    target.mBottomSheetLayout = null;
    target.mBottomSheetEmptyState = null;
    target.mBottomSheetEmptyStateTitle = null;
    target.mSwipeNBuyLabel = null;
    target.mSwipeNBuyArrow = null;
    target.mSwipeNBuyBackArrow = null;
    target.mSwipeButton = null;
    target.mPhoneLayout = null;
    target.mAddressLayout = null;
    target.mAddressSeparator = null;
    target.mCreditCardLayout = null;
    target.mDefaultPhoneLayout = null;
    target.mDefaultAddressLayout = null;
    target.mDefaultCardLayout = null;
    target.mDefaultPhoneLabel = null;
    target.mDefaultPhoneNumber = null;
    target.mDefaultAddressLabel = null;
    target.mDefaultAddressLineOne = null;
    target.mDefaultAddressLineTwo = null;
    target.mDefaultAddressCityStateZip = null;
    target.mDefaultCardLabel = null;
    target.mDefaultCardNumber = null;
    target.mDefaultCardExpired = null;
    target.mDefaultCardImage = null;
    target.mNewCardText = null;
    target.mNewAddressText = null;
    target.mNewPhoneText = null;
    target.mBottomSheetTotalLabel = null;
    target.mBottomSheetTotal = null;
    target.mBottomSheetTotalMessage = null;
    target.mSelectLabel = null;
    target.mSelectText = null;
    target.mRecentViewMore = null;
    target.mSwipeNBuyLayout = null;
    target.mSelectLayout = null;
    target.mRecentLayout = null;
    target.mSelectRecyclerView = null;
    target.mRecentRecyclerView = null;
    target.mUpdateCardBottomSheetLayout = null;
    target.mUpdateCardShadow = null;
    target.mUpdateCardLabel = null;
    target.mUpdateCardArrow = null;
    target.mUpdateCardSelectLabel = null;
    target.mUpdateCardSelectText = null;
    target.mUpdateCardRecentViewMore = null;
    target.mUpdateCardLayout = null;
    target.mUpdateCardRecentLayout = null;
    target.mUpdateCardSelectRecyclerView = null;
    target.mUpdateCardRecentRecyclerView = null;
    // Last reference cleared. From here on, every field this binding filled reads as null until a
    // new binding object is built for the fragment.
    target.mLoadingView = null;
  }
}
