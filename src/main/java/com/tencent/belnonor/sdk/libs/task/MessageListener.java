/*
 * Callbacks for a start event, for each PMessage, and for error reports keyed by cid.
 */
package com.tencent.belnonor.sdk.libs.task;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

/**
 * 
 * 消息侦听器
 *
 */
public interface MessageListener {
	public void onStart();
	public void handleMessage(PMessage message);
	public void report(String cid, String errmsg, int errcode);
}
