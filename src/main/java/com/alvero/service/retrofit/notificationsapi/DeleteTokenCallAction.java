/*
 * Error hook for the delete-token call in NotificationsService; its body takes no action, so the
 * error flows on unchanged.
 */
package com.alvero.service.retrofit.notificationsapi;

import rx.functions.Action1;

final class DeleteTokenCallAction implements Action1 {
    private final NotificationsService service;


    @Override
    public final void call(Object obj) {
    }

    DeleteTokenCallAction(NotificationsService service) {
        this.service = service;
    }
}
