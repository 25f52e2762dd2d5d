package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * Any value given to call is ignored entirely.
 */
final class DiscardUsersFailureAction implements b_2 {

    private final UsersService usersService;

    DiscardUsersFailureAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
