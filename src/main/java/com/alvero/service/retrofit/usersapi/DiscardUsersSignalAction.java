package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * call returns immediately and ignores its argument.
 */
final class DiscardUsersSignalAction implements b_2 {

    private final UsersService usersService;

    DiscardUsersSignalAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
