package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * call ignores its argument and has no effect.
 */
final class DiscardUsersSuccessAction implements b_2 {

    private final UsersService usersService;

    DiscardUsersSuccessAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
