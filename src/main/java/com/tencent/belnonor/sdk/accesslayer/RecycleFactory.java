/*
 * Builds a new CloudRecycleProcessor on each call from the user name and the responseNow flag, and
 * returns it typed as IRecycleProcessor.
 */
package com.tencent.belnonor.sdk.accesslayer;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.IRecycleProcessor;

import app.sdk.recycle.CloudRecycleProcessor;

/**
 * 获取回收站方案处理器
 *
 */
public class RecycleFactory {


	/**
	 * 获取回收站方案处理器
	 * @param userName 用户名
	 */
	public static IRecycleProcessor getRecycelProcessor(Context context, String userName, boolean responseNow) {
		return new CloudRecycleProcessor(userName, responseNow);
	}

}
