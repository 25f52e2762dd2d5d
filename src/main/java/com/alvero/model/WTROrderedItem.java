/*
 * Models one ordered menu item in one of two modes. A live item is built from restaurant, menu,
 * group and menu-item objects plus a price. A proxy item is built from plain ids, a name, a time
 * string, a POS id, a total and a tax rate. Each id or name getter checks the proxy flag first,
 * then the menu object, and otherwise returns -1 or null. Chosen options sit in a list that may
 * hold nulls. Adding and removing options respect each parent option's maximum and minimum,
 * validation checks every option's count and then each choice's suboptions, and the total sums the
 * base price with every choice's own total.
 */
package com.alvero.model;

import android.util.Log;

import com.alvero.utility.NtpClock;
import com.alvero.waitrmenumodel.WTRMenu;
import com.alvero.waitrmenumodel.WTRMenuGroup;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTRRestaurant;
import com.alvero.waitrmenumodel.WTROption;
import com.alvero.waitrmenumodel.WTROptionItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class WTROrderedItem implements Copyable<WTROrderedItem> {
	public static final String TAG = "WTROrderedItem";

	private WTRRestaurant mRestaurant;
	private WTRMenu mMenu;
	private WTRMenuGroup mMenuGroup;
	private WTRMenuItem mMenuItem;
	private BigDecimal mPrice;
	private String mSpecialInstructions;

	private boolean mSubmitted;
	private String mFirebaseUrlString;

	private Date mTimeOrdered;

	/**
	 * Entries may be null. The readers here skip nulls, and copy() keeps them in place so
	 * positions line up.
	 */
	private List<WTROrderedOptionItem> mOrderedOptionItems = new ArrayList<>();

	// Proxy Item Variables
	private boolean mProxyItem;

	private long mProxyRestaurantId;
	private long mProxyMenuId;
	private long mProxyMenuGroupId;
	private long mProxyMenuItemId;

	private String mProxyMenuItemName;
	private String mProxyTimeOrderedString;
	private String mProxyMenuItemPosId;
	private BigDecimal mProxyTotalPrice;
	/**
	 * -1 means no tax rate was supplied; getTaxRate treats -1 as unset on both this field and the
	 * menu item.
	 */
	private double mProxyTaxRate = -1;

	/**
	 * Used by copy(), which assigns every field itself.
	 */
	private WTROrderedItem() {

	}

	/**
	 * The price string is parsed with new BigDecimal, so a null string throws NullPointerException
	 * and a malformed one throws NumberFormatException.
	 */
	public WTROrderedItem(WTRRestaurant restaurant, WTRMenu menu, WTRMenuGroup menuGroup, WTRMenuItem menuItem, String price, String specialInstructions) {
		mRestaurant = restaurant;
		mMenu = menu;
		mMenuGroup = menuGroup;
		mMenuItem = menuItem;
		mPrice = new BigDecimal(price);

		mSpecialInstructions = specialInstructions;
	}

	/**
	 * Setting mProxyItem makes every id and name getter read the proxy fields, even if menu
	 * objects are attached later through the setters. The total is parsed like the live price.
	 */
	public WTROrderedItem(long restaurantId, long menuId, long menuGroupId, long menuItemId, String menuItemName, String timeOrdered, String menuItemPosId, String totalPrice, double taxRate) {
		mProxyItem = true;

		mProxyRestaurantId = restaurantId;
		mProxyMenuId = menuId;
		mProxyMenuGroupId = menuGroupId;
		mProxyMenuItemId = menuItemId;

		mProxyMenuItemName = menuItemName;
		mProxyTimeOrderedString = timeOrdered;
		mProxyMenuItemPosId = menuItemPosId;
		mProxyTotalPrice = new BigDecimal(totalPrice);
		mProxyTaxRate = taxRate;
	}

	public WTRRestaurant getRestaurant() {
		return mRestaurant;
	}

	public void setRestaurant(WTRRestaurant restaurant) {
		mRestaurant = restaurant;
	}

	public WTRMenu getMenu() {
		return mMenu;
	}

	public void setMenu(WTRMenu menu) {
		mMenu = menu;
	}

	public WTRMenuGroup getMenuGroup() {
		return mMenuGroup;
	}

	public void setMenuGroup(WTRMenuGroup menuGroup) {
		mMenuGroup = menuGroup;
	}

	public WTRMenuItem getMenuItem() {
		return mMenuItem;
	}

	public void setMenuItem(WTRMenuItem menuItem) {
		mMenuItem = menuItem;
	}

	public BigDecimal getPrice() {
		return mPrice;
	}

	public void setPrice(BigDecimal price) {
		mPrice = price;
	}

	public String getSpecialInstructions() {
		return mSpecialInstructions;
	}

	public void setSpecialInstructions(String specialInstructions) {
		mSpecialInstructions = specialInstructions;
	}

	public boolean isSubmitted() {
		return mSubmitted;
	}

	public void setSubmitted(boolean submitted) {
		mSubmitted = submitted;
	}

	public String getFirebaseUrlString() {
		return mFirebaseUrlString;
	}

	public void setFirebaseUrlString(String firebaseUrlString) {
		mFirebaseUrlString = firebaseUrlString;
	}

	public Date getTimeOrdered() {
		return mTimeOrdered;
	}

	public void setTimeOrdered(Date timeOrdered) {
		mTimeOrdered = timeOrdered;
	}

	public List<WTROrderedOptionItem> getOrderedOptionItems() {
		return mOrderedOptionItems;
	}

	/**
	 * Stores the given list itself rather than a copy, so the caller and this item share later
	 * edits.
	 */
	public void setOrderedOptionItems(ArrayList<WTROrderedOptionItem> orderedOptionItems) {
		mOrderedOptionItems = orderedOptionItems;
	}

	/**
	 * Works on a fresh copy: removeAll with a null singleton drops every null entry and leaves the
	 * backing list untouched.
	 */
	public List<WTROrderedOptionItem> getNonNullOrderedOptionItems() {
		List<WTROrderedOptionItem> nonNullOrderedOptionItems = new ArrayList<>(mOrderedOptionItems);
		nonNullOrderedOptionItems.removeAll(Collections.<WTROrderedOptionItem>singleton(null));

		return nonNullOrderedOptionItems;
	}

	public boolean getProxyItem() {
		return mProxyItem;
	}

	/**
	 * The proxy flag wins over any attached restaurant. A live item with no restaurant yields -1,
	 * and the id getters below follow the same order.
	 */
	public long getRestaurantId() {
		if (mProxyItem == true) {
			return mProxyRestaurantId;
		} else if (mRestaurant != null) {
			return mRestaurant.id;
		}

		return -1;
	}

	public long getMenuId() {
		if (mProxyItem == true) {
			return mProxyMenuId;
		} else if (mMenu != null) {
			return mMenu.id;
		}

		return -1;
	}

	public long getMenuGroupId() {
		if (mProxyItem == true) {
			return mProxyMenuGroupId;
		} else if (mMenuGroup != null) {
			return mMenuGroup.id;
		}

		return -1;
	}

	public long getMenuItemId() {
		if (mProxyItem == true) {
			return mProxyMenuItemId;
		} else if (mMenuItem != null) {
			return mMenuItem.id;
		}

		return -1;
	}

	public String getMenuItemName() {
		if (mProxyItem == true) {
			return mProxyMenuItemName;
		} else if (mMenuItem != null) {
			return mMenuItem.name;
		}

		return null;
	}

	/**
	 * Reads the proxy field in both modes, so a live item returns null here unless
	 * setMenuItemPosId was called.
	 */
	public String getMenuItemPosId() {
		return mProxyMenuItemPosId;
	}

	public void setMenuItemPosId(String proxyItemPosId) {
		mProxyMenuItemPosId = proxyItemPosId;
	}

	/**
	 * Live items format mTimeOrdered with NtpClock's UTC format, while proxy items return the
	 * string exactly as it was received.
	 */
	public String getTimeOrderedString() {
		if (mProxyItem == true) {
			return mProxyTimeOrderedString;
		} else if (mTimeOrdered != null) {
			return NtpClock.getUtcFormat().format(mTimeOrdered);
		}

		return null;
	}

	/**
	 * Starts from the proxy total or the live price, then adds each non-null option's total, which
	 * already includes its suboptions. Example: base 8.50, one option at 1.00, and one at 0.50
	 * carrying a 0.25 suboption gives 8.50 + 1.00 + 0.75 = 10.25.
	 */
	public BigDecimal getTotalPrice() {
		BigDecimal totalPrice = mProxyItem ? mProxyTotalPrice : mPrice;

		for (WTROrderedOptionItem orderedOptionItem : mOrderedOptionItems) {
			if (orderedOptionItem != null) {
				totalPrice = totalPrice.add(orderedOptionItem.getTotalPrice());
			}
		}

		return totalPrice;
	}

	public void setProxyTaxRate(double proxyTaxRate) {
		mProxyTaxRate = proxyTaxRate;
	}

	/**
	 * The menu item's rate is used unless it is -1 and a proxy rate exists. Example: menu rate -1
	 * with proxy 0.08 gives 0.08, and menu rate 0.07 gives 0.07 whatever the proxy holds. With no
	 * menu item, the proxy rate is returned, which may be -1.
	 */
	public double getTaxRate() {
		if (mMenuItem != null) {
			if ((mMenuItem.taxRate == -1) && (mProxyTaxRate != -1)) {
				return mProxyTaxRate;
			}

			return mMenuItem.taxRate;
		}

		return mProxyTaxRate;
	}

	/**
	 * Proxy items ignore the call. When the new option's parent already has its maximum number of
	 * choices, the earliest such choice in list order is removed before appending. Example:
	 * maximum 1 with "small" chosen, then adding "large" removes "small" and leaves only "large".
	 * The argument's getParentOption() must be non-null.
	 */
	public void addOrderedOptionItem(final WTROrderedOptionItem orderedOptionItem) {
		if (mProxyItem == true) {
			return;
		}

		Collection<WTROrderedOptionItem> selectedOptionItems = CollectionUtils.select(mOrderedOptionItems, new Predicate<WTROrderedOptionItem>() {

			@Override
			public boolean evaluate(WTROrderedOptionItem object) {
				return (object != null) && (orderedOptionItem.getParentOptionId() == object.getParentOptionId());
			}

		});

		if (selectedOptionItems.size() >= orderedOptionItem.getParentOption().maximumSelected) {
			WTROrderedOptionItem replaceOrderedOptionItem = null;

			for (WTROrderedOptionItem oi: mOrderedOptionItems) {
				if ((oi != null) && (selectedOptionItems.contains(oi) == true)) {
					replaceOrderedOptionItem = oi;
					break;
				}
			}

			if (replaceOrderedOptionItem != null) {
				mOrderedOptionItems.remove(replaceOrderedOptionItem);
			}
		}

		mOrderedOptionItems.add(orderedOptionItem);
		// Stores a weak back-link so the option can reach this item, and any suboptions it adds
		// later inherit that link.
		orderedOptionItem.setOrderedItem(this);
	}

	/**
	 * Refuses, returning false, when the parent option's choice count is already at or below its
	 * minimum. Example: minimum 1 with one choice made means that choice cannot be removed.
	 */
	public boolean removeOrderedOptionItem(final WTROrderedOptionItem orderedOptionItem) {
		if (mProxyItem == true) {
			return false;
		}

		Collection<WTROrderedOptionItem> selectedOptionItems = CollectionUtils.select(mOrderedOptionItems, new Predicate<WTROrderedOptionItem>() {

			@Override
			public boolean evaluate(WTROrderedOptionItem object) {
				return (object != null) && (orderedOptionItem.getParentOptionId() == object.getParentOptionId());
			}

		});

		if (selectedOptionItems.size() <= orderedOptionItem.getParentOption().minimumSelected) {
			return false;
		}

		mOrderedOptionItems.remove(orderedOptionItem);
		return true;
	}

	/**
	 * Proxy items always pass. Live items need a non-null mMenuItem. Each option's choice count
	 * must lie within its range, and then every non-null choice must pass its own suboption check.
	 */
	public boolean orderedOptionItemsAreValid() {
		if (mProxyItem == true) {
			return true;
		}

		List<WTROption> options = mMenuItem.getOptions();

		if (options.size() == 0) {
			return true;
		}

		for (final WTROption option: options) {
			Collection<WTROrderedOptionItem> selectedOptionItems = CollectionUtils.select(mOrderedOptionItems, new Predicate<WTROrderedOptionItem>() {

				@Override
				public boolean evaluate(WTROrderedOptionItem object) {
					return (object != null) && (option.id == object.getParentOptionId());
				}

			});

			// The range check runs only when validate() returns normally. An option whose
			// validate() throws is logged and does not fail the item.
			try {
				option.validate();

				int size = selectedOptionItems.size();
				int minimum = option.minimumSelected;
				int maximum = option.maximumSelected;

				if ((size < minimum) || (size > maximum)) {
					return false;
				}
			}
			catch (InvalidOptionStateException exception) {
				Log.e(TAG, exception.getMessage());
			}
		}

		for (WTROrderedOptionItem orderedOptionItem: mOrderedOptionItems) {
			if ((orderedOptionItem != null) && (orderedOptionItem.orderedSuboptionItemsAreValid() == false)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * With suboptionItem null, this matches a top-level choice on optionItem and parentOption.
	 * Otherwise suboptionItem and suboptionParent pick the top-level choice, and optionItem and
	 * parentOption are then looked up among that choice's suboptions.
	 */
	public boolean optionItemIsSelected(WTROptionItem optionItem, WTROption parentOption, WTROptionItem suboptionItem, WTROption suboptionParent) {
		for (WTROrderedOptionItem retrievedOption: getNonNullOrderedOptionItems()) {
			if ((retrievedOption.getOptionItemId() == optionItem.id) && (retrievedOption.getParentOptionId() == parentOption.id) && (suboptionItem == null)) {
				return true;
			}

			if ((suboptionItem != null) && (retrievedOption.getOptionItemId() == suboptionItem.id) && (suboptionParent != null) && (retrievedOption.getParentOptionId() == suboptionParent.id)) {
				if (retrievedOption.suboptionItemIsSelected(optionItem, parentOption) == true) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * A null parentOption matches any parent, and the first match in list order is returned.
	 */
	public WTROrderedOptionItem getOrderedOptionItem(WTROptionItem optionItem, WTROption parentOption) {
		for (WTROrderedOptionItem retrievedOption: getNonNullOrderedOptionItems()) {
			if (retrievedOption.getOptionItemId() == optionItem.id) {
				if ((parentOption == null) || (retrievedOption.getParentOptionId() == parentOption.id)) {
					return retrievedOption;
				}
			}
		}

		return null;
	}

	/**
	 * Menu objects, strings and BigDecimals are shared. The Date is cloned, and option items are
	 * copied recursively through their own copy().
	 */
	@Override
	public WTROrderedItem copy() {
		WTROrderedItem copy = new WTROrderedItem();

		copy.mRestaurant = mRestaurant;
		copy.mMenu = mMenu;
		copy.mMenuGroup = mMenuGroup;
		copy.mMenuItem = mMenuItem;
		copy.mPrice = mPrice;
		copy.mSpecialInstructions = mSpecialInstructions;
	
		copy.mSubmitted = mSubmitted;
		copy.mFirebaseUrlString = mFirebaseUrlString;
		// Date is mutable, so a separate instance keeps later time changes on either object apart.
		copy.mTimeOrdered = mTimeOrdered == null ? null : new Date(mTimeOrdered.getTime());

		copy.mProxyItem = mProxyItem;

		copy.mProxyTimeOrderedString = mProxyTimeOrderedString;
		copy.mProxyTotalPrice = mProxyTotalPrice;
		copy.mProxyTaxRate = mProxyTaxRate;
	
		copy.mProxyMenuGroupId = mProxyMenuGroupId;
		copy.mProxyMenuId = mProxyMenuId;
		copy.mProxyMenuItemId = mProxyMenuItemId;
	
		copy.mProxyMenuItemName = mProxyMenuItemName;
		copy.mProxyMenuItemPosId = mProxyMenuItemPosId;
		copy.mProxyRestaurantId = mProxyRestaurantId;

		for (WTROrderedOptionItem orderedOptionItem : mOrderedOptionItems) {
			if (orderedOptionItem != null) {
				copy.mOrderedOptionItems.add(orderedOptionItem.copy());	
			} else {
				copy.mOrderedOptionItems.add(null);
			}		
		}	

		return copy;
	}

}
