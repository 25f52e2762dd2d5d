package com.alvero.service.retrofit.usersapi;

import android.util.Log;

import rx.b.b_2;

/**
 * Attached to getVersion. The argument must be a Throwable, or the cast fails with
 * ClassCastException before anything is logged.
 */
final class MonolithErrorLogAction implements b_2 {
    private final MonolithService monolith;

    @Override
    public final void call(Object o) {
        Throwable throwable = (Throwable) o;
        Log.v(MonolithService.LOG_TAG, "There was an error");
        Log.v(MonolithService.LOG_TAG, throwable.toString());
        Log.v(MonolithService.LOG_TAG, throwable.getMessage());
        Log.v(MonolithService.LOG_TAG, throwable.getLocalizedMessage());
        com.google.a.a.a.a.a.a_2.a(throwable);
    }

    MonolithErrorLogAction(MonolithService monolithService) {
        this.monolith = monolithService;
    }
}
