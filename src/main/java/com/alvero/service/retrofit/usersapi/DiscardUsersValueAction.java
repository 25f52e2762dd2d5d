package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * call takes any value and returns without side effects.
 */
final class DiscardUsersValueAction implements b_2 {

    private final UsersService usersService;

    DiscardUsersValueAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
