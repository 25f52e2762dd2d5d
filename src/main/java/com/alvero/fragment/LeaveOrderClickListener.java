/*
 * Button handler that hides its dialog, pulses the button, shows the fragment's loading view and
 * fetches the group order for the stored user key through OrdersService. The request runs on a new
 * thread and reports on the main thread. The anonymous subscriber logs, hides the loading view,
 * and shows an error through ErrorToaster on failure.
 */
package com.alvero.fragment;

import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;

import com.alvero.model.WTROrderedItemsStore;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.utility.ErrorToaster;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class LeaveOrderClickListener implements View.OnClickListener {
    final /* synthetic */ Button button;
    final /* synthetic */ AlertDialog dialog;
    final /* synthetic */ OrderReviewFragment fragment;
    final /* synthetic */ String userKey;

    LeaveOrderClickListener(OrderReviewFragment orderReviewFragment, AlertDialog alertDialog, Button button, String userKey) {
        this.fragment = orderReviewFragment;
        this.dialog = alertDialog;
        this.button = button;
        this.userKey = userKey;
    }

    public final void onClick(View view) {
        // hide() rather than dismiss() keeps the dialog object reusable.
        this.dialog.hide();
        this.button.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        // The group order code comes from the shared ordered-items store, while the user key is
        // the one fixed at construction.
        WTROrderedItemsStore instance = WTROrderedItemsStore.getInstance(this.fragment.getActivity());
        this.fragment.mLoadingView.setVisibility(View.VISIBLE);
        // observeOn(mainThread) is required because the callbacks change mLoadingView and show UI,
        // which must happen on the main thread.
        OrdersService.getInstance(this.fragment.getContext()).fetchOrder(instance.getGroupOrderCode(), this.userKey).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            public final void onCompleted() {
                // Only logs. All UI work happens in onError and onNext.
                Log.e("Leave Order", "on Complete");
            }

            // While the fragment has its view, both error and result clear the loading view, so a
            // finished request never leaves it showing.
            public final void onError(Throwable e) {
                Log.e("Leave Order", "Failed to get order");
                // A response can arrive after the fragment has been removed or has lost its view.
                // In that case the callback returns before touching mLoadingView or getActivity.
                if (!LeaveOrderClickListener.this.fragment.isAdded() || LeaveOrderClickListener.this.fragment.getView() == null) {
                    return;
                }
                LeaveOrderClickListener.this.fragment.mLoadingView.setVisibility(View.GONE);
                ErrorToaster.getInstance().showError(LeaveOrderClickListener.this.fragment.getActivity(), e);
            }

            public final void onNext(Object result) {
                // Same guard as in onError. When the fragment is detached, the loading view it
                // made visible is left as is.
                if (!LeaveOrderClickListener.this.fragment.isAdded() || LeaveOrderClickListener.this.fragment.getView() == null) {
                    return;
                }
                LeaveOrderClickListener.this.fragment.mLoadingView.setVisibility(View.GONE);
            }
        });
    }
}
