package timing;

/**
 * Intervals of the background schedule (ScheduleConfig). The system runs repeating alarms at most
 * once a minute, so a configured interval is never taken below one minute.
 */
public final class IntervalUtil {

    /** The shortest interval a repeating alarm can have, in milliseconds. */
    public static final long MIN_INTERVAL = 60 * 1000L;

    private IntervalUtil() {
    }

    /** intervalMillis, raised to MIN_INTERVAL when it is shorter. */
    public static long adjust(long intervalMillis) {
        return Math.max(intervalMillis, MIN_INTERVAL);
    }
}
