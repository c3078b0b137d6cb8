/*
 * Persists the global config as one delimited string in PreferenceStore and rebuilds it on demand.
 * execute writes the loaded values, or the defaults when loading fails. getGlobalParams reads the
 * string back and splits it, falling back to the same defaults when nothing is stored.
 */
package com.tencent.qqpim.config.registry;

import android.text.TextUtils;

import com.tencent.qqpim.config.parse.ConfigLoader;
import com.tencent.qqpim.config.cloud.GalroDorConfig;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 全局配置文件
 */
public class GlobalConfig implements ConfigStrategy {
    
	private static final String TAG = GlobalConfig.class.getSimpleName();
	
	public GlobalConfig() {
		
	}
	
	@Override
	public void execute() {
		Logger.i(TAG, "execConfigFileStrategy()");
		GalroDorConfig globalParam = ConfigLoader.loadGlobalConfig(ContextHolder.context);
		if(globalParam == null){
			Logger.i(TAG, "globalParams = null");
			globalParam = createDefaultGlobalParams();
		}
		// Persisted as "<cmdVersion>@@<flag>", for example "cloud_quavavex_3_0@@false".
		// parseGlobalParams splits on the same separator, so cmdVersion must not contain "@@".
		StringBuilder sb = new StringBuilder();
		sb.append(globalParam.cmdVersion).append("@@")
		.append(globalParam.isHalfLongConnectionOpen);
		PreferenceStore.getInstance().putString("G_C_F_P", sb.toString());
	}

	/**
	 * 获取全局配置文件用于更新循环命令
	 */
	public GalroDorConfig getGlobalParams() {
		Logger.i(TAG, "getGlobalPrams()");
		GalroDorConfig globalParam = new GalroDorConfig();
		// Until execute has run once the stored value is empty, so callers get the default version
		// with the flag false.
		String globalParams = PreferenceStore.getInstance().getString("G_C_F_P", "");
		if(TextUtils.isEmpty(globalParams)){
			globalParam = createDefaultGlobalParams();
		} else {
			parseGlobalParams(globalParam, globalParams);
		}
		return globalParam;
	}
	
	/**
	 * 创建默认全局配置文件参数
	 */
	private GalroDorConfig createDefaultGlobalParams() {
		GalroDorConfig globalParam = new GalroDorConfig();
		globalParam.cmdVersion = "cloud_quavavex_3_0";
		globalParam.isHalfLongConnectionOpen = false;
		return globalParam;
	}
	
	/**
	 * 解析实体类
	 */
	private void parseGlobalParams(GalroDorConfig globalParam, String globalParams) {
		String[] values = globalParams.split("@@");
		if(values == null || values.length <= 0){
			globalParam = createDefaultGlobalParams();
		}
		// The first field becomes the version. The second is read with Boolean.valueOf, which is
		// true only for "true" in any letter case, so "v@@TRUE" gives true and "v@@no" gives
		// false.
		globalParam.cmdVersion = values[0];
		globalParam.isHalfLongConnectionOpen = Boolean.valueOf(values[1]);
	}
}
