package com.tencent.belnonor.ui.newsync.synclogic;

/**
 * The dispatcher matches listeners by getSyncState and calls handleMessage2 only after
 * doctorDetectLoginReturnNeedSync2 returns true.
 */
public interface SyncMessageListener {
    /**
     * 监听到 消息后的处理
     */
    boolean handleMessage2(SyncMessage msg);

    /**
     * SyncMessage 中的 SyncState 标识 用于注册监听
     */
    int getSyncState();

    /**
     * 每次监听到 SyncMessage 后，是否需要进一步处理
     */
    boolean doctorDetectLoginReturnNeedSync2();
}
