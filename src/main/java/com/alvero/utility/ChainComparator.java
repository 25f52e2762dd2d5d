package com.alvero.utility;

import com.alvero.model.RestaurantChain;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders restaurant chains by their first restaurant, with the rules of
 * RestaurantDistanceComparator. Each chain's own list is sorted with that comparator before the
 * chains are, so its first restaurant is its nearest open one.
 */
public final class ChainComparator implements Comparator<RestaurantChain> {

    private final RestaurantDistanceComparator restaurantComparator;

    public ChainComparator(double latitude, double longitude, Date date) {
        restaurantComparator = new RestaurantDistanceComparator(latitude, longitude, date);
    }

    @Override
    public int compare(RestaurantChain chain1, RestaurantChain chain2) {
        return restaurantComparator.compare(chain1.getRestaurants().get(0), chain2.getRestaurants().get(0));
    }
}
