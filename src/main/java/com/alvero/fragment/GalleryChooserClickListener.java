/*
 * On click, gathers image-picking intents from CollectionEditFragment.getImageIntents and starts a
 * chooser over them with request code 101. The PICK action is tried only when GET_CONTENT yields
 * no intents.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class GalleryChooserClickListener implements View.OnClickListener {
    private final CollectionEditFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CollectionEditFragment collectionEditFragment = this.fragment;
        ArrayList arrayList = new ArrayList();
        PackageManager packageManager = collectionEditFragment.getActivity().getPackageManager();
        List imageIntents = CollectionEditFragment.getImageIntents(packageManager, "android.intent.action.GET_CONTENT");
        if (imageIntents.size() == 0) {
            imageIntents = CollectionEditFragment.getImageIntents(packageManager, "android.intent.action.PICK");
        }
        arrayList.addAll(imageIntents);
        // The last intent becomes the chooser's main target and is removed, so the rest become
        // initial intents. Example: with two intents, the second is the target and the first is
        // the one extra. With none, a blank Intent is the target and the extras are empty.
        Intent intent = arrayList.isEmpty() ? new Intent() : (Intent) arrayList.get(arrayList.size() - 1);
        if (!arrayList.isEmpty()) {
            arrayList.remove(arrayList.size() - 1);
        }
        Intent createChooser = Intent.createChooser(intent, "Select source");
        createChooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) arrayList.toArray(new Parcelable[arrayList.size()]));
        collectionEditFragment.startActivityForResult(createChooser, 101);
    }

    GalleryChooserClickListener(CollectionEditFragment collectionEditFragment) {
        this.fragment = collectionEditFragment;
    }
}
