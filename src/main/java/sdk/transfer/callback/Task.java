/*
 * Base for schedulable work, with a priority that defaults to 0. Subclasses implement submit,
 * execute and release. The byte counters return 0 unless a subclass overrides them.
 */
package sdk.transfer.callback;

public abstract class Task implements Comparable {
    private int priority = 0;

    @Override
    public int compareTo(Object obj) {
        // A raw Comparable, so comparing with a non-Task throws ClassCastException.
        return compareToTask((Task) obj);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int compareToTask(Task another) {
        if (another == null) {
            return 1;
        }
        // Positive when this task has the higher priority. For example, priorities 10 and 3 give
        // 7. A null argument gives 1.
        return this.priority - another.getPriority();
    }

    public abstract TaskHandle submit(Task task);

    public abstract void execute();

    public abstract void release();

    public long getSentBytes() {
        return 0;
    }

    public long getRecvBytes() {
        return 0;
    }

}
