/*
 * Fetches the recommendation config through the strategy registry. It swaps in the switched-off
 * default when the fetch fails or when an enabled entry lacks required text.
 */
package app.recommend3;

import android.text.TextUtils;

import app.config.strategy.ConfigStrategyRegistry;
import app.device.ConfigFacade;
import com.tencent.wscl.wslib.platform.FileLog;

public class RecommendConfigLoader {

	public RecommendConfig loadConfig() {
		RecommendConfig param = null;
		try {
			// A failed lookup, or a result of another type that makes the cast throw, is caught
			// and leaves param null, so the default is used.
			param = (RecommendConfig) ConfigStrategyRegistry.createStrategy(40679).getConfigData();
		} catch (Exception e) {
			if (ConfigFacade.isReleaseEnv()) {
				e.printStackTrace();
			}
		}
		if (!isValid(param)) {
			param = RecommendConfig.createDefault();
		}
		if (ConfigFacade.isReleaseEnv()) {
			FileLog.logInfoByObject(this, "param=" + param);
		}
		return param;
	}

	/**
	 * 当wkSwitch为true时, wkJumpUrl, wkTitle, wkBtn均有值
	 * 当appSwitch为true时, appPkgName, appTitle, appBtn均有值
	 * @param param
	 * @return param是否有效
	 */
	private boolean isValid(RecommendConfig param) {
		if (param == null) {
			return false;
		}
		// Icons are not checked, and a disabled entry passes whatever its text fields hold.
		if (param.wkSwitch && 
				(
				TextUtils.isEmpty(param.wkTitle) ||
				TextUtils.isEmpty(param.wkBtn) || 
				TextUtils.isEmpty(param.wkJumpUrl))
				){
			return false;
		}
		if (param.appSwitch && 
				(
				TextUtils.isEmpty(param.appTitle) ||
				TextUtils.isEmpty(param.appBtn) || 
				TextUtils.isEmpty(param.appPkgName))
				){
			return false;
		}
		
		return true;
	}

}
