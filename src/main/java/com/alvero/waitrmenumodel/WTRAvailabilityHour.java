/*
 * Models a weekly availability window: a day of week (1 is Monday through 7 is Sunday, as toString
 * shows), a start and an end in seconds from midnight, a description and a price string.
 * Subclasses hold the values behind the abstract accessors, and every method here reads and writes
 * only through them. Both constructors parse "H:MM" period strings and move an end at or before
 * the start past midnight by adding 24 hours. The static helpers take a Calendar and a list of
 * windows. They test today's windows against the time of day, and yesterday's windows against that
 * time plus 24 hours, so overnight windows carry into the next morning.
 */
package com.alvero.waitrmenumodel;

import com.alvero.model.searchModels.HourPeriod;
import com.alvero.utility.NtpClock;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Availability period on a day of the week, with start and end time in seconds,
 * a description and a price.
 */
public abstract class WTRAvailabilityHour extends DatedEntity implements Serializable, Comparable {

	/**
	 * These setters are called from the constructors below, which run before a subclass's own
	 * field initializers, so subclass storage fields must not have initializers or they would
	 * overwrite the parsed values.
	 */
	public abstract int getDayOfWeek();
	public abstract void setDayOfWeek(int dayOfWeek);
	public abstract String getDescription();
	public abstract void setDescription(String description);
	public abstract int getEndTime();
	public abstract void setEndTime(int startTime);
	public abstract String getPrice();
	public abstract void setPrice(String price);
	public abstract int getStartTime();
	public abstract void setStartTime(int startTime);

	public WTRAvailabilityHour()
	{
		super();
	}
	
	/**
	 * Stamps the update time from NtpClock and reads "period" as an array of two "H:MM" strings. A
	 * missing period leaves both times at -1, and containsTime never matches a window whose start
	 * or end is -1.
	 */
	public WTRAvailabilityHour(JSONObject hourData, int dayOfWeek) throws JSONException
	{
		setUpdated(NtpClock.getInstance().getCurrentTime());
		setDayOfWeek(dayOfWeek);

		JSONArray period = hourData.optJSONArray("period");
		if(period != null) {
			// A missing element defaults to "-1", which has no colon, so parseTime turns it into
			// -1.
			String startS = period.optString(0, Integer.toString(-1));
			String endS = period.optString(1, Integer.toString(-1));

			setStartTime(parseTime(startS));
			setEndTime(parseTime(endS));

			// Example: "22:00" to "02:00" gives start 79200 and end 7200; since 7200 <= 79200 the
			// end becomes 93600. Equal start and end gives a 24-hour window, and an end of -1 is
			// left as it is.
			if (getEndTime() != -1 && getEndTime() <= getStartTime()) {
				setEndTime(getEndTime() + 24 * 3600);
			}
		} else {
			setStartTime(-1);
			setEndTime(-1);
		}

		// optString returns "" for a missing description; a missing price becomes the string
		// "null", which getLowestPrice skips.
		setDescription(hourData.optString("description"));
		setPrice(hourData.optString("price", "null"));
	}

	/**
	 * Uses the period only when it has exactly two entries, otherwise both times become -1.
	 * Description and price are not set here and keep the subclass's field values.
	 */
	public WTRAvailabilityHour(HourPeriod hourData, int dayOfWeek) throws JSONException
	{
		String startS;
		String endS;
		setUpdated(NtpClock.getInstance().getCurrentTime());
		setDayOfWeek(dayOfWeek);

		List<String> period = hourData.getPeriod();
		if (period != null && period.size() == 2) {
			startS = period.get(0);
			endS = period.get(1);

			setStartTime(parseTime(startS));
			setEndTime(parseTime(endS));

			if (getEndTime() != -1 && getEndTime() <= getStartTime()) {
				setEndTime(getEndTime() + 24 * 3600);
			}
		} else {
			setStartTime(-1);
			setEndTime(-1);
		}


	}
	
