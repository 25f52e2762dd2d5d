/*
 * Models one chosen option value on an ordered item, or a suboption value under such a choice, in
 * either live mode (option and option-item objects plus a price) or proxy mode (plain ids, name,
 * POS id, type and price). Getters prefer the proxy fields, then the menu objects, and otherwise
 * return -1, null or 0. Each entry holds its own list of chosen suboptions, which follows the same
 * replace-at-maximum and guard-at-minimum rules as the item level, and its total adds those
 * suboptions recursively. The owning item is reachable only through a weak reference that is
 * passed down when suboptions are added.
 */
package com.alvero.model;

import com.alvero.waitrmenumodel.WTROption;
import com.alvero.waitrmenumodel.WTROptionItem;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class WTROrderedOptionItem implements Copyable<WTROrderedOptionItem> {
	public static final String TAG = "WTROrderedOptionItem";

	/**
	 * Weak, so this entry never keeps its item alive. getOrderedItem returns null if the link was
	 * never set or its item was collected.
	 */
	private WeakReference<WTROrderedItem> mOrderedItemWeakReference;

	/**
	 * When set, add and remove refuse to nest further choices under this entry.
	 */
	private boolean mSuboptionItem;

	private WTROption mParentOption;
	private WTROptionItem mOptionItem;
	private BigDecimal mPrice;

	private String mFirebaseUrlString;

	private List<WTROrderedOptionItem> mOrderedSuboptionItems = new ArrayList<>();

	// Proxy Item Variables
	private boolean mProxyItem;

	private long mProxyParentOptionId;
	private long mProxyOptionItemId;

	private String mProxyOptionItemName;
	private String mProxyOptionItemPosId;
	/**
	 * Only read in proxy mode; getOptionType returns 0 when neither mode supplies a type.
	 */
	private int mProxyOptionType;
	private BigDecimal mProxyPrice;

	private WTROrderedOptionItem() {

	}

	public WTROrderedOptionItem(WTROption parentOption, WTROptionItem optionItem, boolean isSuboptionItem, String price) {
		mParentOption = parentOption;
		mOptionItem = optionItem;
		mSuboptionItem = isSuboptionItem;
		// Same parsing rule as the item price: a null or malformed string throws.
		mPrice = new BigDecimal(price);
	}

	public WTROrderedOptionItem(long parentOptionId, long optionItemId, String optionItemName, String optionItemPosId, int optionType, String price) {
		mProxyItem = true;

		mProxyParentOptionId = parentOptionId;
		mProxyOptionItemId = optionItemId;

		mProxyOptionItemName = optionItemName;
		mProxyOptionItemPosId = optionItemPosId;
		mProxyOptionType = optionType;
		mProxyPrice = new BigDecimal(price);
	}

	public WTROrderedItem getOrderedItem() {
		return (mOrderedItemWeakReference != null) ? mOrderedItemWeakReference.get() : null;
	}

	/**
	 * Each call replaces the previous reference.
	 */
	public void setOrderedItem(WTROrderedItem orderedItem) {
		mOrderedItemWeakReference = new WeakReference<>(orderedItem);
	}

	public boolean isSuboptionItem() {
		return mSuboptionItem;
	}

	public void setSuboptionItem(boolean suboptionItem) {
		mSuboptionItem = suboptionItem;
	}

	public WTROption getParentOption() {
		return mParentOption;
	}

	public void setParentOption(WTROption parentOption) {
		mParentOption = parentOption;
	}

	public WTROptionItem getOptionItem() {
		return mOptionItem;
	}

	public void setOptionItem(WTROptionItem optionItem) {
		mOptionItem = optionItem;
	}

	public BigDecimal getPrice() {
		return mPrice;
	}

	public void setPrice(BigDecimal price) {
		mPrice = price;
	}

	public String getFirebaseUrlString() {
		return mFirebaseUrlString;
	}

	public void setFirebaseUrlString(String firebaseUrlString) {
		mFirebaseUrlString = firebaseUrlString;
	}

	public List<WTROrderedOptionItem> getOrderedSuboptionItems() {
		return mOrderedSuboptionItems;
	}

	public void setOrderedSuboptionItems(List<WTROrderedOptionItem> orderedSuboptionItems) {
		mOrderedSuboptionItems = orderedSuboptionItems;
	}

	public List<WTROrderedOptionItem> getNonNullOrderedSuboptionItems() {
		List<WTROrderedOptionItem> nonNullOrderedSuboptionItems = new ArrayList<>(mOrderedSuboptionItems);
		nonNullOrderedSuboptionItems.removeAll(Collections.<WTROrderedOptionItem>singleton(null));

		return nonNullOrderedSuboptionItems;
	}

	public boolean isProxyItem() {
		return mProxyItem;
	}

	public long getParentOptionId() {
		if (mProxyItem == true) {
			return mProxyParentOptionId;
		} else if (mParentOption != null) {
			return mParentOption.id;
		}

		return -1;
	}

	public long getOptionItemId() {
		if (mProxyItem == true) {
			return mProxyOptionItemId;
		} else if (mOptionItem != null) {
			return mOptionItem.id;
		}

		return -1;
	}

	public String getOptionItemName() {
		if (mProxyItem == true) {
			return mProxyOptionItemName;
		} else if (mOptionItem != null) {
			return mOptionItem.name;
		}

		return null;
	}

	/**
	 * In live mode, the option item's description field is what this returns as the POS id.
	 */
	public String getOptionItemPosId() {
		if (mProxyItem == true) {
			return mProxyOptionItemPosId;
		} else if (mOptionItem != null) {
			return mOptionItem.description;
		}

		return null;
	}

	public int getOptionType() {
		if (mProxyItem == true) {
			return mProxyOptionType;
		} else if (mParentOption != null) {
			return mParentOption.type;
		}

		return 0;
	}

	/**
	 * Recursive: own price plus each non-null suboption's total. Example: 1.00 with suboptions
	 * 0.25 and 0.50 gives 1.75.
	 */
	public BigDecimal getTotalPrice() {
		BigDecimal totalPrice = mProxyItem ? mProxyPrice : mPrice;

		for (WTROrderedOptionItem orderedSuboption: mOrderedSuboptionItems) {
			if (orderedSuboption != null) {
				totalPrice = totalPrice.add(orderedSuboption.getTotalPrice());
			}
		}

		return totalPrice;
	}

	/**
	 * Proxy entries and suboption entries ignore the call. Otherwise this mirrors the item-level
	 * add: at the suboption parent's maximum, the earliest matching choice is removed first.
	 */
	public void addOrderedSuboptionItem(final WTROrderedOptionItem orderedSuboptionItem) {
		if ((mProxyItem == true) || (mSuboptionItem == true)) {
			return;
		}

		Collection<WTROrderedOptionItem> selectedOptionItems = CollectionUtils.select(mOrderedSuboptionItems, new Predicate<WTROrderedOptionItem>() {

			@Override
			public boolean evaluate(WTROrderedOptionItem object) {
				return (object != null) && (orderedSuboptionItem.getParentOptionId() == object.getParentOptionId());
			}

		});

		if (selectedOptionItems.size() >= orderedSuboptionItem.getParentOption().maximumSelected) {
			WTROrderedOptionItem replaceOrderedOptionItem = null;

			for (WTROrderedOptionItem oi: mOrderedSuboptionItems) {
				if ((oi != null) && (selectedOptionItems.contains(oi) == true)) {
					replaceOrderedOptionItem = oi;
					break;
				}
			}

			if (replaceOrderedOptionItem != null) {
				mOrderedSuboptionItems.remove(replaceOrderedOptionItem);
			}
		}

		mOrderedSuboptionItems.add(orderedSuboptionItem);
		// Passes on this entry's owning item, so this entry should be added to its item before
		// suboptions are added. Otherwise the link wraps null.
		orderedSuboptionItem.setOrderedItem(getOrderedItem());
	}

	/**
	 * Returns false for proxy and suboption entries, or when the parent's choice count is already
	 * at or below its minimum.
	 */
	public boolean removeOrderedSuboptionItem(final WTROrderedOptionItem orderedSuboptionItem) {
		if ((mProxyItem == true) || (mSuboptionItem == true)) {
			return false;
		}

		Collection<WTROrderedOptionItem> selectedOptionItems = CollectionUtils.select(mOrderedSuboptionItems, new Predicate<WTROrderedOptionItem>() {

			@Override
			public boolean evaluate(WTROrderedOptionItem object) {
				return (object != null) && (orderedSuboptionItem.getParentOptionId() == object.getParentOptionId());
			}

		});

		if (selectedOptionItems.size() <= orderedSuboptionItem.getParentOption().minimumSelected) {
			return false;
		}

		mOrderedSuboptionItems.remove(orderedSuboptionItem);
		return true;
	}

	/**
	 * Live entries need a non-null mOptionItem. Each suboption's count must lie within its range,
	 * and this check goes only one level deep.
	 */
	public boolean orderedSuboptionItemsAreValid() {
		if (mProxyItem == true) {
			return true;
		}

		List<WTROption> suboptions = mOptionItem.getSuboptions();

		if (suboptions.size() == 0) {
			return true;
		}

		for (final WTROption suboption: suboptions) {
			Collection<WTROrderedOptionItem> selectedOptionItems = CollectionUtils.select(mOrderedSuboptionItems, new Predicate<WTROrderedOptionItem>() {

				@Override
				public boolean evaluate(WTROrderedOptionItem object) {
					return (object != null) && (suboption.id == object.getParentOptionId());
				}

			});

			try {
				suboption.validate();

				int size = selectedOptionItems.size();
				int minimum = suboption.minimumSelected;
				int maximum = suboption.maximumSelected;

				if ((size < minimum) || (size > maximum)) {
					return false;
				}
			}
			catch (InvalidOptionStateException exception) {
				;
			}
		}

		return true;
	}

	/**
	 * Both arguments must be non-null; a match needs both the item id and the parent id to agree.
	 */
	public boolean suboptionItemIsSelected(WTROptionItem suboptionItem, WTROption parentOption) {
		for (WTROrderedOptionItem retrievedOption: getNonNullOrderedSuboptionItems()) {
			if ((retrievedOption.getOptionItemId() == suboptionItem.id) && (retrievedOption.getParentOptionId() == parentOption.id)) {
				return true;
			}
		}

		return false;
	}

	public WTROrderedOptionItem getOrderedSuboptionItem(WTROptionItem suboptionItem, WTROption parentOption) {
		for (WTROrderedOptionItem retrievedOption: getNonNullOrderedSuboptionItems()) {
			if ((retrievedOption.getOptionItemId() == suboptionItem.id) && (retrievedOption.getParentOptionId() == parentOption.id)) {
				return retrievedOption;
			}
		}

		return null;
	}

	/**
	 * Option objects and immutable values are shared; suboptions are copied recursively with null
	 * positions kept.
	 */
	@Override
	public WTROrderedOptionItem copy() {
		WTROrderedOptionItem copy = new WTROrderedOptionItem();

		copy.mSuboptionItem = mSuboptionItem;
		copy.mParentOption = mParentOption;
		copy.mOptionItem = mOptionItem;
		copy.mPrice = mPrice;
	
		copy.mFirebaseUrlString = mFirebaseUrlString;

		copy.mProxyItem = mProxyItem;

		copy.mProxyOptionItemName = mProxyOptionItemName;
		copy.mProxyOptionItemPosId = mProxyOptionItemPosId;
		copy.mProxyOptionItemId = mProxyOptionItemId;
		copy.mProxyOptionType = mProxyOptionType;
		copy.mProxyParentOptionId = mProxyParentOptionId;
		copy.mProxyPrice = mProxyPrice;

		for (WTROrderedOptionItem orderedSuboptionItem : mOrderedSuboptionItems) {
			if (orderedSuboptionItem != null) {
				copy.mOrderedSuboptionItems.add(orderedSuboptionItem.copy());	
			} else {
				copy.mOrderedSuboptionItems.add(null);
			}		
		}

		return copy;
	}

}
