/*
 * RxJava Action1 holding a UsersService; its call takes any emitted object and returns with no
 * effect.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class CreateAddressAction implements Action1 {

    private final UsersService usersService;

    CreateAddressAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
