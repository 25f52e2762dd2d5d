package com.alvero.fragment;

import android.view.View;

/**
 * Passes state 4 to the bottom sheet behavior, like the other two sheet listeners.
 */
final class SheetHideClickListener implements View.OnClickListener {
    private final CollectionEditFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.bottomSheetBehavior.setState(4);
    }

    SheetHideClickListener(CollectionEditFragment collectionEditFragment) {
        this.fragment = collectionEditFragment;
    }
}
