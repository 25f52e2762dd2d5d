package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * The value passed to call is dropped without use.
 */
final class DiscardUsersPayloadAction implements b_2 {

    private final UsersService usersService;

    DiscardUsersPayloadAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
