package net.velmetor;

/**
 * Listener registered with NetworkLocateManager; called on each notifyLocate, on the notifying
 * thread.
 */
public interface LocateListener {

    void onLocate();
}
