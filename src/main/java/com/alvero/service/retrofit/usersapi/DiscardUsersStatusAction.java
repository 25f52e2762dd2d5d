package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * call does nothing with the value it receives.
 */
final class DiscardUsersStatusAction implements b_2 {

    private final UsersService usersService;

    DiscardUsersStatusAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
