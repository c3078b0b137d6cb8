package com.tencent.belnonor.sdk.sync.datasync.dhw;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

/***
 * 消息接口监听类，用于把同步的状态通知给对应的UI
 */
public interface MessageListener {
	/**
	 * 收到同步相关信息
	 */
	public void onMessage(PMessage msg);

}
