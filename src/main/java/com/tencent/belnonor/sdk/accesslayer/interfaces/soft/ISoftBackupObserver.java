/*
 * Software backup callbacks keyed by work number and package name: progress percent, task result
 * and an all-finished event.
 */
package com.tencent.belnonor.sdk.accesslayer.interfaces.soft;

/**
 * 软件备份UI回调
 *
 */
public interface ISoftBackupObserver {
    public void softBackupTaskFinished(int lastWorkNO, String pkgName, int result);

    public void softBackupTaskAllFinish();

    public void softBackupProgressChanged(int workNo, String pkgName, int percent);
}
