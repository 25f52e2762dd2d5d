package com.alvero.waitrmenumodel;

/**
 * Entity mapped to table "WTRMENU_GROUPS_TO_MENU_ITEMS".
 */
public class WTRMenuGroupsToMenuItems extends Positioned {

    @Override
    public final int getPosition() {
        return position;
    }

    /** Used for active entity operations. */
    transient RestaurantMenuDaoSession daoSession;

    /** Used to resolve relations */
    transient WTRMenuGroupsToMenuItemsDao myDao;

    /**
     * Null until a key is assigned, since the no-arg constructor leaves it unset.
     */
    Long id;
    /** Not-null value. */
    public long menuGroupId;
    /** Not-null value. */
    public long menuItemId;
    /** Not-null value. */
    public int position;
    /**
     * Neither constructor sets menuGroup, menuItem or their key fields, so all four start null.
     */
    public WTRMenuGroup menuGroup;

    public Long menuGroupResolvedKey;
    public WTRMenuItem menuItem;
    public Long menuItemResolvedKey;



    public WTRMenuGroupsToMenuItems() {
    }

    public WTRMenuGroupsToMenuItems(Long id, long menuGroupId, long menuItemId, int position) {
        this.id = id;
        this.menuGroupId = menuGroupId;
        this.menuItemId = menuItemId;
        this.position = position;
    }
}
