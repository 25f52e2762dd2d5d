/*
 * Stateless click listener: every click calls CollectionEditFragment.doNothing, so the single
 * INSTANCE can serve any number of views.
 */
package com.alvero.fragment;

import android.view.View;

final class StaticActionClickListener implements View.OnClickListener {
    static final View.OnClickListener INSTANCE = new StaticActionClickListener();

    private StaticActionClickListener() {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CollectionEditFragment.doNothing();
    }
}
