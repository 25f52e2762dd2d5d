/*
 * doOnError hook for getSearchResults; call takes the error and performs no action.
 */
package com.alvero.service.retrofit.restaurantsapi;

final class SearchResultsAction implements rx.functions.Action1 {

    private final SearchClient client;

    SearchResultsAction(final SearchClient client) {
        this.client = client;
    }

    @Override
    public final void call(final Object response) {}
}
