/*
 * No-op Action1: the call body is empty, so the given object is ignored.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class DiscardUpdateUserErrorAction implements Action1 {

    private final UsersService usersService;

    DiscardUpdateUserErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
