/*
 * An Action1 that does nothing: call ignores the object it gets, so events flow on as before.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class DiscardUpdateAddressErrorAction implements Action1 {

    private final UsersService usersService;

    DiscardUpdateAddressErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
