package com.alvero.service.retrofit.usersapi;

import com.alvero.model.DisplayErrorEvent;

import org.greenrobot.eventbus.c_2;

import rx.b.b_2;

/**
 * Expects a Throwable. It is wrapped in a DisplayErrorEvent, and then the session is logged out
 * through logout2.
 */
final class ErrorDisplayAction implements b_2 {

    private final SessionManager owner;

    @Override
    public final void call(Object obj) {
        SessionManager sessionManager = this.owner;
        Throwable throwable = (Throwable) obj;
        c_2.a().c(new DisplayErrorEvent(throwable));
        sessionManager.logout2();
    }

    ErrorDisplayAction(SessionManager sessionManager) {
        this.owner = sessionManager;
    }
}
