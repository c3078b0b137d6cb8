package com.tencent.belnonor.ui.software.backup;

import restore.RestoreItemBase;

/**
 * 软件备份条目
 */
public class SoftBackupItem extends RestoreItemBase {
    /**
     * Chooses the row layout the adapter draws.
     */
    public BackupState state;
    /**
     * Toggled only for BACKUP_APK and BACKUP_CLOUD rows.
     */
    public boolean selected;
    public long sizeBytes;

}
