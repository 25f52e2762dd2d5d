package com.alvero.model.deliverymodels;

import com.google.gson.annotations.SerializedName;

/**
 * A time of day as seconds after midnight. Negative values mean no time.
 */
public class PeriodValue {

    @SerializedName("seconds")
    private int seconds;

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    /**
     * A separate PeriodValue holding the same time.
     */
    public PeriodValue copyValues() {
        PeriodValue copy = new PeriodValue();
        copy.setSeconds(seconds);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return seconds == ((PeriodValue) o).seconds;
    }

    @Override
    public int hashCode() {
        return seconds;
    }
}
