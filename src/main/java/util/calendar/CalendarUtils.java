package util.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarUtils {
	/**
	 * Mutates and returns the same calendar. HOUR_OF_DAY and HOUR are both cleared because either
	 * can fix the time of day.
	 */
	public static GregorianCalendar clearTime(GregorianCalendar calendar) {
		calendar.clear(Calendar.HOUR_OF_DAY);
		calendar.clear(Calendar.HOUR);
		// AM_PM must be cleared too, otherwise afternoon times resolve to 12:00
		calendar.clear(Calendar.AM_PM);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
		return calendar;
	}
	
    /**
     * Calculates integer number of days between two dates.
     * <p/>
     * The returned value is negative if fromDate is before toDate
     * 
     * @param fromDate beginning of the period
     * @param toDate end of the period
     * @return integer number of days
     */
    public static int daysBetween(final long fromDate, final long toDate) {
        GregorianCalendar from = new GregorianCalendar();
        from.setTimeInMillis(fromDate);
        from = clearTime(from);
        GregorianCalendar to = new GregorianCalendar();
        to.setTimeInMillis(toDate);
        to = clearTime(to);
        int diff = 0;
        // The value is from minus to, after both are moved to midnight. A fromDate three calendar
        // days after toDate gives 3, whatever the times of day.
        diff = (int) Math.round((from.getTimeInMillis() - to.getTimeInMillis())/(1000.0*60*60*24));
        return diff;
    }

}
