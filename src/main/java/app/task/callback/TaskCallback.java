/*
 * Callback told of a task change with two ints and a flag.
 */
package app.task.callback;

public interface TaskCallback {
    void onTaskChanged(int i, int i2, boolean z);
}
