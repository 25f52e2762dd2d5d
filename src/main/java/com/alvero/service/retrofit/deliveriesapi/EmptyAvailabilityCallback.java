/*
 * Error action that ignores its argument; DeliveriesApiClient attaches it with doOnError, so
 * errors pass on unchanged.
 */
package com.alvero.service.retrofit.deliveriesapi;

import rx.functions.Action1;

/**
 * Yes it's the same as {@link EmptyAreasCallback}.
 */
final class EmptyAvailabilityCallback implements Action1 {
    private final DeliveriesApiClient client;

    EmptyAvailabilityCallback(DeliveriesApiClient client) {
        this.client = client;
    }

    @Override
    public final void call(Object result) {}
}
