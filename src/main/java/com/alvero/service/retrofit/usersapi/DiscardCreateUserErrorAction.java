/*
 * A no-op Action1. UsersApiClient.createUser passes it to doOnError, so errors reach subscribers
 * unaltered.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class DiscardCreateUserErrorAction implements Action1 {

    private final UsersService usersService;

    DiscardCreateUserErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
