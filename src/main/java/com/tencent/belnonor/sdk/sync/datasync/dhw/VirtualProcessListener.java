/*
 * Callback through which a virtual progress thread reports each tick and its final message.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

/**
 * 延迟进度的监听
 */
public interface VirtualProcessListener {
    public void notifyVirtualProcessMessage(PMessage msg);
}
