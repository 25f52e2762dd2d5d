/*
 * Empty Action1: its call ignores the object passed in and has no side effects on any stream.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class DiscardGetUserCollectionsErrorAction implements Action1 {

    private final UsersService usersService;

    DiscardGetUserCollectionsErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
