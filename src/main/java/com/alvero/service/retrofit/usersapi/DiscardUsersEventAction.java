package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

/**
 * Public, unlike most siblings. call ignores its value entirely.
 */
public final class DiscardUsersEventAction implements Action1 {

    private final UsersService usersService;

    public DiscardUsersEventAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {

    }
}
