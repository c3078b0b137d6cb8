/*
 * Start and stop hooks, implemented here by the restore presenter.
 */
package app.lifecycle2;

public interface Lifecycle {
    void onStart();
    void onStop();
}
