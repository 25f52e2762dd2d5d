package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * call discards its argument and changes no state.
 */
final class DiscardUsersOutcomeAction implements b_2 {

    private final UsersService usersService;

    DiscardUsersOutcomeAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
