/*
 * Exposes the cloud-data processor as an interface, returning whatever
 * CloudDataFetcher.getInstance() supplies instead of constructing one here.
 */
package com.tencent.belnonor.sdk.accesslayer;

import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetCloudDataProcessor;

import account.login2.CloudDataFetcher;

/**
 * 创建获取云端数据处理器实例
 *
 */
public class GetCloudDataProcessorFactory {

	/**
	 * 获取一个具体的获取云端数据处理器实例
	 */
	public static IGetCloudDataProcessor getCloudDataProcessor() {
		return CloudDataFetcher.getInstance();
	}

}
