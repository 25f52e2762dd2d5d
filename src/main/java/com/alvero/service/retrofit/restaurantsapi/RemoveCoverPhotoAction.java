/*
 * doOnError hook for removeCoverPhotoFromCollection; call receives the error and does nothing with
 * it.
 */
package com.alvero.service.retrofit.restaurantsapi;

final class RemoveCoverPhotoAction implements rx.functions.Action1 {

    private final CollectionsClient client;

    RemoveCoverPhotoAction(final CollectionsClient client) {
        this.client = client;
    }

    @Override
    public final void call(final Object response) {}
}
