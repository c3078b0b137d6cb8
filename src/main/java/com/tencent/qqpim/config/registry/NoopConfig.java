/*
 * A config strategy whose execute only writes a log line; ConfigFactory returns it for type code
 * 100018.
 */
package com.tencent.qqpim.config.registry;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * 空操作类，该类通常用于配置文件不需要进行任何额外
 * 操作的配置文件
 */
public class NoopConfig implements ConfigStrategy {

    private static final String TAG = NoopConfig.class.getSimpleName();
	
	public NoopConfig() {
		
	}
	
	@Override
	public void execute() {
		Logger.i(TAG, "execConfigFileStrategy()");
	}
}
