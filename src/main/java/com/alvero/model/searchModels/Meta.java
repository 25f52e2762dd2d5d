/*
 * Locates a found menu item, nested by SearchItem under meta, using numeric Long ids.
 */
package com.alvero.model.searchModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Where a found menu item sits: its restaurant, menus and groups.
 */
public class Meta {

    /**
     * Ids are Longs here, unlike the String ids of the order models; turning one into text for an
     * order body takes String.valueOf, for example 42L becomes "42".
     */
    @SerializedName("id")
    private Long id = null;

    @SerializedName("restaurant_id")
    private Long restaurantId = null;

    /**
     * The two lists allow an item to sit in several menus and several groups; either list is null
     * when its key is absent.
     */
    @SerializedName("menu_id_list")
    private List<Long> menuIdList = null;

    @SerializedName("group_id_list")
    private List<Long> groupIdList = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(Long restaurantId) {
        this.restaurantId = restaurantId;
    }

    public List<Long> getMenuIdList() {
        return menuIdList;
    }

    public void setMenuIdList(List<Long> menuIdList) {
        this.menuIdList = menuIdList;
    }

    public List<Long> getGroupIdList() {
        return groupIdList;
    }

    public void setGroupIdList(List<Long> groupIdList) {
        this.groupIdList = groupIdList;
    }
}
