/*
 * An Action1 whose call drops its argument without side effects, so the stream it is attached to
 * is unaffected.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class DiscardResetUserPasswordErrorAction implements Action1 {

    private final UsersService usersService;

    DiscardResetUserPasswordErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
