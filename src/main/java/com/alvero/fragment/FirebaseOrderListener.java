/*
 * Relays order-status changes from a Firebase Realtime Database listener to OrderStatusFragment.
 * On cancellation it reports the error, signs out of Firebase and asks the fragment to listen
 * again.
 */
package com.alvero.fragment;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.alvero.model.WTRFirebaseManager;
import com.alvero.utility.HttpResponseException;

final class FirebaseOrderListener implements ValueEventListener {
    final OrderStatusFragment fragment;

    FirebaseOrderListener(OrderStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        fragment.onOrderStatusChanged(dataSnapshot);
    }

    @Override
    public final void onCancelled(DatabaseError databaseError) {
        Log.e("OrderStatusFragment", databaseError.getMessage());
        Crashlytics.logException(new HttpResponseException(databaseError.getMessage() + " Token:" + WTRFirebaseManager.getSharedManager(fragment.getActivity()).getCustomToken()));
        // A null or empty order id is logged as its own exception, so an invalid id can be told
        // apart from other cancellations.
        if (fragment.recentOrder.getOrderId() == null || fragment.recentOrder.getOrderId().equals("")) {
            Crashlytics.logException(new HttpResponseException("Order Id is invalid for order status"));
        }
        // Signing out comes before listenForOrderStatus, so the new listener is registered after
        // the current session is dropped.
        WTRFirebaseManager.getSharedManager(fragment.getActivity()).signOut();
        fragment.listenForOrderStatus();
    }
}
