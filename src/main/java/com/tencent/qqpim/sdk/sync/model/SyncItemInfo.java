/*
 * Minimal view of a sync item: timestamp, key, extra string and hash setter.
 */
package com.tencent.qqpim.sdk.sync.model;

/**
 * 同步条目信息
 */
public interface SyncItemInfo {

    public long getTimestamp();

    public String getKey();

    public void setExtra(final String extra);

    public void setHash(String hash);

    public String getExtra();
}
