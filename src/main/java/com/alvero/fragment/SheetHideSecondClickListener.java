package com.alvero.fragment;

import android.view.View;

/**
 * Identical to SheetHideClickListener: passes 4 to the bottom sheet behavior on every click.
 */
final class SheetHideSecondClickListener implements View.OnClickListener {
    private final CollectionEditFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.bottomSheetBehavior.setState(4);
    }

    SheetHideSecondClickListener(CollectionEditFragment collectionEditFragment) {
        this.fragment = collectionEditFragment;
    }
}
