package com.tencent.belnonor.ui.software.backup;

/**
 * 备份状态
 */
public enum BackupState {
    /***
     * 已经备份过了
     */
    BACKUPED,

    /**
     * 可以云备份
     */
    BACKUP_CLOUD,

    /**
     * 能apk备份
     */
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
     * 备份取消
     */
    BACKUP_CANCEL,

    /**
     * 备份成功
     */
    BACKUP_SUCC,
}
