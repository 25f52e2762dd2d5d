/*
 * An Action1 that accepts a result in call and does nothing with it.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class DiscardUsersResultAction implements Action1 {

    private final UsersService usersService;

    DiscardUsersResultAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
