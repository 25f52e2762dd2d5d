package com.alvero.service.retrofit.donationsapi;

import rx.functions.Func1;

/**
 * Fetches campaigns for a fixed radius and position, ignoring its input.
 */
public final class DonationsManager$1 implements Func1 {

    final DonationsManager manager;
    final Integer radius;
    final Double lon;
    final Double lat;

    public DonationsManager$1(DonationsManager manager, Integer radius, Double lon, Double lat) {
        this.manager = manager;
        this.radius = radius;
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    public final Object call(Object obj) {
        // The authorization is read when called, so a credential set after construction is used.
        return manager.service.fetchCampaigns(manager.getAuthorization(), radius, lon, lat);
    }

}
