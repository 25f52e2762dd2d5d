package com.alvero.fragment;

import android.view.View;

import com.alvero.utility.CustomBottomSheetBehavior;

/**
 * Third identical listener; all three pass STATE_COLLAPSED, so changing that state means changing
 * all three.
 */
final class SheetHideThirdClickListener implements View.OnClickListener {
    private final CollectionEditFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.bottomSheetBehavior.setState(CustomBottomSheetBehavior.STATE_COLLAPSED);
    }

    SheetHideThirdClickListener(CollectionEditFragment collectionEditFragment) {
        this.fragment = collectionEditFragment;
    }
}
