package com.alvero.service.retrofit.usersapi;

import rx.b.b_2;

/**
 * Attached to deleteCard in UsersService. call does nothing with its argument.
 */
final class DeleteCardAction implements b_2 {
    private final UsersService usersService;

    @Override
    public final void call(Object o) {
    }

    DeleteCardAction(UsersService usersService) {
        this.usersService = usersService;
    }
}
