/*
 * Holds one time span as start and end PeriodValue objects plus an optional price, and turns that
 * span into 12-hour text for display. getFormattedDisplayString treats any negative start or end
 * as closed. It shows a midnight-to-midnight span as open all day, and any other span as "start -
 * end". Equality and hashing use only start and end, so two periods that differ only in price are
 * equal.
 */
package com.alvero.model.deliverymodels;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Period {

    public static final int TIME_DENOTES_UNAVAILABLE = -1;
    public static final int TIME_DENOTES_AVAILABLE = 1;
    public static final int TIME_UNSPECIFIED = 0;

    public static final String CLOSED_STRING = "CLOSED";
    public static final String OPEN_24_HOURS_STRING = "Open 24 Hours";

    @SerializedName("start")
    private PeriodValue start = null;

    @SerializedName("end")
    private PeriodValue end = null;

    @SerializedName("price")
    private Double price = null;

    public PeriodValue getStart() {
        return start;
    }

    public void setStart(PeriodValue start) {
        this.start = start;
    }

    public PeriodValue getEnd() {
        return end;
    }

    public void setEnd(PeriodValue end) {
        this.end = end;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getFormattedDisplayString() {

        String periodString;

        // Both start and end must be set; a null either one throws NullPointerException here.
        int startSeconds = start.getSeconds();
        int endSeconds = end.getSeconds();

        // A negative value on either side, for example -1, means the period prints as CLOSED.
        if (startSeconds >= 0 && endSeconds >= 0) {

            String startHourMinuteString = timeStringForSecondsSinceMidnight(startSeconds);
            String endHourMinuteString = timeStringForSecondsSinceMidnight(endSeconds);

            if (startHourMinuteString != null && endHourMinuteString != null) {
                // Midnight to midnight is shown as open all day
                if (startHourMinuteString.equals("12:00 AM") && endHourMinuteString.equals("12:00 AM")) {
                    // Because values of 86400 or more wrap back to 0, a span from 0 to 86400 also
                    // formats as "12:00 AM" on both sides and takes this branch.
                    periodString = OPEN_24_HOURS_STRING;
                } else {
                    periodString = startHourMinuteString + " - " + endHourMinuteString;
                }
            } else {
                periodString = CLOSED_STRING;
            }

        } else {
            periodString = CLOSED_STRING;
        }
        return periodString;

    }

    public String getFormattedDisplayEndString() {
        // Returns null when the end seconds are negative, so callers must allow for null.
        return timeStringForSecondsSinceMidnight(end.getSeconds());
    }

    private String timeStringForSecondsSinceMidnight(int timeInSeconds) {

        // Negative values carry no time of day
        if (timeInSeconds < 0) {
            return null;
        }

        //Make sure we only operate under 86400
        while (timeInSeconds >= (24 * 3600)) {
            // Example: 90000 becomes 3600, which prints as "1:00 AM".
            timeInSeconds -= (24 * 3600);
        }

        int hour = timeInSeconds / 3600;
        // Leftover seconds are dropped, so 3659 prints as "1:00 AM", not "1:01 AM".
        int minute = (timeInSeconds - (hour * 3600)) / 60;

        String stringToBeReturned;
        // Examples: 0 gives "12:00 AM", 43200 gives "12:00 PM", and 48600 (hour 13) gives "1:30
        // PM".
        if (hour == 0 /*Midnight*/) {
            // Locale.US fixes the digit style, so the "12:00 AM" comparisons in
            // getFormattedDisplayString match whatever the device locale is.
            stringToBeReturned = String.format(Locale.US, "%d:%02d AM", 12, minute);
        } else if (hour == 12) {
            stringToBeReturned = String.format(Locale.US, "%d:%02d PM", hour, minute);
        } else if (hour > 12) {
            hour -= 12;
            stringToBeReturned = String.format(Locale.US, "%d:%02d PM", hour, minute);
        } else {
            stringToBeReturned = String.format(Locale.US, "%d:%02d AM", hour, minute);
        }
        return stringToBeReturned;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Period period = (Period) o;
        // Price is left out of equality, which matches hashCode.
        return Objects.equal(start, period.start) && Objects.equal(end, period.end);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(start, end);
    }
}
