package com.tencent.belnonor.sdk.sync.datasync.dhw;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

/**
 * 同步消息处理接口
 *
 */
public interface SyncMessageHandler {
	/**
	 * 分发消息
	 * @param message
	 */
	public void dispatchMessage2(PMessage message);
}
