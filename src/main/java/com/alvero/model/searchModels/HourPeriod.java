package com.alvero.model.searchModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Opening period of a day as two "H:MM" strings, start and end.
 */
public class HourPeriod {

    @SerializedName("period")
    private List<String> period = null;

    public List<String> getPeriod() {
        return period;
    }

    public void setPeriod(List<String> period) {
        this.period = period;
    }
}
