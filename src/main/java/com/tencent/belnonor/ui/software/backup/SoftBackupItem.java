package com.tencent.belnonor.ui.software.backup;

import com.tencent.belnonor.ui.software.SoftwareItem;

/**
 * 软件备份条目
 */
public class SoftBackupItem extends SoftwareItem {
    /**
     * Chooses the row layout the adapter draws.
     */
    public BackupState state;
    /**
     * Toggled only for BACKUP_APK and BACKUP_CLOUD rows.
     */
    public boolean selected;
    public long sizeBytes;
    public String versionName;
    /**
     * Backup progress in percent, drawn by the backing-up row.
     */
    public int progress;

}
