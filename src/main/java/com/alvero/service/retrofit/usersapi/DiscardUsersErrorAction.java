package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * Accepts any value in call and leaves all state unchanged.
 */
final class DiscardUsersErrorAction implements b_2 {

    private final UsersService usersService;

    DiscardUsersErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