	/**
	 * Invalid windows sort after valid ones, and only the sign of the extreme return values
	 * matters. Valid windows are ordered by day, then by start time.
	 */
	@Override
	public int compareTo(Object arg0)
	{
		WTRAvailabilityHour other = (WTRAvailabilityHour) arg0;
		if (!isValid() && !other.isValid()) return 0;
		if (isValid() && !other.isValid()) return Integer.MIN_VALUE;
		if (!isValid()) return Integer.MAX_VALUE;
		// Day differences are at most 6 * 86400, so the subtraction cannot overflow.
		int myTime = getDayOfWeek() * 24 * 3600;
		int otherTime = other.getDayOfWeek() * 24 * 3600;
		if (myTime != otherTime) {
			return myTime - otherTime;
		}
		return getStartTime() - other.getStartTime();
	}

	/**
	 * Returns 1 when a window covers the calendar's moment. It returns -1 when today has windows
	 * but none covers the moment, and also when calendar is null. It returns 0 when today has no
	 * windows and none of yesterday's windows covers the moment, and also when the list is null.
	 */
	static public int checkAvailability(Calendar calendar, List<? extends WTRAvailabilityHour> availability)
	{
		int retVal = -1;
		if (calendar == null) return retVal;
		if (availability == null) return 0;

		// Get day of week
		int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Subtracting 1 and mapping 0
		// to 7 gives Monday = 1 through Sunday = 7; on a Sunday day is 7 and previousDay is 6.
		if (day == 0) day = 7;
		int previousDay = day - 1;
		if (previousDay == 0) previousDay = 7;

		// Get time
		int time = 3600 * calendar.get(Calendar.HOUR_OF_DAY) +
				60 * calendar.get(Calendar.MINUTE) +
				calendar.get(Calendar.SECOND);
		// Example: 01:30 gives 5400 + 86400 = 91800, which lies inside yesterday's 22:00–02:00
		// window (79200 to 93600).
		int modifiedTime = time + (24 * 3600);
		
		// Check availability
		int numHours = 0;
		for (WTRAvailabilityHour hour: availability) {
			if (hour.getDayOfWeek() == day) {
				// Only today's windows are counted, so a list holding only yesterday's windows
				// still ends in 0 rather than -1.
				++numHours;
				if (hour.containsTime(time)) {
					retVal = 1;
					break;
				}
			} else if (hour.getDayOfWeek() == previousDay) {
				if (hour.containsTime(modifiedTime)) {
					retVal = 1;
					break;
				}
			}
		}
		if (retVal != 1) retVal = numHours > 0 ? -1 : 0;
		return retVal;
	}

	/**
	 * Works like checkAvailability but tests thirty minutes ahead. Example: 11:45 gives 11*3600 +
	 * 75*60 = 44100, which is 12:15. The value is not wrapped, so after 23:30 it exceeds 86400 and
	 * can only fall inside a window whose end was moved past midnight.
	 */
	static public int checkAvailabilityHalfHour(Calendar calendar, List<? extends WTRAvailabilityHour> availability)
	{
		int retVal = -1;
		if (calendar == null) return retVal;
		if (availability == null) return 0;

		// Get day of week
		int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (day == 0) day = 7;
		int previousDay = day - 1;
		if (previousDay == 0) previousDay = 7;

		// Get time
		int time = 3600 * calendar.get(Calendar.HOUR_OF_DAY) +
				60 * (calendar.get(Calendar.MINUTE) + 30) +
				calendar.get(Calendar.SECOND);
		int modifiedTime = time + (24 * 3600);

		// Check availability
		int numHours = 0;
		for (WTRAvailabilityHour hour: availability) {
			if (hour.getDayOfWeek() == day) {
				++numHours;
				if (hour.containsTime(time)) {
					retVal = 1;
					break;
				}
			} else if (hour.getDayOfWeek() == previousDay) {
				if (hour.containsTime(modifiedTime)) {
					retVal = 1;
					break;
				}
			}
		}
		if (retVal != 1) retVal = numHours > 0 ? -1 : 0;
		return retVal;
	}

