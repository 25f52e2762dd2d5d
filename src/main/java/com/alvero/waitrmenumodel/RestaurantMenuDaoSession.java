/*
 * Gives callers one ready DAO per table of the restaurant menu schema, all on one database. The
 * constructor clones each DAO's config from the master's map and sets its identity scope. It then
 * builds the DAO on that config and registers it under its entity class, so the base session can
 * route generic calls. The kept configs let clear empty every cache at once, while the DAOs are
 * reached through fields and three getters.
 */
package com.alvero.waitrmenumodel;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * Session holding one DAO per entity, each with its own copy of the DAO configuration.
 */
public final class RestaurantMenuDaoSession extends de.greenrobot.dao.AbstractDaoSession {

    /**
     * One config per DAO, kept as fields so clear can reach every one of them later.
     */
    private final de.greenrobot.dao.internal.DaoConfig restaurantIdentityScope;
    /**
     * Assigned once from a clone in the constructor and never replaced, so clear always empties
     * the same scope the DAO reads.
     */
    private final de.greenrobot.dao.internal.DaoConfig menuIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig menuGroupIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig menuItemIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig optionIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig optionItemIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig beaconIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig deliveryAreaIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig restaurantHourIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig menuHourIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig menuGroupHourIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig menuItemHourIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig optionHourIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig optionItemHourIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig deliveryAreaHourIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig restaurantsToDeliveryAreasIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig restaurantsToMenusIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig menusToMenuGroupsIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig menuGroupsToMenuItemsIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig menuItemsToOptionsIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig optionsToOptionItemsIdentityScope;
    private final de.greenrobot.dao.internal.DaoConfig optionItemsToSuboptionsIdentityScope;

    /**
     * Built once in the constructor and final, so every attachEntity that reads a DAO field from
     * this session gets the same instance for the session's lifetime.
     */
    public final WTRRestaurantDao restaurantDao;
    public final WTRMenuDao menuDao;
    public final WTRMenuGroupDao menuGroupDao;
    public final WTRMenuItemDao menuItemDao;
    public final WTROptionDao optionDao;
    public final WTROptionItemDao optionItemDao;
    public final WTRBeaconDao beaconDao;
    /**
     * Not public, so code outside this package reaches it only through generic session calls keyed
     * by WTRDeliveryArea.
     */
    final WTRDeliveryAreaDao deliveryAreaDao;
    public final WTRRestaurantHourDao restaurantHourDao;
    public final WTRMenuHourDao menuHourDao;
    public final WTRMenuGroupHourDao menuGroupHourDao;
    public final WTRMenuItemHourDao menuItemHourDao;
    public final WTROptionHourDao optionHourDao;
    public final WTROptionItemHourDao optionItemHourDao;
    final WTRDeliveryAreaHourDao deliveryAreaHourDao;
    /**
     * Package-private, yet WTRRestaurantsToDeliveryAreasDao.attachEntity reads it to set myDao on
     * each attached entity.
     */
    final WTRRestaurantsToDeliveryAreasDao restaurantsToDeliveryAreasDao;
    /**
     * WTRRestaurantsToMenusDao.attachEntity reads this field in the same way to fill myDao.
     */
    public final WTRRestaurantsToMenusDao restaurantsToMenusDao;
    public final WTRMenusToMenuGroupsDao menusToMenuGroupsDao;
    public final WTRMenuGroupsToMenuItemsDao menuGroupsToMenuItemsDao;
    public final WTRMenuItemsToOptionsDao menuItemsToOptionsDao;
    public final WTROptionsToOptionItemsDao optionsToOptionItemsDao;
    public final WTROptionItemsToSuboptionsDao optionItemsToSuboptionsDao;

