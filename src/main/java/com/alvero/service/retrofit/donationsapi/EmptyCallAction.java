/*
 * Error hook attached in fetchCampaigns; its body takes no action, so errors pass on unchanged.
 */
package com.alvero.service.retrofit.donationsapi;

import rx.functions.Action1;

final class EmptyCallAction implements Action1 {
    private final DonationsService service;

    EmptyCallAction(DonationsService service) {
        this.service = service;
    }

    @Override
    public final void call(Object o) {
    }
}
