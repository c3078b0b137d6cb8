/*
 * Holds filter settings (tags, a count and a time range) and turns the range into a cutoff time in
 * milliseconds, counted back from the current local date. Only the range is used for the cutoff;
 * tags and count are plain stored values.
 */
package com.tencent.belnonor.ui.object;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeFilter {
	public static enum TimeRange{
		TIME_ONE_MONTH,
		TIME_THREE_MONTH,
		TIME_SIX_MONTH,
		TIME_ONE_YEAR,
		TIME_ALL
	}
	private ArrayList<String> tags = null;
	public ArrayList<String> getTags() {
		return tags;
	}
	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public TimeRange getRange() {
		return range;
	}
	public void setRange(TimeRange range) {
		this.range = range;
	}
	private int count = 0;
	private TimeRange range ;	
	/**
	 * Steps the year and month back according to the range, then rebuilds the date with the
	 * original day clamped to the target month's length and the hours, minutes and seconds zeroed.
	 * A null range matches no branch and gives today at midnight.
	 */
	public long getCutoffTime() {
		long ret = 0;
		// Zero is the epoch, so TIME_ALL puts no lower bound on times.
		if(getRange() == TimeRange.TIME_ALL) {
			ret = 0;
		} else {
			long now = System.currentTimeMillis();
			Date nowDate = new Date(now);
			int year = nowDate.getYear();
			int month = nowDate.getMonth();
			int date = nowDate.getDate();
			if(getRange() == TimeRange.TIME_ONE_MONTH) {
				if(month == 1) {
					year--;
					month = 12;
				} else {
					month --;					
				}
			} else if(getRange() == TimeRange.TIME_THREE_MONTH) {
				if(month <= 3) {
					year--;
					month = 12 - (3 - month);
				} else {
					month -= 3;
				}
			} else if(getRange() == TimeRange.TIME_SIX_MONTH) {
				if(month <= 6) {
					year--;
					month = 12 - (6 - month);
				} else {
					month -= 6;
				}
			} else if(getRange() == TimeRange.TIME_ONE_YEAR) {
				year--;				
			}
			// The day is set to 1 before the year and month change, so a day such as the 31st
			// cannot roll the date into the following month while the target month is being set.
			nowDate.setDate(1);
			nowDate.setYear(year);
			nowDate.setMonth(month);
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(nowDate);
			int dayInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Example: on 31 May (month 4), one month back gives month 3, April, which has 30
			// days, so the day is clamped to 30.
			if(date <= dayInMonth) {
				nowDate.setDate(date);
			} else {
				nowDate.setDate(dayInMonth);
			}
			nowDate.setHours(0);
			nowDate.setMinutes(0);
			nowDate.setSeconds(0);
			ret = nowDate.getTime();
		}
		return ret;
	}
}
