package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * Attached to deletePhone in UsersService. call does nothing with its argument.
 */
final class DeletePhoneAction implements b_2 {
    private final UsersService usersService;

    @Override
    public final void call(Object o) {
    }

    DeletePhoneAction(UsersService usersService) {
        this.usersService = usersService;
    }
}
