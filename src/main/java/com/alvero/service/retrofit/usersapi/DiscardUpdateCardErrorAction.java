/*
 * Wraps the UsersService passed in at construction as an rx Action1, a callback object that can be
 * handed to a subscription.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

/**
 * call returns immediately and ignores its argument.
 */
final class DiscardUpdateCardErrorAction implements Action1 {

    private final UsersService usersService;

    DiscardUpdateCardErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
