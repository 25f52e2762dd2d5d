/*
 * An Action1 that does nothing with its argument, so hooking it into a stream leaves the events as
 * they were.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class DiscardLoginUserRefreshErrorAction implements Action1 {

    private final UsersService usersService;

    DiscardLoginUserRefreshErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
