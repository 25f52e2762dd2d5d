package com.alvero.fragment;

import android.view.View;

import com.alvero.utility.CustomBottomSheetBehavior;

/**
 * Passes STATE_COLLAPSED to the bottom sheet behavior, like the other two sheet listeners.
 */
final class SheetHideClickListener implements View.OnClickListener {
    private final CollectionEditFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.bottomSheetBehavior.setState(CustomBottomSheetBehavior.STATE_COLLAPSED);
    }

    SheetHideClickListener(CollectionEditFragment collectionEditFragment) {
        this.fragment = collectionEditFragment;
    }
}
