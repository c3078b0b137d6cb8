package com.tencent.qqpim.config.model;

/**
 * 配置信息头。
 */
public class ConfigEnvelope {

	/**
	 * 版本号
	 */
	public int versionCode;
	/**
	 * 标志
	 */
	public int flags;
	/**
	 * 负载数据
	 */
	public byte[] payload;
}
