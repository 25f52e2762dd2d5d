package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * call takes any value and does nothing with it.
 */
final class DiscardUsersAckAction implements b_2 {

    private final UsersService usersService;

    DiscardUsersAckAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
