/*
 * Gson model of one earlier search; keyword maps the JSON "keyword" field and stays null when
 * absent.
 */
package com.alvero.model;

import com.google.gson.annotations.SerializedName;

/**
 * An earlier search of the user.
 */
public class UserSearch {

    @SerializedName("keyword")
    private String keyword = null;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
