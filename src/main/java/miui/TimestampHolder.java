/*
 * One shared, mutable, unsynchronized timestamp that starts at 0.
 */
package miui;

public class TimestampHolder {
    public static long timestamp = 0L;
}
