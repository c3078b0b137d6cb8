/*
 * Plain mutable record of one tracked item: a name, begin and end markers, and a byte count.
 */
package app.branoza;

public class SpeedEntry {
    public String name;
    public int begin;
    public int end;

    public long bytes;
}
