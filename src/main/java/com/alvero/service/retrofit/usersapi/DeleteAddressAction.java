package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * Attached to deleteAddress in UsersService. call does nothing with its argument.
 */
final class DeleteAddressAction implements b_2 {
    private final UsersService usersService;

    @Override
    public final void call(Object o) {
    }

    DeleteAddressAction(UsersService usersService) {
        this.usersService = usersService;
    }
}
