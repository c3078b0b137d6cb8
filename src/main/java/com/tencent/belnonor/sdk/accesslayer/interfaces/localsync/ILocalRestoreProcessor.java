package com.tencent.belnonor.sdk.accesslayer.interfaces.localsync;

import java.util.List;

import com.tencent.belnonor.sdk.apps.backup.entity.BackupItem;

/**
 * 本地同步的恢复处理类
 */
public interface ILocalRestoreProcessor {

    /**
     * Takes the same BackupItem type that onBackupProcessFinish reports.
     */
    public void restoreFromSDCard(BackupItem appEntry, List<Integer> contactType);

    public void userCancel();

}
