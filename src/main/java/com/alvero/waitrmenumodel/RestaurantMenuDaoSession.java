package com.alvero.waitrmenumodel;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * Session holding one DAO per entity, each with its own copy of the DAO configuration.
 */
public final class RestaurantMenuDaoSession extends de.greenrobot.dao.c_2 {

    /**
     * One config per DAO, kept as fields so clearIdentityScopes can reach every one of them later.
     */
    private final de.greenrobot.dao.a.a_2 restaurantIdentityScope;
    private final de.greenrobot.dao.a.a_2 menuIdentityScope;
    private final de.greenrobot.dao.a.a_2 menuGroupIdentityScope;
    private final de.greenrobot.dao.a.a_2 menuItemIdentityScope;
    private final de.greenrobot.dao.a.a_2 optionIdentityScope;
    private final de.greenrobot.dao.a.a_2 optionItemIdentityScope;
    private final de.greenrobot.dao.a.a_2 beaconIdentityScope;
    private final de.greenrobot.dao.a.a_2 deliveryAreaIdentityScope;
    private final de.greenrobot.dao.a.a_2 restaurantHourIdentityScope;
    private final de.greenrobot.dao.a.a_2 menuHourIdentityScope;
    private final de.greenrobot.dao.a.a_2 menuGroupHourIdentityScope;
    private final de.greenrobot.dao.a.a_2 menuItemHourIdentityScope;
    private final de.greenrobot.dao.a.a_2 optionHourIdentityScope;
    private final de.greenrobot.dao.a.a_2 optionItemHourIdentityScope;
    private final de.greenrobot.dao.a.a_2 deliveryAreaHourIdentityScope;
    private final de.greenrobot.dao.a.a_2 restaurantsToDeliveryAreasIdentityScope;
    private final de.greenrobot.dao.a.a_2 restaurantsToMenusIdentityScope;
    private final de.greenrobot.dao.a.a_2 menusToMenuGroupsIdentityScope;
    private final de.greenrobot.dao.a.a_2 menuGroupsToMenuItemsIdentityScope;
    private final de.greenrobot.dao.a.a_2 menuItemsToOptionsIdentityScope;
    private final de.greenrobot.dao.a.a_2 optionsToOptionItemsIdentityScope;
    private final de.greenrobot.dao.a.a_2 optionItemsToSuboptionsIdentityScope;

    public final WTRRestaurantDao restaurantDao;
    public final WTRMenuDao menuDao;
    public final WTRMenuGroupDao menuGroupDao;
    public final WTRMenuItemDao menuItemDao;
    public final WTROptionDao optionDao;
    public final WTROptionItemDao optionItemDao;
    public final WTRBeaconDao beaconDao;
    /**
     * Package-private, unlike most DAOs here, so only code in this package can reach it.
     */
    final WTRDeliveryAreaDao deliveryAreaDao;
    public final WTRRestaurantHourDao restaurantHourDao;
    public final WTRMenuHourDao menuHourDao;
    public final WTRMenuGroupHourDao menuGroupHourDao;
    public final WTRMenuItemHourDao menuItemHourDao;
    public final WTROptionHourDao optionHourDao;
    public final WTROptionItemHourDao optionItemHourDao;
    /**
     * Package-private like deliveryAreaDao, so it cannot be reached from outside this package.
     */
    final WTRDeliveryAreaHourDao deliveryAreaHourDao;
    /**
     * Package-private; WTRRestaurantsToDeliveryAreasDao reads it from the session to set an
     * entity's myDao.
     */
    final WTRRestaurantsToDeliveryAreasDao restaurantsToDeliveryAreasDao;
    public final WTRRestaurantsToMenusDao restaurantsToMenusDao;
    public final WTRMenusToMenuGroupsDao menusToMenuGroupsDao;
    public final WTRMenuGroupsToMenuItemsDao menuGroupsToMenuItemsDao;
    public final WTRMenuItemsToOptionsDao menuItemsToOptionsDao;
    public final WTROptionsToOptionItemsDao optionsToOptionItemsDao;
    public final WTROptionItemsToSuboptionsDao optionItemsToSuboptionsDao;

