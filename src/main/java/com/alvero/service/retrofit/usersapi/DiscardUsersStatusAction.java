package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

/**
 * call does nothing with the value it receives.
 */
final class DiscardUsersStatusAction implements Action1 {

    private final UsersService usersService;

    DiscardUsersStatusAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
