/*
 * Forms the top-level result of a search, holding two separate lists: matching restaurants and
 * matching menu items, where each item again carries its own SearchRestaurant.
 */
package com.alvero.model.searchModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Restaurants and menu items found by a search.
 */
public class SearchResult {

    /**
     * Either list is null, not empty, when its key is missing from the response.
     */
    @SerializedName("restaurants")
    private List<SearchRestaurant> restaurants = null;

    @SerializedName("items")
    private List<SearchItem> items = null;

    public List<SearchRestaurant> getRestaurants() {
        return restaurants;
    }

    public void setRestaurants(List<SearchRestaurant> restaurants) {
        this.restaurants = restaurants;
    }

    public List<SearchItem> getItems() {
        return items;
    }

    public void setItems(List<SearchItem> items) {
        this.items = items;
    }
}
