package com.alvero.fragment;

import android.view.View;

import com.alvero.utility.CustomBottomSheetBehavior;

/**
 * Identical to SheetHideClickListener: passes STATE_COLLAPSED to the bottom sheet behavior on every click.
 */
final class SheetHideSecondClickListener implements View.OnClickListener {
    private final CollectionEditFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.bottomSheetBehavior.setState(CustomBottomSheetBehavior.STATE_COLLAPSED);
    }

    SheetHideSecondClickListener(CollectionEditFragment collectionEditFragment) {
        this.fragment = collectionEditFragment;
    }
}
