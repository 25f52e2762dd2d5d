/*
 * Handles a click on the edit fragment's camera option by pointing the fragment's imageUri at a
 * file in the external cache, exposed through a FileProvider, and offering every activity that
 * answers IMAGE_CAPTURE in one chooser. Each candidate gets its own explicit copy of the capture
 * intent, carrying that uri as its output extra when one exists. The chooser is started from the
 * fragment with request code 100, so the result comes back to that fragment.
 */
package com.alvero.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds a chooser over every camera app, each as an explicit intent, and starts it with request
 * code 100. With no camera app it does nothing.
 */
final class CameraChooserClickListener implements View.OnClickListener {
    /**
     * Fragment that supplies the activity and package manager, stores the imageUri and starts the
     * chooser.
     */
    private final CollectionEditFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CollectionEditFragment collectionEditFragment = this.fragment;
        ArrayList arrayList = new ArrayList();
        PackageManager packageManager = collectionEditFragment.getActivity().getPackageManager();
        File externalCacheDir = collectionEditFragment.getActivity().getExternalCacheDir();
        // With no external cache dir the uri is null and the output extra below is skipped. The
        // file name is fixed, so every capture targets the same cache file. The authority is the
        // app package name followed by ".utility.CameraFileProvider".
        collectionEditFragment.imageUri = externalCacheDir != null ? FileProvider.getUriForFile(collectionEditFragment.getActivity(), collectionEditFragment.getActivity().getApplication().getPackageName() + ".utility.CameraFileProvider", new File(externalCacheDir.getPath(), "pickImageResult.jpeg")) : null;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
            Intent intent2 = new Intent(intent);
            // Component and package are both set, so each copy starts exactly the activity the
            // query found for it.
            intent2.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            intent2.setPackage(resolveInfo.activityInfo.packageName);
            if (collectionEditFragment.imageUri != null) {
                intent2.putExtra("output", collectionEditFragment.imageUri);
            }
            arrayList.add(intent2);
        }
        if (arrayList.isEmpty()) {
            return;
        }
        // By default the last resolved entry becomes the chooser's main intent. The loop below
        // replaces it with the first DocumentsActivity entry, if there is one.
        Intent intent3 = (Intent) arrayList.get(arrayList.size() - 1);
        Iterator it = arrayList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Intent intent4 = (Intent) it.next();
            if (intent4.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                intent3 = intent4;
                break;
            }
        }
        // The main intent is taken out so it does not also appear among the initial intents. With
        // three camera apps and no DocumentsActivity, the third becomes the main target and the
        // first two go to EXTRA_INITIAL_INTENTS.
        arrayList.remove(intent3);
        Intent createChooser = Intent.createChooser(intent3, "Select source");
        createChooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) arrayList.toArray(new Parcelable[arrayList.size()]));
        createChooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 100 tells the camera result apart from the gallery chooser's 101.
        collectionEditFragment.startActivityForResult(createChooser, 100);
    }

    CameraChooserClickListener(CollectionEditFragment collectionEditFragment) {
        this.fragment = collectionEditFragment;
    }
}
