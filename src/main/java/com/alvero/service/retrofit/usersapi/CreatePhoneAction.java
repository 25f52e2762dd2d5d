package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * Attached to createPhone in UsersService. call does nothing with its argument.
 */
final class CreatePhoneAction implements b_2 {
    private final UsersService usersService;

    @Override
    public final void call(Object o) {
    }

    CreatePhoneAction(UsersService usersService) {
        this.usersService = usersService;
    }
}
