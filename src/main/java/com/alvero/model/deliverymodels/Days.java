package com.alvero.model.deliverymodels;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * The Day of each weekday. Days are numbered 1 Monday to 7 Sunday, as in WTRAvailabilityHour;
 * a day without an entry is null.
 */
public class Days {

    @SerializedName("monday")
    private Day monday = null;

    @SerializedName("tuesday")
    private Day tuesday = null;

    @SerializedName("wednesday")
    private Day wednesday = null;

    @SerializedName("thursday")
    private Day thursday = null;

    @SerializedName("friday")
    private Day friday = null;

    @SerializedName("saturday")
    private Day saturday = null;

    @SerializedName("sunday")
    private Day sunday = null;

    /**
     * Returns null for a number outside 1 to 7.
     */
    public Day getDayOfWeek(int dayOfWeek) {
        switch (dayOfWeek) {
            case 1: return monday;
            case 2: return tuesday;
            case 3: return wednesday;
            case 4: return thursday;
            case 5: return friday;
            case 6: return saturday;
            case 7: return sunday;
            default: return null;
        }
    }

    /**
     * A number outside 1 to 7 changes nothing.
     */
    public void setDayOfWeek(int dayOfWeek, Day day) {
        switch (dayOfWeek) {
            case 1: monday = day; break;
            case 2: tuesday = day; break;
            case 3: wednesday = day; break;
            case 4: thursday = day; break;
            case 5: friday = day; break;
            case 6: saturday = day; break;
            case 7: sunday = day; break;
            default: break;
        }
    }

    /**
     * Takes a Calendar.DAY_OF_WEEK value, which runs 1 Sunday to 7 Saturday.
     */
    public Day getDayOfWeekFromCalendar(int calendarDayOfWeek) {
        return getDayOfWeek(calendarDayOfWeek == Calendar.SUNDAY ? 7 : calendarDayOfWeek - 1);
    }
}
