/*
 * Error hook for the create-token call in NotificationsService; its body takes no action, so the
 * error flows on unchanged.
 */
package com.alvero.service.retrofit.notificationsapi;

import rx.functions.Action1;

final class CreateTokenCallAction implements Action1 {
    private final NotificationsService service;

    CreateTokenCallAction(NotificationsService service) {
        this.service = service;
    }

    @Override
    public final void call(Object o) {
    }
}
