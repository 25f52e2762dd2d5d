/*
 * Confirms removal of one ordered item for a given user key. When the store says the order was
 * already created, the removal goes to orderRepository.updateOrder. Otherwise the item is removed
 * from the local store, and on success the handler refreshes the adapter, total, submit button,
 * empty-state layout and bottom-sheet dragging. It also clears the ordered restaurant if that
 * user's list is now empty and logs the deletion. A failure shows the store's message as a short
 * toast.
 */
package com.alvero.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.alvero.adapter.OrderedItemListAdapter;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedItemsStore;

import java.util.Locale;

final class RemoveItemAltDialogClickListener implements DialogInterface.OnClickListener {
    final /* synthetic */ OrderedItemListAdapter adapter;
    final /* synthetic */ OrderReviewFragment fragment;
    final /* synthetic */ WTROrderedItem item;
    final /* synthetic */ String userKey;

    RemoveItemAltDialogClickListener(OrderReviewFragment orderReviewFragment, String userKey, WTROrderedItem item, OrderedItemListAdapter orderedItemListAdapter) {
        this.fragment = orderReviewFragment;
        this.userKey = userKey;
        this.item = item;
        this.adapter = orderedItemListAdapter;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        WTROrderedItemsStore instance = WTROrderedItemsStore.getInstance(this.fragment.getActivity());
        // Once the order exists on the server, removal goes through orderRepository. The loading
        // view stays up, and this listener updates no list or totals on that path.
        if (instance.getOrderCreated()) {
            this.fragment.mLoadingView.setVisibility(View.VISIBLE);
            // The server update names the item only by its menu-item POS id, along with the order
            // id and this listener's userKey.
            this.fragment.orderRepository.updateOrder(instance.getOrderId(), this.userKey, this.item.getMenuItemPosId());
            return;
        }
        // The local path uses this listener's userKey, not the store's current user. All screen
        // updates wait for the completion handler, so nothing changes on screen if removal fails.
        WTROrderedItemsStore.getInstance(this.fragment.getActivity()).removeOrderedItem(this.item, this.userKey, new WTROrderedItemsStore.RemoveItemCompletionHandler() {
            public final void onSuccess() {
                // Only the adapter passed in is refreshed, so other members' lists are not redrawn
                // here.
                RemoveItemAltDialogClickListener.this.adapter.notifyDataSetChanged();
                // The total shows the store's subtotal at Locale.US with two decimals, so 7.0
                // becomes $7.00.
                RemoveItemAltDialogClickListener.this.fragment.mTotalTextView.setText(String.format(Locale.US, "$%.2f", new Object[]{WTROrderedItemsStore.getInstance(RemoveItemAltDialogClickListener.this.fragment.getActivity()).getSubtotal()}));
                RemoveItemAltDialogClickListener.this.fragment.updateSubmitButton();
                // This reads the map entry for userKey, so the entry must still exist after
                // removal. Once that user's list is empty, for example after deleting their only
                // item, the ordered restaurant is cleared even if other members still have items.
                if (WTROrderedItemsStore.getInstance(RemoveItemAltDialogClickListener.this.fragment.getActivity()).getOrderedItems().get(RemoveItemAltDialogClickListener.this.userKey).size() == 0) {
                    WTROrderedItemsStore.getInstance(RemoveItemAltDialogClickListener.this.fragment.getActivity()).setOrderedRestaurant(null);
                }
                // The no-items layout and bottom-sheet state follow the whole order's item count.
                if (RemoveItemAltDialogClickListener.this.fragment.getTotalItemCount() == 0) {
                    RemoveItemAltDialogClickListener.this.fragment.mNoItemsLayout.setVisibility(View.VISIBLE);
                    // bottomSheetBehavior may be null, so dragging is only toggled when it exists.
                    if (RemoveItemAltDialogClickListener.this.fragment.bottomSheetBehavior != null) {
                        RemoveItemAltDialogClickListener.this.fragment.bottomSheetBehavior.draggingEnabled = false;
                    }
                } else {
                    RemoveItemAltDialogClickListener.this.fragment.mNoItemsLayout.setVisibility(View.GONE);
                    if (RemoveItemAltDialogClickListener.this.fragment.bottomSheetBehavior != null) {
                        RemoveItemAltDialogClickListener.this.fragment.bottomSheetBehavior.draggingEnabled = true;
                    }
                }
                // The deletion is logged to analytics only after a confirmed local removal, never
                // on the server path.
                AnalyticsSDKHelper.getInstance(RemoveItemAltDialogClickListener.this.fragment.getActivity()).logMenuItemDeleted(RemoveItemAltDialogClickListener.this.item, RemoveItemAltDialogClickListener.this.fragment.getActivity());
            }

            public final void onFailure(String message) {
                // The store's failure message is shown as given. The list, total and layouts stay
                // as they were.
                Toast.makeText(RemoveItemAltDialogClickListener.this.fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
