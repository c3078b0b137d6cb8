package com.tencent.belnonor.sdk.accesslayer.interfaces.localsync;

import java.util.List;

import app.scan2.AppEntry;

/**
 * 本地同步的恢复处理类
 */
public interface ILocalRestoreProcessor {

    /**
     * Takes the same AppEntry type that onBackupProcessFinish reports.
     */
    public void restoreFromSDCard(AppEntry appEntry, List<Integer> contactType);

    public void userCancel();

}
