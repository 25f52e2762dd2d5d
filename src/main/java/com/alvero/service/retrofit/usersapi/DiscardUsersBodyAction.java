package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

/**
 * call accepts any value, including null, and does nothing.
 */
final class DiscardUsersBodyAction implements Action1 {

    private final UsersService usersService;

    DiscardUsersBodyAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
