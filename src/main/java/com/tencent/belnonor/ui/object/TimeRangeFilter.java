/*
 * Holds a time filter's labels, maximum count and chosen TimeRange, and turns the range into a
 * start time in epoch milliseconds. getStartTime moves the current year and month back by the
 * range, keeps the day of month within the target month's length, and sets hours, minutes and
 * seconds to zero.
 */
package com.tencent.belnonor.ui.object;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 定义时间筛选项
 * */
public class TimeRangeFilter {
    // 过滤不同时间而定义不同的类型
    public static enum TimeRange {TIME_ONE_MONTH, TIME_THREE_MONTH, TIME_SIX_MONTH, TIME_ONE_YEAR, TIME_ALL }
    private ArrayList<String> labelList = null;
    // 最大个数
    private int maxCount = 0;
    
    private TimeRange range;

    public ArrayList<String> getLabelList() {
        return labelList;
    }

    public void setLabelList(ArrayList<String> labelList) {
        this.labelList = labelList;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public TimeRange getRange() {
        return range;
    }
    
    public void setRange(TimeRange r) {
        range = r;
    }
    
    public long getStartTime() {
    	
    	// TIME_ALL returns 0 so every timestamp is at or after it; a null range matches none of
    	// the branches below and leaves year and month unchanged.
    	if (getRange() == TimeRange.TIME_ALL) {
    		return 0;
    	}
    	
    	Date date = new Date(System.currentTimeMillis());
    	
    	int year = date.getYear();
    	int month = date.getMonth();
    	int day = date.getDate();
    	if (getRange() == TimeRange.TIME_ONE_MONTH) {
    		if (month == 1) {
    			year--;
    			month = 12;
    		} else {
    			month --;
    		}
    	} else if (getRange() == TimeRange.TIME_THREE_MONTH) {
    		if (month <= 3) {
    			year--;
    			month = 12 - (3 - month);
    		} else {
    			month -= 3;
    		}
    	} else if (getRange() == TimeRange.TIME_SIX_MONTH) {
    		if (month <= 6) {
    			year--;
    			month = 12 - (6 - month);
    		} else {
    			month -= 6;
    		}
    	} else if (getRange() == TimeRange.TIME_ONE_YEAR) {
    		year--;
    	}
    	
    	// The day is set to 1 before year and month change, so a late current day cannot roll the
    	// date into the next month during the shift.
    	date.setDate(1);
    	date.setYear(year);
    	date.setMonth(month);
    	
		Calendar calendar = new GregorianCalendar();  
		calendar.setTime(date);  
		int daycount = calendar.getActualMaximum(Calendar.DATE);
		// Restores the original day if the target month has it, otherwise its last day; e.g. day
		// 31 in a 30-day month becomes 30.
		if (day <= daycount) {
			date.setDate(day);
		} else {
			date.setDate(daycount);
		}
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		
    	return date.getTime();
    }
 
}
