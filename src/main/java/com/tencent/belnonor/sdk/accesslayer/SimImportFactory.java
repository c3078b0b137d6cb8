/*
 * Creates a new SimImportOperator around the caller's observer for each SIM import request and
 * returns it as ISimImportProcessor.
 */
package com.tencent.belnonor.sdk.accesslayer;

import com.tencent.belnonor.sdk.accesslayer.interfaces.sim.ISimImportObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.sim.ISimImportProcessor;

import account.login2.SimImportOperator;

/**
 * 创建SIM卡导入的相关的处理器
 *
 */
public class SimImportFactory {

	/**
	 * 为SIM卡导入创建一个操作类
	 */
	public static ISimImportProcessor getSimImportProcessor(ISimImportObserver observer) {
		return new SimImportOperator(observer);
	}
}
