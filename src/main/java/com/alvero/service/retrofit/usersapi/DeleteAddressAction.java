/*
 * Error callback that UsersService.deleteAddress attaches with doOnError; call receives the error
 * and returns without acting on it.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class DeleteAddressAction implements Action1 {
    private final UsersService usersService;

    @Override
    public final void call(Object o) {
    }

    DeleteAddressAction(UsersService usersService) {
        this.usersService = usersService;
    }
}
