/*
 * Static flag holding whether a check is running and when it last changed. Callers use it to ask
 * whether a check started recently.
 */
package doctor.stats;

public final class RunningState {

    private static long startTime = 0L;
    private static String tag = "DoctorRunningState";
    private static boolean running = false;

    public static synchronized void setRunning(boolean value) {
        running = value;
        // The time is updated on every call, including setRunning(false).
        startTime = System.currentTimeMillis();
    }

    public static synchronized boolean isRecentlyRunning() {
        long duration = System.currentTimeMillis() - startTime;
        // True only while running and within five minutes (300,000 ms) of the last call. Example:
        // a run set six minutes ago reads as not recent.
        return running && duration <= 5 * 60 * 1000;
    }

}
