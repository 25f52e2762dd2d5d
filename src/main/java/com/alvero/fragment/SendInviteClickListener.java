/*
 * Dialog choice that asks the fragment's orderRepository to change the status of the group order
 * named by the store's group order code. It passes pendingRemovalKeys.get(0) as the second
 * argument.
 */
package com.alvero.fragment;

import android.content.DialogInterface;

import com.alvero.model.WTROrderedItemsStore;

final class SendInviteClickListener implements DialogInterface.OnClickListener {
    final /* synthetic */ OrderReviewFragment fragment;

    SendInviteClickListener(OrderReviewFragment orderReviewFragment) {
        this.fragment = orderReviewFragment;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.orderRepository.changeOrderStatus(WTROrderedItemsStore.getInstance(this.fragment.getActivity()).getGroupOrderCode(), this.fragment.pendingRemovalKeys.get(0));
    }
}
