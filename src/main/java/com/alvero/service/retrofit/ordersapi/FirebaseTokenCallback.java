/*
 * Error action that FirebaseTokenService.fetchFirebaseToken attaches with doOnError, so call
 * receives any Throwable the raw request emits.
 */
package com.alvero.service.retrofit.ordersapi;

final class FirebaseTokenCallback implements rx.functions.Action1 {
    private final FirebaseTokenService service;

    FirebaseTokenCallback(FirebaseTokenService service) {
        this.service = service;
    }

    @Override
    public final void call(Object aLong) {}
}
