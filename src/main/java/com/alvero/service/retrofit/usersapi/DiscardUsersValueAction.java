package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

/**
 * call takes any value and returns without side effects.
 */
final class DiscardUsersValueAction implements Action1 {

    private final UsersService usersService;

    DiscardUsersValueAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