    /**
     * daoConfigMap must hold an entry for every one of the 22 DAO classes. For a missing class,
     * Map.get returns null and the chained call throws NullPointerException.
     */
    public RestaurantMenuDaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends de.greenrobot.dao.a_2<?, ?>>, de.greenrobot.dao.a.a_2> daoConfigMap) {
        super(db);

        // Every config gets the scope type before any DAO is built from it, and all 22 share the
        // same type.
        restaurantIdentityScope = daoConfigMap.get(WTRRestaurantDao.class).a();
        restaurantIdentityScope.a(type);

        menuIdentityScope = daoConfigMap.get(WTRMenuDao.class).a();
        menuIdentityScope.a(type);

        menuGroupIdentityScope = daoConfigMap.get(WTRMenuGroupDao.class).a();
        menuGroupIdentityScope.a(type);

        menuItemIdentityScope = daoConfigMap.get(WTRMenuItemDao.class).a();
        menuItemIdentityScope.a(type);

        optionIdentityScope = daoConfigMap.get(WTROptionDao.class).a();
        optionIdentityScope.a(type);

        optionItemIdentityScope = daoConfigMap.get(WTROptionItemDao.class).a();
        optionItemIdentityScope.a(type);

        beaconIdentityScope = daoConfigMap.get(WTRBeaconDao.class).a();
        beaconIdentityScope.a(type);

        deliveryAreaIdentityScope = daoConfigMap.get(WTRDeliveryAreaDao.class).a();
        deliveryAreaIdentityScope.a(type);

        restaurantHourIdentityScope = daoConfigMap.get(WTRRestaurantHourDao.class).a();
        restaurantHourIdentityScope.a(type);

        menuHourIdentityScope = daoConfigMap.get(WTRMenuHourDao.class).a();
        menuHourIdentityScope.a(type);

        menuGroupHourIdentityScope = daoConfigMap.get(WTRMenuGroupHourDao.class).a();
        menuGroupHourIdentityScope.a(type);

        menuItemHourIdentityScope = daoConfigMap.get(WTRMenuItemHourDao.class).a();
        menuItemHourIdentityScope.a(type);

        optionHourIdentityScope = daoConfigMap.get(WTROptionHourDao.class).a();
        optionHourIdentityScope.a(type);

        optionItemHourIdentityScope = daoConfigMap.get(WTROptionItemHourDao.class).a();
        optionItemHourIdentityScope.a(type);

        deliveryAreaHourIdentityScope = daoConfigMap.get(WTRDeliveryAreaHourDao.class).a();
        deliveryAreaHourIdentityScope.a(type);

        restaurantsToDeliveryAreasIdentityScope = daoConfigMap.get(WTRRestaurantsToDeliveryAreasDao.class).a();
        restaurantsToDeliveryAreasIdentityScope.a(type);

        restaurantsToMenusIdentityScope = daoConfigMap.get(WTRRestaurantsToMenusDao.class).a();
        restaurantsToMenusIdentityScope.a(type);

        menusToMenuGroupsIdentityScope = daoConfigMap.get(WTRMenusToMenuGroupsDao.class).a();
        menusToMenuGroupsIdentityScope.a(type);

        menuGroupsToMenuItemsIdentityScope = daoConfigMap.get(WTRMenuGroupsToMenuItemsDao.class).a();
        menuGroupsToMenuItemsIdentityScope.a(type);

        menuItemsToOptionsIdentityScope = daoConfigMap.get(WTRMenuItemsToOptionsDao.class).a();
        menuItemsToOptionsIdentityScope.a(type);

        optionsToOptionItemsIdentityScope = daoConfigMap.get(WTROptionsToOptionItemsDao.class).a();
        optionsToOptionItemsIdentityScope.a(type);

        optionItemsToSuboptionsIdentityScope = daoConfigMap.get(WTROptionItemsToSuboptionsDao.class).a();
        optionItemsToSuboptionsIdentityScope.a(type);

        // DAOs are created only after all configs above are prepared. Each one receives this
        // session and keeps it for attaching entities.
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

        a(WTRRestaurant.class, restaurantDao);
        a(WTRMenu.class, menuDao);
        a(WTRMenuGroup.class, menuGroupDao);
        a(MenuItem.class, menuItemDao);
        a(Option.class, optionDao);
        a(OptionItem.class, optionItemDao);
        a(WTRBeacon.class, beaconDao);
        a(DeliveryArea.class, deliveryAreaDao);
        a(WTRRestaurantHour.class, restaurantHourDao);
        a(WTRMenuHour.class, menuHourDao);
        a(WTRMenuGroupHour.class, menuGroupHourDao);
        a(WTRMenuItemHour.class, menuItemHourDao);
        a(WTROptionHour.class, optionHourDao);
        a(WTROptionItemHour.class, optionItemHourDao);
        a(WTRDeliveryAreaHour.class, deliveryAreaHourDao);
        a(WTRRestaurantsToDeliveryAreas.class, restaurantsToDeliveryAreasDao);
        a(WTRRestaurantsToMenus.class, restaurantsToMenusDao);
        a(WTRMenusToMenuGroups.class, menusToMenuGroupsDao);
        a(MenuGroupsToMenuItems.class, menuGroupsToMenuItemsDao);
        // MenuItemItemOption is the entity paired with menuItemsToOptionsDao, even though its name
        // differs from the DAO's.
        a(MenuItemItemOption.class, menuItemsToOptionsDao);
        a(OptionToOptionItem.class, optionsToOptionItemsDao);
        a(OptionItemToSuboption.class, optionItemsToSuboptionsDao);
    }
    
    /**
     * Touches all 22 configs. A DAO added to the constructor needs its own line here, or its
     * config is skipped.
     */
    public final void clearIdentityScopes() {
        restaurantIdentityScope.j.a();
        menuIdentityScope.j.a();
        menuGroupIdentityScope.j.a();
        menuItemIdentityScope.j.a();
        optionIdentityScope.j.a();
        optionItemIdentityScope.j.a();
        beaconIdentityScope.j.a();
        deliveryAreaIdentityScope.j.a();
        restaurantHourIdentityScope.j.a();
        menuHourIdentityScope.j.a();
        menuGroupHourIdentityScope.j.a();
        menuItemHourIdentityScope.j.a();
        optionHourIdentityScope.j.a();
        optionItemHourIdentityScope.j.a();
        deliveryAreaHourIdentityScope.j.a();
        restaurantsToDeliveryAreasIdentityScope.j.a();
        restaurantsToMenusIdentityScope.j.a();
        menusToMenuGroupsIdentityScope.j.a();
        menuGroupsToMenuItemsIdentityScope.j.a();
        menuItemsToOptionsIdentityScope.j.a();
        optionsToOptionItemsIdentityScope.j.a();
        optionItemsToSuboptionsIdentityScope.j.a();
    }

}
