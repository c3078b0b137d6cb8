/*
 * Maps a numeric config type code to a new ConfigStrategy instance, with one class per code, so
 * every call creates a fresh object. A code with no case, including any unlisted or negative
 * value, returns null.
 */
package com.tencent.qqpim.config.registry;

/**
 * 获取配置文件工厂类
 */
public class ConfigFactory {
	/**
	 * 创建相应配置文件获取类
	 */
	public static ConfigStrategy create(int type) { 
		ConfigStrategy configStrategy = null;
		switch(type){
		case 100015:
			configStrategy = new DesktopAnimConfig();
			break;
		case 100013:
			configStrategy = new DoctorConfig();
			break;
		case 100014:
			configStrategy = new ObteRelConfigStrategy();
			break;
		case 100016:
			configStrategy = new SyncRecommendStrategy();
			break;
		case 100012:
			configStrategy = new ConfigFileMoveStrategy();
			break;
		case 100017:
			configStrategy = new GlobalConfig();
			break;
		case 1600:
			configStrategy = new MainRecommendConfig();
			break;
		case 100018:
			configStrategy = new NoopConfig();
			break;
		}
		return configStrategy;
	}
}
