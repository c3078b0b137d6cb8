/*
 * Download task for one server list entry, ordered by priority and matched by index alone.
 */
package app.pridano;

public class RecoverTask implements Comparable{
    public String url;
    public int versionCode;
    public int index;
    public String softName;
    public long size;
    public String packageName;
    public int priority;

    @Override
    public int compareTo(Object another) {
        RecoverTask to = (RecoverTask)another;
        return this.comparePriority(to);
    }

    /**
     * The result is negative when this priority is lower, so a task with priority 1 is polled
     * before one with 3.
     */
    public int comparePriority(RecoverTask to) {
        return this.priority - to.priority;
    }

    /**
     * Two tasks for the same index are equal even when their priority or url differ, which is how
     * the queue spots repeats.
     */
    @Override
    public boolean equals(Object another) {
        boolean result;
        if (null == another) {
            result = false;
        } else {
            if (another instanceof RecoverTask) {
                RecoverTask task = (RecoverTask) another;
                result = (this.index == task.index);
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return this.index;
    }
}
