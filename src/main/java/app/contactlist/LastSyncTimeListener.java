/*
 * Receives the last contact sync time once ContactSyncManager fetches it.
 */
package app.contactlist;

public interface LastSyncTimeListener {

    void onLastSyncTime(long lastSyncTime);

}
