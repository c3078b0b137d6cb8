/*
 * Base of the item types here, holding a start time, an end time and a content string.
 */
package app.config.items;

public class TimedItem {
    public long startTime;
    public long endTime;
    public String content;

}
