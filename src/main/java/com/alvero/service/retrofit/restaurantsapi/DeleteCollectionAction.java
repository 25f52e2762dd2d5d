/*
 * deleteCollection's doOnError hook; call accepts the error and performs no action with it.
 */
package com.alvero.service.retrofit.restaurantsapi;

final class DeleteCollectionAction implements rx.functions.Action1 {

    private final CollectionsClient client;

    DeleteCollectionAction(final CollectionsClient client) {
        this.client = client;
    }

    @Override
    public final void call(final Object response) {}
}
