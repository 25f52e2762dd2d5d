package com.alvero.waitrmenumodel;

import java.io.Serializable;

/**
 * Entity mapped to table "WTRRESTAURANTS_TO_MENUS".
 */
public class WTRRestaurantsToMenus extends Positioned implements Serializable{

    @Override
    public final int getPosition() {
        return position;
    }

    /** Used for active entity operations. */
    transient RestaurantMenuDaoSession daoSession;

    /** Used to resolve relations */
    transient WTRRestaurantsToMenusDao myDao;

    /**
     * Null until the row is inserted and the DAO stores the assigned key.
     */
    Long id;
    /** Not-null value. */
    public long restaurantId;
    /** Not-null value. */
    public long menuId;
    /** Not-null value. */
    public int position;
    /**
     * These fields are not among the four columns the DAO reads and binds. They are null on
     * entities built by readEntity(Cursor, int) and are never written to the table.
     */
    public WTRMenu menu;

    public Long restaurantResolvedKey;
    public WTRRestaurant restaurant;
    public Long menuResolvedKey;



    public WTRRestaurantsToMenus() {
    }

    public WTRRestaurantsToMenus(Long id, long restaurantId, long menuId, int position) {
        this.id = id;
        this.restaurantId = restaurantId;
        this.menuId = menuId;
        this.position = position;
    }
}
