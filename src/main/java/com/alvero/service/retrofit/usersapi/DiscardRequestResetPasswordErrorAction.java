/*
 * Public no-op Action1 that can be built from outside the package. Its call ignores the given
 * object and returns at once.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

public final class DiscardRequestResetPasswordErrorAction implements Action1 {

    private final UsersService usersService;

    public DiscardRequestResetPasswordErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {

    }
}
