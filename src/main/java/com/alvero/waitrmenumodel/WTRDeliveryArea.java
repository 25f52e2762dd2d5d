package com.alvero.waitrmenumodel;

import java.util.Date;

/**
 * Entity mapped to table "WTRDELIVERY_AREA".
 */
public class WTRDeliveryArea extends DatedEntity{

    /**
     * Neither constructor sets the four bounds, so they stay 0 until assigned.
     */
    private double minLatitude = 0;

    private double minLongitude = 0;
    private double maxLatitude = 0;
    private double maxLongitude = 0;

    /**
     * Writes the same date field the six-argument constructor fills.
     */
    @Override
    public final void setUpdated(Date date) {
        this.date = date;
    }

    /** Used for active entity operations. */
    transient RestaurantMenuDaoSession daoSession;

    /** Used to resolve relations */
    transient WTRDeliveryAreaDao myDao;

    /**
     * A primitive, so an instance from the no-arg constructor has id 0 rather than null.
     */
    long id;
    /** Not-null value. */
    boolean enabled;
    /** Not-null value. */
    Date date;
    /** Not-null value. */
    String name;
    /** Not-null value. */
    String code;
    String description;



    public WTRDeliveryArea() {
    }

    public WTRDeliveryArea(long id, boolean enabled, Date date, String name, String code, String description) {
        this.id = id;
        this.enabled = enabled;
        this.date = date;
        this.name = name;
        this.code = code;
        this.description = description;
    }

}
