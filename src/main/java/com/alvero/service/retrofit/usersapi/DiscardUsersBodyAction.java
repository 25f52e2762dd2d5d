package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * call accepts any value, including null, and does nothing.
 */
final class DiscardUsersBodyAction implements b_2 {

    private final UsersService usersService;

    DiscardUsersBodyAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
