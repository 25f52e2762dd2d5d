/*
 * doOnError hook for getSuggestions; call accepts the error and performs no action.
 */
package com.alvero.service.retrofit.restaurantsapi;

final class SuggestionsAction implements rx.functions.Action1 {

    private final SearchClient client;

    SuggestionsAction(final SearchClient client) {
        this.client = client;
    }

    @Override
    public final void call(final Object response) {
    }
}
