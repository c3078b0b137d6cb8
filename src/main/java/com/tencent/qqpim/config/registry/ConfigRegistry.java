/*
 * Typed accessors over ConfigFactory. Each one passes a fixed type code, casts the new strategy to
 * its concrete class and returns it. Every call therefore yields a separate object, and any state
 * that outlives the call sits in the classes' persisted preferences. Most accessors pass a null
 * factory result straight through, while the global and main-recommend accessors build a default
 * instance instead.
 */
package com.tencent.qqpim.config.registry;

/**
 * 配置文件访问注册器，外部可通过这种方式访问配置文件
 */
public class ConfigRegistry {

	/**
	 * 获取桌面动画
	 */
	public static DesktopAnimConfig getDesktopAnimConfig() {
		DesktopAnimConfig desktopAnimConfig = null;
		// The cast relies on ConfigFactory mapping 100015 to DesktopAnimConfig; pointing that code
		// at another class would make this throw ClassCastException.
		desktopAnimConfig = (DesktopAnimConfig) ConfigFactory.create(100015);
		if(desktopAnimConfig == null) {
			return null;
		}
		return desktopAnimConfig;
	}
	
	/**
	 * 获取医生加速提示信息
	 */
	public static DoctorConfig getDoctorConfig() {
		DoctorConfig doctorConfig = null;
		doctorConfig = (DoctorConfig) ConfigFactory.create(100013);
		if(doctorConfig == null) {
			return null;
		}
		return doctorConfig;
	}
	
	/**
	 * 获取软件盒子配置
	 */
	public static ConfigFileMoveStrategy getVersion() {
		ConfigFileMoveStrategy obterelConfig = null;
		obterelConfig = (ConfigFileMoveStrategy) ConfigFactory.create(100012);
		if(obterelConfig == null) {
			return null;
		}
		return obterelConfig;
	}
	
	/**
	 * 获取同步推荐策略
	 */
	public static SyncRecommendStrategy getSyncRecommendStrategy() {
		SyncRecommendStrategy syncRecommendStrategy = null;
		syncRecommendStrategy = (SyncRecommendStrategy) ConfigFactory.create(100016);
		if(syncRecommendStrategy == null) {
			return null;
		}
		return syncRecommendStrategy;
	}

	/**
	 * 获取同步推荐配置
	 */
	public static ObteRelConfigStrategy getSyncRecommendConfig() {
		ObteRelConfigStrategy syncRecommendConfig = null;
		syncRecommendConfig = (ObteRelConfigStrategy) ConfigFactory.create(100014);
		if(syncRecommendConfig == null) {
			return null;
		}
		return syncRecommendConfig;
	}
	
	/**
	 * 获取全局配置文件
	 */
	public static GlobalConfig getGlobalConfig() {
		GlobalConfig globalConfig = null;
		globalConfig = (GlobalConfig) ConfigFactory.create(100017);
		if(globalConfig == null) {
			// Unlike the earlier accessors, this one never returns null, so callers can call
			// methods on the result directly.
			globalConfig = new GlobalConfig();
		}
		return globalConfig;
	}
	
	/**
	 * 获取主界面推荐的配置文件
	 */
	public static MainRecommendConfig getMainRecommendConfig() {
		MainRecommendConfig mainRecommendConfig = null;
		mainRecommendConfig = (MainRecommendConfig) ConfigFactory.create(1600);
		if(mainRecommendConfig == null) {
			mainRecommendConfig = new MainRecommendConfig();
		}
		return mainRecommendConfig;
	}
}
