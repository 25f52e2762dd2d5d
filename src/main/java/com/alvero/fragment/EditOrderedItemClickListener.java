/*
 * Dialog choice that reopens an ordered item for editing. It finds the item's position in the
 * current user's ordered list, then starts MenuItemActivity with the item's restaurant, menu,
 * group and menu-item ids, a modify flag and that position.
 */
package com.alvero.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.alvero.activity.MenuItemActivity;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedItemsStore;

final class EditOrderedItemClickListener implements DialogInterface.OnClickListener {
    final /* synthetic */ OrderReviewFragment fragment;
    final /* synthetic */ WTROrderedItem item;

    EditOrderedItemClickListener(OrderReviewFragment orderReviewFragment, WTROrderedItem item) {
        this.fragment = orderReviewFragment;
        this.item = item;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        // The position is looked up under getCurrentUserKey only, so it indexes that user's list
        // and not any other member's.
        int indexOfOrderedItem = WTROrderedItemsStore.getInstance(this.fragment.getActivity()).indexOfOrderedItem(WTROrderedItemsStore.getInstance(this.fragment.getActivity()).getCurrentUserKey(), this.item);
        Intent intent = new Intent(this.fragment.getActivity(), MenuItemActivity.class);
        intent.putExtra("restaurant_id", this.item.getRestaurantId());
        intent.putExtra("menu_id", this.item.getMenuId());
        intent.putExtra("menu_group_id", this.item.getMenuGroupId());
        intent.putExtra("menu_item_id", this.item.getMenuItemId());
        // The modify flag and the index travel together under these full key strings, so the
        // receiving side must read the same keys.
        intent.putExtra("com.alvero.activities.MenuItemActivity.modifyItem", true);
        intent.putExtra("com.alvero.activities.MenuItemActivity.orderedItemIndex", indexOfOrderedItem);
        this.fragment.startActivity(intent);
    }
}
