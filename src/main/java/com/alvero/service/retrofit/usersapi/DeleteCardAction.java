/*
 * Error callback that UsersService.deleteCard attaches with doOnError; call receives the error and
 * returns without acting on it.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class DeleteCardAction implements Action1 {
    private final UsersService usersService;

    @Override
    public final void call(Object o) {
    }

    DeleteCardAction(UsersService usersService) {
        this.usersService = usersService;
    }
}
