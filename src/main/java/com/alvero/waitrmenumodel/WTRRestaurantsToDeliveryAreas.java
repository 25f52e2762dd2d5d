/*
 * Links a restaurant to a delivery area by their ids with an int position, as one row of a
 * greenDAO-style join entity. getPosition exposes that position through the Positioned superclass.
 */
package com.alvero.waitrmenumodel;

import java.io.Serializable;

public class WTRRestaurantsToDeliveryAreas extends Positioned implements Serializable {

    long restaurantId;
    long deliveryAreaId;
    int position;

    Long id;
    transient RestaurantMenuDaoSession daoSession;
    transient WTRRestaurantsToDeliveryAreasDao myDao;
    @Override
    public final int getPosition() {
        return position;
    }

    public WTRRestaurantsToDeliveryAreas() {
    }

    public WTRRestaurantsToDeliveryAreas(Long id, long restaurantId, long deliveryAreaId, int position) {
        this.id = id;
        this.restaurantId = restaurantId;
        this.deliveryAreaId = deliveryAreaId;
        this.position = position;
    }

}
