package com.tencent.qqpim.config.registry;

/**
 * 配置文件策略类
 */
public interface ConfigStrategy {

	/**
	 * 执行
	 */
	public void execute();
	
}
