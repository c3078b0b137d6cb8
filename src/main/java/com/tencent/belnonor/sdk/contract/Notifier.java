/*
 * Declares two calls that post to an Android Handler: a bare status, or a result with value,
 * status byte, detail and an int.
 */
package com.tencent.belnonor.sdk.contract;

import android.os.Handler;

public interface Notifier {

	/**
	 * 通知原始状态
	 * 
	 * @param status
	 */
	public abstract void notifyStatus(Handler callback, String status);

	/**
	 * 通知特定结果
	 * 
	 * @param status
	 */
	public abstract void notifyResult(Handler callback, String result, String value, byte status, String detail, int interruppted);
	
}
