/*
 * Error hook that createCollection passes to doOnError; call receives the error and leaves it
 * untouched.
 */
package com.alvero.service.retrofit.restaurantsapi;

final class CreateCollectionAction implements rx.functions.Action1 {

    private final CollectionsClient client;

    CreateCollectionAction(final CollectionsClient client) {
        this.client = client;
    }

    @Override
    public final void call(final Object response) {}
}
