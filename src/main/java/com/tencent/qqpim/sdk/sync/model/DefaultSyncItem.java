/*
 * A SyncItem subclass that adds nothing; its constructor only calls the base constructor.
 */
package com.tencent.qqpim.sdk.sync.model;

/**
 * 默认同步条目
 */
public class DefaultSyncItem extends SyncItem {

    public DefaultSyncItem() {
        super();
    }

}
