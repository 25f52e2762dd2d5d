/*
 * An Action1 with an empty call: whatever it is given is ignored, and nothing in the stream
 * changes.
 */
package com.alvero.service.retrofit.usersapi;

import rx.functions.Action1;

final class DiscardGetBraintreeTokenErrorAction implements Action1 {

    private final UsersService usersService;

    DiscardGetBraintreeTokenErrorAction(UsersService usersService) {
        this.usersService = usersService;
    }

    @Override
    public final void call(Object o) {
    }
}
