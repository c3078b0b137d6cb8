/*
 * Backup states of a listed app, from candidate selection through progress to outcome; valuesCopy
 * returns a fresh array.
 */
package com.tencent.qqpim.ui.software.backup;

/**
 * 备份软件状态
 */
public enum BackupState {

    BACKUPED,

    BACKUP_CLOUD,

    BACKUP_APK,

    /**
     * 备份中
     */
    BACKUPING,

    /**
     * 备份失败
     */
    BACKUP_FAILED,

    /**
     * 已取消
     */
    BACKUP_CANCEL,

    /**
     * 备份成功
     */
    BACKUP_SUCC;

    public static BackupState[] valuesCopy() {
        return values().clone();
    }

}
