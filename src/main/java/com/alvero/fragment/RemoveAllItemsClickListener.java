/*
 * Dialog choice that removes every item in the list given at construction from the current user's
 * entries in the ordered-items store. It then refreshes that user's adapter and the total text.
 */
package com.alvero.fragment;

import android.content.DialogInterface;

import com.alvero.adapter.OrderedItemListAdapter;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedItemsStore;

import java.util.List;
import java.util.Locale;

final class RemoveAllItemsClickListener implements DialogInterface.OnClickListener {
    final /* synthetic */ OrderReviewFragment fragment;
    final /* synthetic */ List list;

    RemoveAllItemsClickListener(OrderReviewFragment orderReviewFragment, List list) {
        this.fragment = orderReviewFragment;
        this.list = list;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        for (WTROrderedItem item : (List<WTROrderedItem>) this.list) {
            // Each removal passes a null completion handler, so nothing reports per-item success
            // or failure. The refresh below does not wait on any handler.
            WTROrderedItemsStore.getInstance(this.fragment.getActivity()).removeOrderedItem(item, WTROrderedItemsStore.getInstance(this.fragment.getActivity()).getCurrentUserKey(), null);
        }
        ((OrderedItemListAdapter) this.fragment.itemAdaptersByMember.get(WTROrderedItemsStore.getInstance(this.fragment.getActivity()).getCurrentUserKey())).notifyDataSetChanged();
        // The subtotal is formatted with Locale.US and two decimals, so 12.5 shows as $12.50
        // whatever the device locale.
        this.fragment.mTotalTextView.setText(String.format(Locale.US, "$%.2f", new Object[]{WTROrderedItemsStore.getInstance(this.fragment.getActivity()).getSubtotal()}));
    }
}
