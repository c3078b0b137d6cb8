/*
 * Callbacks for a local backup run: begin, progress with added and deleted item counts, software
 * info, and finish with a BackupItem and result code.
 */
package com.tencent.belnonor.sdk.accesslayer.interfaces.localsync;

import com.tencent.belnonor.sdk.apps.backup.entity.BackupItem;

/**
 * 本地同步的备份的UI相关函数回调
 */
public interface ILocalBackupObserver {

    public void onBackupProgressChange(int index, int addItem, int delItem);

    public void onBackupSoftware(String info);

    public void onBackupProcessBegin();

    public void onBackupProcessFinish(BackupItem appEntry, int ret);

}
