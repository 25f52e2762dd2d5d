package com.alvero.model.searchModels;

import com.google.gson.annotations.SerializedName;

/**
 * A search suggestion; type "item" suggests a menu item, others a restaurant.
 */
public class SearchSuggestion {

    @SerializedName("suggestion")
    private String suggestion = null;

    @SerializedName("type")
    private String type = null;

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
