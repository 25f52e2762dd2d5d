/*
 * An Action1 that accepts any value in call and does no work, so attaching it changes nothing.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class DiscardDeleteIdentityErrorAction implements Action1 {

    private final UsersService usersService;

    DiscardDeleteIdentityErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
