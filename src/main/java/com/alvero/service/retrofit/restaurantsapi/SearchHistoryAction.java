/*
 * doOnError hook for getSearchHistory; call receives the error and does nothing with it.
 */
package com.alvero.service.retrofit.restaurantsapi;

final class SearchHistoryAction implements rx.functions.Action1 {

    private final SearchClient client;

    SearchHistoryAction(final SearchClient client) {
        this.client = client;
    }

    @Override
    public final void call(final Object response) {
    }
}
