/*
 * Holds one process-wide flag telling whether a sync is running. SyncLogic raises it in startSync
 * and clears it when message 8216 arrives. Reads and writes both take the same lock.
 */
package com.tencent.qqpim.bll.sync;

public class SyncStatus {

    /**
     * 标识当前是否正在同步
     */
    private static volatile boolean syncing = false;

    /**
     * 互斥对象
     */
    private static Object lock = new Object();

    /**
     * 判断当前是否正在同步
     *
     * @return 若正在同步, 返回true, 否则返回false
     */
    public static boolean isSyncing() {
        boolean result = false;

        synchronized (lock) {
            result = syncing;
        }

        return result;
    }

    /**
     * 设置是否在同步的状态
     *
     * @param value
     *            true标识正在同步, 否则false
     */
    public static void setSyncing(boolean value) {
        synchronized (lock) {
            syncing = value;
        }
    }
}
