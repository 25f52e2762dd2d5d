/*
 * Represents one day's schedule, which Gson fills with an inheritance flag and a list of Periods.
 * isClosingSoon turns the given Calendar's time of day into seconds since midnight and checks it
 * against each period's start and end seconds. It returns the first period that contains the
 * current time but would already have ended 30 minutes later.
 */
package com.alvero.model.deliverymodels;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

public class Day {

    @SerializedName("is_inherited")
    private Boolean isInherited = null;

    @SerializedName("periods")
    private List<Period> periods = null;

    public Boolean getIsInherited() {
        return isInherited;
    }

    public void setIsInherited(Boolean isInherited) {
        this.isInherited = isInherited;
    }

    public List<Period> getPeriods() {
        return periods;
    }

    public void setPeriods(List<Period> periods) {
        this.periods = periods;
    }

    /**
     * Returns the period that is open now but ends within the next 30 minutes, or null.
     */
    public Period isClosingSoon(Calendar currentTime) {
        Period closingSoonPeriod = null;
        if(periods != null && periods.size() > 0) {
            int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
            int currentMinute = currentTime.get(Calendar.MINUTE);
            int currentSecond = currentTime.get(Calendar.SECOND);
            int currentTotalSecond = ((currentHour * 3600) + (currentMinute * 60) + currentSecond);
            // The time 30 minutes ahead is not wrapped at midnight, so 23:45:00 gives 87300, which
            // is past 86400.
            int newTotalSecond = ((currentHour * 3600) + ((currentMinute + 30) * 60) + currentSecond);

            for(int i = 0; i < periods.size(); i++) {
                Period period = periods.get(i);
                // Example: at 21:45:00, now is 78300 and the later time is 80100. For a period
                // from 32400 to 79200 (9:00 to 22:00), now falls inside and 80100 > 79200, so that
                // period is chosen. The end bound is inclusive, and the first match in list order
                // wins.
                if(currentTotalSecond >= period.getStart().getSeconds() && currentTotalSecond <= period.getEnd().getSeconds() && newTotalSecond >= period.getStart().getSeconds() && newTotalSecond > period.getEnd().getSeconds()) {
                    closingSoonPeriod = period;
                    break;
                }
            }
        }

        // Null when the list is null or empty, or when no period is about to end.
        return closingSoonPeriod;
    }

}
