/*
 * Holds one process-wide flag marking whether a sync is running, read and written under a shared
 * lock.
 */
package app.sync;

/**
 * 用于控制同步状态
 */
public class SyncRunningState {
	private static final Object lock = new Object();
    private static volatile boolean running = false;
    
    public static boolean getRunning() {
    	synchronized (lock) {
    		return running;
		}
    }
    
    public static void setRunning(boolean running) {
    	synchronized (lock) {
    		SyncRunningState.running = running;
		}
    }
}
