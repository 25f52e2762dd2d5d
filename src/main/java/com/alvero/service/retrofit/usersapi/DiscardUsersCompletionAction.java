package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

/**
 * Passed in createUser. Its call ignores the value and does nothing.
 */
final class DiscardUsersCompletionAction implements Action1 {

    private final UsersService usersService;

    DiscardUsersCompletionAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
