/*
 * Declares a progress callback keyed by task id, plus a query for the current index.
 */
package app.sync3;

public interface StatusReporter {
    void reportStatus(int taskId, int totalItems, int processedItems, int currentProgress, Object cookie);

    int getCurrentIndex();
}
