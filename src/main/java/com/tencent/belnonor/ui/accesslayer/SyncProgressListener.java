package com.tencent.belnonor.ui.accesslayer;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

public interface SyncProgressListener {
    /**
     * 同步进度更新提示
     *
     * @param step    同步的第几步
     * @param message 同步步骤变化信息
     */
    void logicSyncProgressChanged(int step, PMessage message);

    /**
     * 同步进度更新提示
     *
     * @param step         同步的第几步
     * @param maxRestore   最大恢复数量
     * @param currSyncSize 当前同步数量
     */
    void logicSyncProgressChanged(int step, int maxRestore, int currSyncSize);

    void getUserIdFinished(int reason, int userId);
}
