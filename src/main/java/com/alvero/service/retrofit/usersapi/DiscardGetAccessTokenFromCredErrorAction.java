/*
 * No-op Action1: call receives an object, ignores it and returns, so the observed values pass
 * through unchanged.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class DiscardGetAccessTokenFromCredErrorAction implements Action1 {

    private final UsersService usersService;

    DiscardGetAccessTokenFromCredErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
