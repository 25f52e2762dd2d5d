/*
 * Models one menu item in a search result, pairing its name and image URL with a Meta for its
 * place in the menus and a SearchRestaurant for its owner. SearchResult holds a list of these
 * under items.
 */
package com.alvero.model.searchModels;

import com.google.gson.annotations.SerializedName;

/**
 * A menu item found by a search, with the restaurant it belongs to.
 */
public class SearchItem {

    @SerializedName("name")
    private String name = null;

    @SerializedName("image_url")
    private String imageUrl = null;

    @SerializedName("meta")
    private Meta meta = null;

    /**
     * Full restaurant record, the same type SearchResult lists under restaurants.
     */
    @SerializedName("restaurant")
    private SearchRestaurant restaurant = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public SearchRestaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(SearchRestaurant restaurant) {
        this.restaurant = restaurant;
    }
}
