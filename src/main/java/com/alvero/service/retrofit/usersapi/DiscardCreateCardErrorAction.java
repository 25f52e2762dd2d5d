/*
 * An Action1 whose call takes any object and does nothing, so the stream it observes is left
 * unchanged.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class DiscardCreateCardErrorAction implements Action1 {

    private final UsersService usersService;

    DiscardCreateCardErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
