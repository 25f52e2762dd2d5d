/*
 * doOnError hook for removeRestaurantFromCollection; call takes the error and performs no action.
 */
package com.alvero.service.retrofit.restaurantsapi;

final class RemoveRestaurantAction implements rx.functions.Action1 {

    private final CollectionsClient client;

    RemoveRestaurantAction(final CollectionsClient client) {
        this.client = client;
    }

    @Override
    public final void call(final Object response) {}
}
