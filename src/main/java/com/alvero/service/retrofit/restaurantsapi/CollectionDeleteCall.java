package com.alvero.service.retrofit.restaurantsapi;

/**
 * Ignores its argument; the bearer token is read when a runs, so credential must be set by then.
 */
public final class CollectionDeleteCall implements rx.b.e {

    final RestaurantsService service;
    final String collectionId;
    public CollectionDeleteCall(RestaurantsService service, String collectionId) {
        this.service = service;
        this.collectionId = collectionId;
    }
    @Override
    public final Object a(final Object response) {
        return service.collectionsClient.removeCoverPhotoFromCollection(service.bearerToken(), collectionId);
    }
}
