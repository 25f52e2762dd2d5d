/*
 * Error callback that casts its argument to Throwable, posts it inside a DisplayErrorEvent on the
 * default EventBus, and then calls logout2 on the stored SessionManager.
 */
package com.alvero.service.retrofit.usersapi;

import com.alvero.model.DisplayErrorEvent;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

final class ErrorDisplayAction implements Action1 {

    private final SessionManager owner;

    @Override
    public final void call(Object obj) {
        SessionManager sessionManager = this.owner;
        // A non-Throwable argument fails this cast, so nothing is posted and no logout happens.
        Throwable throwable = (Throwable) obj;
        EventBus.getDefault().post(new DisplayErrorEvent(throwable));
        sessionManager.logout2();
    }

    ErrorDisplayAction(SessionManager sessionManager) {
        this.owner = sessionManager;
    }
}
