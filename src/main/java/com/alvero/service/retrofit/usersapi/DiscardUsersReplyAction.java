package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * Ignores whatever is passed to call, so nothing changes.
 */
final class DiscardUsersReplyAction implements b_2 {

    private final UsersService usersService;

    DiscardUsersReplyAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
