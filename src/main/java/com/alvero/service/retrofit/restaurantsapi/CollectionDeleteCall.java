package com.alvero.service.retrofit.restaurantsapi;

/**
 * Ignores its argument; the bearer token is read when call runs, after the token has been saved.
 */
public final class CollectionDeleteCall implements rx.functions.Func1 {

    final RestaurantsService service;
    final String collectionId;
    public CollectionDeleteCall(RestaurantsService service, String collectionId) {
        this.service = service;
        this.collectionId = collectionId;
    }
    @Override
    public final Object call(final Object response) {
        return service.collectionsClient.removeCoverPhotoFromCollection(service.bearerToken(), collectionId);
    }
}
