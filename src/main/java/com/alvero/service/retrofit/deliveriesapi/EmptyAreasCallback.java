package com.alvero.service.retrofit.deliveriesapi;

import rx.functions.Action1;

/**
 * No-op callback run on the delivery areas results.
 */
final class EmptyAreasCallback implements Action1 {
    private final DeliveriesApiClient client;

    EmptyAreasCallback(DeliveriesApiClient client) {
        this.client = client;
    }

    /**
     * Ignores every result, including those that wrap an error.
     */
    @Override
    public final void call(Object result) {}
}
