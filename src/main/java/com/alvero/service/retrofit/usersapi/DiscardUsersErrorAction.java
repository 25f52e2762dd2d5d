package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

/**
 * Accepts any value in call and leaves all state unchanged.
 */
final class DiscardUsersErrorAction implements Action1 {

    private final UsersService usersService;

    DiscardUsersErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
