/*
 * Confirms removal of one ordered item for a given user key. If the store reports the order as
 * already created, the work goes to orderRepository.updateOrder. Otherwise the item is removed
 * from the local store, and on success the handler refreshes the list, total and submit button,
 * updates the empty-state layout and bottom-sheet dragging, clears the ordered restaurant when
 * that user has nothing left, and logs the deletion. A failure shows the store's message as a
 * short toast.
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

final class RemoveItemDialogClickListener implements DialogInterface.OnClickListener {
    final /* synthetic */ OrderedItemListAdapter adapter;
    final /* synthetic */ OrderReviewFragment fragment;
    final /* synthetic */ WTROrderedItem item;
    final /* synthetic */ String userKey;

    RemoveItemDialogClickListener(OrderReviewFragment orderReviewFragment, String userKey, WTROrderedItem item, OrderedItemListAdapter orderedItemListAdapter) {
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
            // The server update gets the order id, this listener's userKey and the item's
            // menu-item POS id. The item object itself is not sent.
            this.fragment.orderRepository.updateOrder(instance.getOrderId(), this.userKey, this.item.getMenuItemPosId());
            return;
        }
        // The store removes the item under this listener's userKey. All screen updates wait for
        // its completion handler, so a failed removal leaves the screen unchanged.
        WTROrderedItemsStore.getInstance(this.fragment.getActivity()).removeOrderedItem(this.item, this.userKey, new WTROrderedItemsStore.RemoveItemCompletionHandler() {
            public final void onSuccess() {
                // Only the adapter passed in at construction is refreshed, so other members' lists
                // are not redrawn.
                RemoveItemDialogClickListener.this.adapter.notifyDataSetChanged();
                // The subtotal is shown at Locale.US with two decimals, so 3.5 becomes $3.50.
                RemoveItemDialogClickListener.this.fragment.mTotalTextView.setText(String.format(Locale.US, "$%.2f", new Object[]{WTROrderedItemsStore.getInstance(RemoveItemDialogClickListener.this.fragment.getActivity()).getSubtotal()}));
                RemoveItemDialogClickListener.this.fragment.updateSubmitButton();
                // The no-items layout and bottom-sheet state follow the whole order's item count,
                // not just this user's.
                if (RemoveItemDialogClickListener.this.fragment.getTotalItemCount() == 0) {
                    RemoveItemDialogClickListener.this.fragment.mNoItemsLayout.setVisibility(View.VISIBLE);
                    // bottomSheetBehavior can be null, so dragging is only switched when it
                    // exists.
                    if (RemoveItemDialogClickListener.this.fragment.bottomSheetBehavior != null) {
                        RemoveItemDialogClickListener.this.fragment.bottomSheetBehavior.draggingEnabled = false;
                    }
                } else {
                    RemoveItemDialogClickListener.this.fragment.mNoItemsLayout.setVisibility(View.GONE);
                    if (RemoveItemDialogClickListener.this.fragment.bottomSheetBehavior != null) {
                        RemoveItemDialogClickListener.this.fragment.bottomSheetBehavior.draggingEnabled = true;
                    }
                }
                // This reads the map entry for userKey, so the entry must remain after removal.
                // When it reaches zero, for example after deleting that user's single item, the
                // ordered restaurant is cleared even if other members still hold items.
                if (WTROrderedItemsStore.getInstance(RemoveItemDialogClickListener.this.fragment.getActivity()).getOrderedItems().get(RemoveItemDialogClickListener.this.userKey).size() == 0) {
                    WTROrderedItemsStore.getInstance(RemoveItemDialogClickListener.this.fragment.getActivity()).setOrderedRestaurant(null);
                }
                // The deletion is logged to analytics only after a confirmed local removal, never
                // on the server path.
                AnalyticsSDKHelper.getInstance(RemoveItemDialogClickListener.this.fragment.getActivity()).logMenuItemDeleted(RemoveItemDialogClickListener.this.item, RemoveItemDialogClickListener.this.fragment.getActivity());
            }

            public final void onFailure(String message) {
                // The store's message is shown unchanged. The list, total and layouts are not
                // touched on failure.
                Toast.makeText(RemoveItemDialogClickListener.this.fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