    /**
     * daoConfigMap must hold a config for every DAO class used below. A missing class makes get
     * return null and clone throw NullPointerException.
     */
    public RestaurantMenuDaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends de.greenrobot.dao.AbstractDao<?, ?>>, de.greenrobot.dao.internal.DaoConfig> daoConfigMap) {
        // The base class keeps db and the entity-to-DAO map that the registerDao calls below fill.
        super(db);

        // Cloning gives this session its own config, so initIdentityScope attaches a scope only to
        // the copy and leaves the master's map unchanged for later sessions.
        restaurantIdentityScope = daoConfigMap.get(WTRRestaurantDao.class).clone();
        // With IdentityScopeType.Session the copy gets a key-to-entity cache; with None it gets
        // none, so each load builds new objects.
        restaurantIdentityScope.initIdentityScope(type);

        menuIdentityScope = daoConfigMap.get(WTRMenuDao.class).clone();
        menuIdentityScope.initIdentityScope(type);

        menuGroupIdentityScope = daoConfigMap.get(WTRMenuGroupDao.class).clone();
        menuGroupIdentityScope.initIdentityScope(type);

        menuItemIdentityScope = daoConfigMap.get(WTRMenuItemDao.class).clone();
        menuItemIdentityScope.initIdentityScope(type);

        optionIdentityScope = daoConfigMap.get(WTROptionDao.class).clone();
        optionIdentityScope.initIdentityScope(type);

        optionItemIdentityScope = daoConfigMap.get(WTROptionItemDao.class).clone();
        optionItemIdentityScope.initIdentityScope(type);

        beaconIdentityScope = daoConfigMap.get(WTRBeaconDao.class).clone();
        beaconIdentityScope.initIdentityScope(type);

        deliveryAreaIdentityScope = daoConfigMap.get(WTRDeliveryAreaDao.class).clone();
        deliveryAreaIdentityScope.initIdentityScope(type);

        restaurantHourIdentityScope = daoConfigMap.get(WTRRestaurantHourDao.class).clone();
        restaurantHourIdentityScope.initIdentityScope(type);

        menuHourIdentityScope = daoConfigMap.get(WTRMenuHourDao.class).clone();
        menuHourIdentityScope.initIdentityScope(type);

        menuGroupHourIdentityScope = daoConfigMap.get(WTRMenuGroupHourDao.class).clone();
        menuGroupHourIdentityScope.initIdentityScope(type);

        menuItemHourIdentityScope = daoConfigMap.get(WTRMenuItemHourDao.class).clone();
        menuItemHourIdentityScope.initIdentityScope(type);

        optionHourIdentityScope = daoConfigMap.get(WTROptionHourDao.class).clone();
        optionHourIdentityScope.initIdentityScope(type);

        optionItemHourIdentityScope = daoConfigMap.get(WTROptionItemHourDao.class).clone();
        optionItemHourIdentityScope.initIdentityScope(type);

        deliveryAreaHourIdentityScope = daoConfigMap.get(WTRDeliveryAreaHourDao.class).clone();
        deliveryAreaHourIdentityScope.initIdentityScope(type);

        restaurantsToDeliveryAreasIdentityScope = daoConfigMap.get(WTRRestaurantsToDeliveryAreasDao.class).clone();
        restaurantsToDeliveryAreasIdentityScope.initIdentityScope(type);

        restaurantsToMenusIdentityScope = daoConfigMap.get(WTRRestaurantsToMenusDao.class).clone();
        restaurantsToMenusIdentityScope.initIdentityScope(type);

        menusToMenuGroupsIdentityScope = daoConfigMap.get(WTRMenusToMenuGroupsDao.class).clone();
        menusToMenuGroupsIdentityScope.initIdentityScope(type);

        menuGroupsToMenuItemsIdentityScope = daoConfigMap.get(WTRMenuGroupsToMenuItemsDao.class).clone();
        menuGroupsToMenuItemsIdentityScope.initIdentityScope(type);

        menuItemsToOptionsIdentityScope = daoConfigMap.get(WTRMenuItemsToOptionsDao.class).clone();
        menuItemsToOptionsIdentityScope.initIdentityScope(type);

        optionsToOptionItemsIdentityScope = daoConfigMap.get(WTROptionsToOptionItemsDao.class).clone();
        optionsToOptionItemsIdentityScope.initIdentityScope(type);

        optionItemsToSuboptionsIdentityScope = daoConfigMap.get(WTROptionItemsToSuboptionsDao.class).clone();
        optionItemsToSuboptionsIdentityScope.initIdentityScope(type);

        // DAOs are built only after every config is cloned and scoped, because each constructor
        // takes its config. Passing this lets attachEntity set daoSession and myDao on entities,
        // as the join-table DAOs do.
        restaurantDao = new WTRRestaurantDao(restaurantIdentityScope, this);
        menuDao = new WTRMenuDao(menuIdentityScope, this);
        menuGroupDao = new WTRMenuGroupDao(menuGroupIdentityScope, this);
        menuItemDao = new WTRMenuItemDao(menuItemIdentityScope, this);
        optionDao = new WTROptionDao(optionIdentityScope, this);
        optionItemDao = new WTROptionItemDao(optionItemIdentityScope, this);
        beaconDao = new WTRBeaconDao(beaconIdentityScope, this);
        deliveryAreaDao = new WTRDeliveryAreaDao(deliveryAreaIdentityScope, this);
        restaurantHourDao = new WTRRestaurantHourDao(restaurantHourIdentityScope, this);
        menuHourDao = new WTRMenuHourDao(menuHourIdentityScope, this);
        menuGroupHourDao = new WTRMenuGroupHourDao(menuGroupHourIdentityScope, this);
        menuItemHourDao = new WTRMenuItemHourDao(menuItemHourIdentityScope, this);
        optionHourDao = new WTROptionHourDao(optionHourIdentityScope, this);
        optionItemHourDao = new WTROptionItemHourDao(optionItemHourIdentityScope, this);
        deliveryAreaHourDao = new WTRDeliveryAreaHourDao(deliveryAreaHourIdentityScope, this);
        restaurantsToDeliveryAreasDao = new WTRRestaurantsToDeliveryAreasDao(restaurantsToDeliveryAreasIdentityScope, this);
        restaurantsToMenusDao = new WTRRestaurantsToMenusDao(restaurantsToMenusIdentityScope, this);
        menusToMenuGroupsDao = new WTRMenusToMenuGroupsDao(menusToMenuGroupsIdentityScope, this);
        menuGroupsToMenuItemsDao = new WTRMenuGroupsToMenuItemsDao(menuGroupsToMenuItemsIdentityScope, this);
        menuItemsToOptionsDao = new WTRMenuItemsToOptionsDao(menuItemsToOptionsIdentityScope, this);
        optionsToOptionItemsDao = new WTROptionsToOptionItemsDao(optionsToOptionItemsIdentityScope, this);
        optionItemsToSuboptionsDao = new WTROptionItemsToSuboptionsDao(optionItemsToSuboptionsIdentityScope, this);

        // Maps each entity class to its DAO so AbstractDaoSession's generic insert, update, delete
        // and load can find the DAO from an entity's class. An entity class left out here cannot
        // go through those calls.
        registerDao(WTRRestaurant.class, restaurantDao);
        registerDao(WTRMenu.class, menuDao);
        registerDao(WTRMenuGroup.class, menuGroupDao);
        registerDao(WTRMenuItem.class, menuItemDao);
        registerDao(WTROption.class, optionDao);
        registerDao(WTROptionItem.class, optionItemDao);
        registerDao(WTRBeacon.class, beaconDao);
        registerDao(WTRDeliveryArea.class, deliveryAreaDao);
        registerDao(WTRRestaurantHour.class, restaurantHourDao);
        registerDao(WTRMenuHour.class, menuHourDao);
        registerDao(WTRMenuGroupHour.class, menuGroupHourDao);
        registerDao(WTRMenuItemHour.class, menuItemHourDao);
        registerDao(WTROptionHour.class, optionHourDao);
        registerDao(WTROptionItemHour.class, optionItemHourDao);
        registerDao(WTRDeliveryAreaHour.class, deliveryAreaHourDao);
        registerDao(WTRRestaurantsToDeliveryAreas.class, restaurantsToDeliveryAreasDao);
        registerDao(WTRRestaurantsToMenus.class, restaurantsToMenusDao);
        registerDao(WTRMenusToMenuGroups.class, menusToMenuGroupsDao);
        registerDao(WTRMenuGroupsToMenuItems.class, menuGroupsToMenuItemsDao);
        // WTRMenuItemOption is the entity paired with menuItemsToOptionsDao, even though its name
        // differs from the DAO's.
        registerDao(WTRMenuItemOption.class, menuItemsToOptionsDao);
        registerDao(WTROptionToOptionItem.class, optionsToOptionItemsDao);
        // The entity class is singular while the DAO field is plural, as in the other join pairs.
        registerDao(WTROptionItemToSuboption.class, optionItemsToSuboptionsDao);
    }
    
    /**
     * Empties only the in-memory caches and never touches rows. After restaurant key 5 is loaded,
     * a second load in this session returns the cached object; after clear, the load builds a new
     * one from the row.
     */
    public final void clear() {
        // A new DAO's config must be added to this sequence, or its cache survives clear.
        restaurantIdentityScope.getIdentityScope().clear();
        menuIdentityScope.getIdentityScope().clear();
        menuGroupIdentityScope.getIdentityScope().clear();
        menuItemIdentityScope.getIdentityScope().clear();
        optionIdentityScope.getIdentityScope().clear();
        optionItemIdentityScope.getIdentityScope().clear();
        beaconIdentityScope.getIdentityScope().clear();
        deliveryAreaIdentityScope.getIdentityScope().clear();
        restaurantHourIdentityScope.getIdentityScope().clear();
        menuHourIdentityScope.getIdentityScope().clear();
        menuGroupHourIdentityScope.getIdentityScope().clear();
        menuItemHourIdentityScope.getIdentityScope().clear();
        optionHourIdentityScope.getIdentityScope().clear();
        optionItemHourIdentityScope.getIdentityScope().clear();
        deliveryAreaHourIdentityScope.getIdentityScope().clear();
        restaurantsToDeliveryAreasIdentityScope.getIdentityScope().clear();
        restaurantsToMenusIdentityScope.getIdentityScope().clear();
        menusToMenuGroupsIdentityScope.getIdentityScope().clear();
        menuGroupsToMenuItemsIdentityScope.getIdentityScope().clear();
        menuItemsToOptionsIdentityScope.getIdentityScope().clear();
        optionsToOptionItemsIdentityScope.getIdentityScope().clear();
        optionItemsToSuboptionsIdentityScope.getIdentityScope().clear();
    }

    /**
     * Only the restaurant, menu and menu group DAOs have getters; the others are read through
     * their fields.
     */
    public final WTRRestaurantDao getRestaurantDao() {
        return restaurantDao;
    }

    /**
     * Returns the final field, so repeated calls give the same DAO for this session.
     */
    public final WTRMenuDao getMenuDao() {
        return menuDao;
    }

    public final WTRMenuGroupDao getMenuGroupDao() {
        return menuGroupDao;
    }

}
