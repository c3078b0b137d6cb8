/*
 * Callbacks that report progress, the current soft index, finish with a return code and
 * uninstalled count, and cancel-all.
 */
package com.tencent.transfer.background.softwaredownload.sdk;

public interface ISoftFileRestoreOperatorObserver {
    public void progressChange(int progress);

    public void currentDownloadIndex(int currentSoftIndex);

    public void downloadFinished(int retcode, int nUnInstalledSoftCount);

    /**
     * 用户点击取消
     */
    public void userCancelAll();
}
