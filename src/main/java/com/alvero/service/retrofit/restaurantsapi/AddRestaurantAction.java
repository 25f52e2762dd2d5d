/*
 * Error hook that CollectionsClient.addRestaurantToCollection passes to doOnError; call receives
 * the error and does nothing with it.
 */
package com.alvero.service.retrofit.restaurantsapi;

final class AddRestaurantAction implements rx.functions.Action1 {

    private final CollectionsClient client;

    AddRestaurantAction(final CollectionsClient client) {
        this.client = client;
    }

    @Override
    public final void call(final Object response) {}
}
