/*
 * On click, if either CAMERA or WRITE_EXTERNAL_STORAGE is not granted (0 means
 * PERMISSION_GRANTED), both are requested with request code 0. Otherwise the image options dialog
 * opens at once.
 */
package com.alvero.fragment;

import android.support.v4.content.ContextCompat;
import android.view.View;

final class PhotoPermissionClickListener implements View.OnClickListener {
    private final CollectionEditFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CollectionEditFragment collectionEditFragment = this.fragment;
        if (ContextCompat.checkSelfPermission(collectionEditFragment.getActivity(), "android.permission.CAMERA") != 0 || ContextCompat.checkSelfPermission(collectionEditFragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // Both permissions are requested even when only one is missing.
            collectionEditFragment.requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        } else {
            collectionEditFragment.showImageOptionsDialog();
        }
    }

    PhotoPermissionClickListener(CollectionEditFragment collectionEditFragment) {
        this.fragment = collectionEditFragment;
    }
}
