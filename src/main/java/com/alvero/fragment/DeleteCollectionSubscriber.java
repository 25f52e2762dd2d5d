/*
 * Receives the result of a collection delete request for CollectionEditFragment. On success it
 * drops the deleted collection from the cached list of the user's collections and reopens the list
 * screen with the profile on top. On failure it shows the error, and in both cases the fragment's
 * loading overlay is hidden.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.alvero.activity.ProfileActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.model.CollectionsHelper;
import com.alvero.model.collectionmodels.CollectionInfo;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;
import rx.Subscriber;

final class DeleteCollectionSubscriber extends Subscriber {
    final CollectionEditFragment fragment;

    DeleteCollectionSubscriber(CollectionEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted() {
        Log.e("Leave Order", "on Complete");
    }

    @Override
    public void onError(Throwable e) {
        Log.e("Leave Order", "Failed to get order");
        if (fragment.isAdded()) {
            ErrorToaster.getInstance().showError(fragment.getActivity(), e);
        }
        fragment.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onNext(Object o) {
        // The deleted collection is found by the id in the response body, so the body must be a
        // CollectionInfo.
        Response response = (Response) o;
        Log.e("Leave Order", "in OnNext");
        CollectionsHelper.getInstance()
                .getMyCollections()
                .remove(
                        CollectionsHelper.getInstance().getCollectionFromId(
                                ((CollectionInfo) response.body()).getId()));
        fragment.loadingView.setVisibility(View.GONE);

        Intent listActivityIntent = new Intent(fragment.getActivity(), RestaurantListActivity.class);
        // CLEAR_TOP drops activities above an existing list screen. The profile screen is started
        // on top of it, so back leads to the list.
        listActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        fragment.getActivity().startActivities(new Intent[]{listActivityIntent,
                new Intent(fragment.getActivity(), ProfileActivity.class)
        });
    }
}
