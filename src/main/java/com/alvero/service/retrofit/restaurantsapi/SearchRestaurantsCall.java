package com.alvero.service.retrofit.restaurantsapi;

/**
 * Deferred suggestions request. The argument passed to call is ignored, and the bearer token is read
 * only when call runs.
 */
public final class SearchRestaurantsCall implements rx.functions.Func1 {

    final RestaurantsService service;
    final float lat;
    final float lon;
    final int radius;
    final java.lang.String keyword;
    public SearchRestaurantsCall(RestaurantsService service, float lat, float lon, int radius, java.lang.String keyword) {
        this.service = service;
        this.lat = lat;
        this.lon= lon;
        this.radius = radius;
        this.keyword = keyword;
    }
    @Override
    public final Object call(final Object response) {
        return service.searchClient.getSuggestions(service.bearerToken(), lat, lon, radius, keyword);
    }
}
