/*
 * Error callback that MonolithService.getVersion attaches with doOnError: it casts the argument to
 * Throwable, writes its string form and messages at verbose level under MonolithService.LOG_TAG,
 * and prints the stack trace. It only logs, and doOnError still passes the error on down the
 * stream.
 */
package com.alvero.service.retrofit.usersapi;

import android.util.Log;

import rx.functions.Action1;

final class MonolithErrorLogAction implements Action1 {
    private final MonolithService monolith;

    @Override
    public final void call(Object o) {
        Throwable throwable = (Throwable) o;
        Log.v(MonolithService.LOG_TAG, "There was an error");
        Log.v(MonolithService.LOG_TAG, throwable.toString());
        Log.v(MonolithService.LOG_TAG, throwable.getMessage());
        Log.v(MonolithService.LOG_TAG, throwable.getLocalizedMessage());
        throwable.printStackTrace();
    }

    MonolithErrorLogAction(MonolithService monolithService) {
        this.monolith = monolithService;
    }
}
