/*
 * Forwards a tap on a collection row's extra button to the adapter's extraListener, passing the
 * collection captured at bind time and giving keyboard-tap haptic feedback first.
 */
package com.alvero.adapter;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.alvero.model.collectionmodels.Collection;

final class CollectionExtraClickListener implements View.OnClickListener {
    final CollectionAdapter adapter;
    final Collection collection;

    CollectionExtraClickListener(CollectionAdapter collectionAdapter, Collection collection) {
        this.adapter = collectionAdapter;
        this.collection = collection;
    }

    @Override
    public final void onClick(View v) {
        // The listener is read at tap time, so one set after binding still gets taps; with none
        // set there is no haptic feedback either.
        if (adapter.extraListener != null) {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            adapter.extraListener.onCollectionExtraClick(collection);
        }
    }
}
