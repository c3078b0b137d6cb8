/*
 * Returns a newly constructed SdkInitializer as ISdkInitMgr, so each call yields a distinct
 * initializer.
 */
package com.tencent.belnonor.sdk.accesslayer;

import com.tencent.belnonor.sdk.accesslayer.interfaces.ISdkInitMgr;

import account.login2.SdkInitializer;

/**
 * 创建sdk 初始化器
 *
 */
public class SdkInitFactory {

	/**
	 * 获得sdk 初始化器
	 */
	public static ISdkInitMgr getISdkInitMgr() {
		return new SdkInitializer();
	}

}
