/*
 * getCollection's doOnError hook; its call method takes the error and does nothing with it.
 */
package com.alvero.service.retrofit.restaurantsapi;

final class GetCollectionAction implements rx.functions.Action1 {

    private final CollectionsClient client;

    GetCollectionAction(final CollectionsClient client) {
        this.client = client;
    }

    @Override
    public final void call(final Object response) {
    }
}
