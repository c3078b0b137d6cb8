/*
 * Receives each cloud diff result, success or failure, as an Android Message.
 */
package com.tencent.belnonor.bll.cloud;

import android.os.Message;

/**
 * 通讯录差异请求结果通知
 */
public interface DiffListener {
	public void handleMessage2(Message msg);
}
