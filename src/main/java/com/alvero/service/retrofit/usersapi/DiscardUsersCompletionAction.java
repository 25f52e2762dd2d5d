package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * Passed in createUser. Its call ignores the value and does nothing.
 */
final class DiscardUsersCompletionAction implements b_2 {

    private final UsersService usersService;

    DiscardUsersCompletionAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
