/*
 * Wraps a value together with a use count that starts at zero and the wall-clock millisecond time
 * it was made.
 */
package app.recommend2;

public class TimedItem<T> {
    private T item;
    private int useCount;
    private final long createdAt;

    public TimedItem(T item) {
        this.useCount = 0;
        this.createdAt = System.currentTimeMillis();
        this.item = item;
    }

    @Override
    public String toString() {
        return "[used=" + useCount + "; item=" + item + "]";
    }
}
