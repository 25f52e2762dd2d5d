/*
 * Opens the delete confirmation bottom sheet, showing its shadow and dimming cover first so they
 * are visible as the sheet slides in. The fragment's sheet callback hides them again when the
 * sheet closes.
 */
package com.alvero.fragment;

import android.view.View;

import com.alvero.utility.CustomBottomSheetBehavior;

final class OpenSheetClickListener implements View.OnClickListener {
    private final CollectionEditFragment fragment;

    OpenSheetClickListener(CollectionEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.bottomSheetShadow.setVisibility(View.VISIBLE);
        this.fragment.bottomSheetCover.setVisibility(View.VISIBLE);
        fragment.bottomSheetBehavior.setState(CustomBottomSheetBehavior.STATE_EXPANDED);
    }
}
