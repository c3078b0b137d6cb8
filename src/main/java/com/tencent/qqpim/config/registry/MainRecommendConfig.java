/*
 * Handles the main-screen recommendation config. execute accepts a loaded config only if it is
 * marked valid and the current time lies inside its start-to-end window. It then stores the config
 * as a string in PreferenceStore and updates the red dots, notifying a registered listener when a
 * dot is switched on. getMainRecommendConfigParam parses the stored string back and falls back to
 * an invalid default entity. The listener is a static field shared by all instances and is read
 * and written only under the class lock.
 */
package com.tencent.qqpim.config.registry;

import com.tencent.qqpim.config.parse.ConfigLoader;
import com.tencent.qqpim.config.recommend.MainRecommendParser;
import app.reddot.RedDotManager;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 主界面推荐区域配置文件
 */
public class MainRecommendConfig implements ConfigStrategy {

	private static final String TAG = MainRecommendConfig.class.getSimpleName();
	
	public MainRecommendConfig() {
		
	}
	
	@Override
	public void execute() {
		Logger.i(TAG, "execConfigFileStrategy()");
		com.tencent.qqpim.config.recommend.MainRecommendConfig param = ConfigLoader.loadMainRecommendConfig(ContextHolder.context);
		long currentTime = System.currentTimeMillis();
		// Both ends of the window are inclusive against System.currentTimeMillis. A window that
		// ends before it starts is rejected, and a rejected config leaves the previously stored
		// string untouched.
		if (param != null && param.isValid == true && currentTime <= param.endTime && currentTime >= param.startTime && param.endTime >= param.startTime) {	
			String mainRecommendString = MainRecommendParser.convertToString2(param);
			Logger.i(TAG, mainRecommendString);
			if(mainRecommendString == null) {
				Logger.i(TAG, "mainRecommendString == null");	
				// A failed conversion stores the empty default string, which overwrites any
				// earlier entry.
				mainRecommendString = getDefaultMainRecommend();
			}
			PreferenceStore.getInstance().putString("M_R_C_F_U", mainRecommendString);
			// 设置是否需要新功能红点
			if (param != null) {
				Logger.i(TAG, "execConfigFileStrategy() param.isRedDotNeeded = " + param.isRedDotNeeded);
				// The right dot follows the flag both ways, but the left dot and the listener are
				// touched only when the flag is true, so a false value never clears them.
				RedDotManager.getInstance().setMainRightRedDot(param.isRedDotNeeded);
				// 设置是否需要新功能红点
				if (param.isRedDotNeeded) {
					RedDotManager.getInstance().setMainLeftRedDot(param.isRedDotNeeded);
					synchronized (MainRecommendConfig.class) {
						if (mListener != null) {
							Logger.i(TAG, "mListener != null");
							mListener.onRedDotChanged(param.isRedDotNeeded);
						} else {
							Logger.i(TAG, "mListener == null");
						}
					}
				}
			}
		} else {
			Logger.e(TAG, "execConfigFileStrategy() invalide config file");
		}
	}
	
	/**
	 * 获取主界面推荐配置文件
	 */
	public com.tencent.qqpim.config.recommend.MainRecommendConfig getMainRecommendConfigParam() {
		Logger.i(TAG, "getMainRecommendConfigParam()");
		// When nothing is stored, the empty default is handed to the parser; if that yields null,
		// the caller gets an entity with isValid false.
		String mainRecommend = PreferenceStore.getInstance().getString("M_R_C_F_U", getDefaultMainRecommend());
		Logger.i(TAG, "mainRecommend=" + mainRecommend);
		com.tencent.qqpim.config.recommend.MainRecommendConfig param = MainRecommendParser.parseMainRecommend(mainRecommend);
		if(param == null) {
			Logger.i(TAG, "param == null");	
			param = createDefaultConfig();
		} 
		return param;
	}
	
	/**
	 * 获取默认主界面业务推荐字符串
	 */
	private String getDefaultMainRecommend() {
		return "";
	}
	
	/**
	 * 创建默认的主界面推荐实体类
	 */
	private com.tencent.qqpim.config.recommend.MainRecommendConfig createDefaultConfig() {
		com.tencent.qqpim.config.recommend.MainRecommendConfig param = new com.tencent.qqpim.config.recommend.MainRecommendConfig();
		param.isValid = false;
		return param;
	}
	
	/**
	 * 设置回调
	 */
	public void setListener(MainRecommendListener listener) {
		synchronized (MainRecommendConfig.class) {
			mListener = listener;
			Logger.i(TAG, "sListener = " + mListener);
		}
	}
	
	/**
	 * 取消回调
	 */
	public void unregisterListener() {
		synchronized (MainRecommendConfig.class) {
			Logger.i(TAG, "unregisterListener()");
			mListener = null;
		}
	}
	
	private static MainRecommendListener mListener;
	
	public interface MainRecommendListener {
		public void onRedDotChanged(boolean isRedDotNeeded);
	}
}
