/*
 * An Action1 whose empty call lets any received object pass without effect.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class DiscardUpdatePhoneErrorAction implements Action1 {

    private final UsersService usersService;

    DiscardUpdatePhoneErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
