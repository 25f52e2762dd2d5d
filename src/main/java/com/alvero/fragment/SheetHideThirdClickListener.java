package com.alvero.fragment;

import android.view.View;

/**
 * Third identical listener; all three pass 4, so changing that state means changing all three.
 */
final class SheetHideThirdClickListener implements View.OnClickListener {
    private final CollectionEditFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.bottomSheetBehavior.setState(4);
    }

    SheetHideThirdClickListener(CollectionEditFragment collectionEditFragment) {
        this.fragment = collectionEditFragment;
    }
}
