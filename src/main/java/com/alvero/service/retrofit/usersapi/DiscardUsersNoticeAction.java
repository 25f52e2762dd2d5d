package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * Nothing happens when call runs, whatever the value.
 */
final class DiscardUsersNoticeAction implements b_2 {

    private final UsersService usersService;

    DiscardUsersNoticeAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
