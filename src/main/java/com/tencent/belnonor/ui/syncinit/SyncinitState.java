/*
 * Holds process-wide progress counters and the current sync type and display status for the sync
 * screens in one lazily created singleton.
 */
package com.tencent.belnonor.ui.syncinit;

public class SyncinitState {
    private static volatile SyncinitState instance;

    // 备份进度
    public int backupProgress = 0;
    // 恢复进度
    public int downloadProgress = 0;
    // 备份项总数
    public int backupCount = 0;
    // 恢复项总数
    public int downloadCount = 0;
    // 错误项数
    public int errorCount = 0;
    // 恢复备份是否自动开始
    public boolean autoStart = true;
    public int failedItems = -1;
    public int currentIndex;
    public int finishedItems;
    public int totalItems;
    // 当前同步类型
    public SyncType syncType = SyncType.NONE;
    // 当前需要显示的状态
    public SyncinitSyncFragment.SyncStatus status = SyncinitSyncFragment.SyncStatus.SYNCING;

    private SyncinitState() {
    }

    public static SyncinitState getInstance() {
        // Double-checked locking; the volatile field makes the fully constructed instance visible
        // to other threads.
        if (instance == null) {
            synchronized (SyncinitState.class) {
                if (instance == null) {
                    instance = new SyncinitState();
                }
            }
        }
        return instance;
    }

    public static void reset(){
        synchronized(SyncinitState.class){
            // Replaces the instance with a fresh one holding default values; references obtained
            // earlier still point at the old object.
            instance = new SyncinitState();
        }
    }

    public enum SyncType {
        NONE,BACKUP,DOWNLOAD
    }

}
