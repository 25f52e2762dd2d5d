package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * Public, unlike most siblings. call ignores its value entirely.
 */
public final class DiscardUsersEventAction implements b_2 {

    private final UsersService usersService;

    public DiscardUsersEventAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {

    }
}