	/**
	 * Returns the first covering window in list order, using the same day and previous-day tests
	 * as checkAvailability. It returns null when nothing matches or either argument is null.
	 */
	static public WTRAvailabilityHour findCurrentHour(Calendar calendar, List<? extends WTRAvailabilityHour> availability)
	{
		WTRAvailabilityHour retVal = null;
		if (calendar == null) return retVal;
		if (availability == null) return retVal;

		// Get day of week
		int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (day == 0) day = 7;
		int previousDay = day - 1;
		if (previousDay == 0) previousDay = 7;

		// Get time
		int time = 3600 * calendar.get(Calendar.HOUR_OF_DAY) +
				60 * calendar.get(Calendar.MINUTE) +
				calendar.get(Calendar.SECOND);
		int modifiedTime = time + (24 * 3600);

		// Check availability
		for (WTRAvailabilityHour hour: availability) {
			if (hour.getDayOfWeek() == day) {
				if (hour.containsTime(time)) {
					retVal = hour;
					break;
				}
			} else if (hour.getDayOfWeek() == previousDay) {
				if (hour.containsTime(modifiedTime)) {
					retVal = hour;
					break;
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns the price string of the covering window with the numerically lowest price, keeping
	 * the first one on ties. The result is "null" when no priced window applies. A price that is
	 * not numeric makes Double.parseDouble throw NumberFormatException.
	 */
	static public String getLowestPrice(Calendar calendar, List<? extends WTRAvailabilityHour> availability)
	{
		String retVal = "null";
		if (calendar == null) return retVal;
		if (availability == null) return retVal;

		// Get day of week
		int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (day == 0) day = 7;
		int previousDay = day - 1;
		if (previousDay == 0) previousDay = 7;

		// Get time
		int time = 3600 * calendar.get(Calendar.HOUR_OF_DAY) +
				60 * calendar.get(Calendar.MINUTE) +
				calendar.get(Calendar.SECOND);
		int modifiedTime = time + (24 * 3600);

		// Check availability
		for (WTRAvailabilityHour hour: availability) {
			String price;
			// Today's windows are tested with inclusive bounds directly, not through containsTime.
			if (hour.getDayOfWeek() == day && time >= hour.getStartTime() && time <= hour.getEndTime()) {
				price = hour.getPrice();
				if (price == null || price.equals("null")) continue;
				if (!retVal.equals("null")) {
					double oldPrice = Double.parseDouble(retVal);
					double newPrice = Double.parseDouble(price);
					if (newPrice < oldPrice) {
						retVal = price;
					}
				} else {
					retVal = price;
				}
			} else if (hour.getDayOfWeek() == previousDay){
				// For yesterday's windows only the end bound is tested against the time shifted by
				// 24 hours.
				if (modifiedTime <= hour.getEndTime()) {
					price = hour.getPrice();
					if (price == null || price.equals("null")) continue;
					if (!retVal.equals("null")) {
						double oldPrice = Double.parseDouble(retVal);
						double newPrice = Double.parseDouble(price);
						if (newPrice < oldPrice) {
							retVal = price;
						}
					} else {
						retVal = price;
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Requires the day to be 1 to 7 and start <= end; a window whose times are both -1 passes.
	 */
	private boolean isValid()
	{
		int	dayOfWeek = getDayOfWeek();
		int	startTime = getStartTime();
		int	endTime = getEndTime();
		return dayOfWeek > 0 && dayOfWeek < 8 && startTime <= endTime;
	}
	
	private boolean containsTime(int time)
	{
		int	startTime = getStartTime();
		int	endTime = getEndTime();
		// Both bounds are inclusive; a window that ends at 79200 still covers 22:00:00 exactly.
		return (startTime != -1) && (endTime != -1) && time >= startTime && time <= endTime;
	}

	public final String getFormattedEndTime()
	{
		return formatTime(getEndTime());
	}

	/**
	 * Compares hash codes first as a cheap rejection, then all five fields. A null description
	 * counts as "".
	 */
	@Override
	public boolean equals(Object otherUncast)
	{
		if (this == otherUncast) return true;
		if (otherUncast instanceof WTRAvailabilityHour) {
			WTRAvailabilityHour other = (WTRAvailabilityHour) otherUncast;
			int	myHash = this.hashCode();
			int	otherHash = other.hashCode();
			if (myHash != otherHash) {
				return false;
			}
			int	myDayOfWeek = getDayOfWeek();
			int	myStartTime = getStartTime();
			int	myEndTime = getEndTime();
			String	myDescription = getDescription();
			if (myDescription == null) myDescription = "";
			String myPrice = getPrice();
			int	otherDayOfWeek = other.getDayOfWeek();
			int	otherStartTime = other.getStartTime();
			int	otherEndTime = other.getEndTime();
			String	otherDescription = other.getDescription();
			if (otherDescription == null) otherDescription = "";
			String	otherPrice = other.getPrice();

			return	myStartTime == otherStartTime &&
					myEndTime == otherEndTime &&
					myDayOfWeek	== otherDayOfWeek &&
					myPrice.equals(otherPrice) &&
					myDescription.equals(otherDescription);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Uses the usual 17/31 mix; a null description contributes 0.
		int hash = 17;
		hash = hash*31 + getDayOfWeek();
		hash = hash*31 + getStartTime();
		hash = hash*31 + getEndTime();
		hash = hash*31 + getPrice().hashCode();
		hash = hash*31 + (getDescription() != null ? getDescription().hashCode() : 0);
		return hash;
	}
	
	@Override
	public String toString()
	{
		return	super.toString() +
				" dayOfWeek = " + getDayOfWeek() +
				" (" +
				(getDayOfWeek()==1 ? "Monday" : getDayOfWeek()==2 ? "Tuesday" :
				 getDayOfWeek()==3 ? "Wednesday" : getDayOfWeek()==4 ? "Thursday" :
				 getDayOfWeek()==5 ? "Friday" : getDayOfWeek()==6 ? "Saturday" :
				 getDayOfWeek()==7 ? "Sunday" : "INVALID") +
				") startTime = " + getStartTime() +
				" (" + formatTime(getStartTime()) + ")" +
				" endTime = " + getEndTime() +
				" (" + formatTime(getEndTime()) + ")" +
				" price = " + getPrice();
	}

	/**
	 * Converts "H:MM" to seconds, so "9:30" gives 34200. Any string without exactly one colon
	 * gives -1. Non-numeric parts throw NumberFormatException, and seconds are never parsed.
	 */
	private static int parseTime(String s)
	{
		String[] parts = s.split(":");
		if (parts.length != 2) return -1;
		return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
	}
	
	/**
	 * Returns null for a negative time and folds times past midnight back into one day. Example:
	 * 93600 becomes 7200, shown as "2:00 AM"; 0 becomes "12:00 AM" and 45000 becomes "12:30 PM".
	 */
	public static String formatTime(int time)
	{
		if (time < 0) return null;
		while (time >= 24*3600) {
			time -= 24*3600;
		}
		int hours = time / 3600;
		time -= hours * 3600;
		int minutes = time / 60;

		if (hours == 0) {
			return String.format(Locale.US, "%d:%02d AM", 12, minutes);
		} else if (hours == 12) {
			return String.format(Locale.US, "%d:%02d PM", hours, minutes);
		} else if (hours > 12) {
			hours -= 12;
			return String.format(Locale.US,"%d:%02d PM", hours, minutes);
		} else {
			return String.format(Locale.US,"%d:%02d AM", hours, minutes);
		}
	}
}
