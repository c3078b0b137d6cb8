/*
 * Reads a flat key/value config and maps ten keys onto a RecommendConfig. Checking switched-on
 * entries for required text is left to RecommendConfigLoader.
 */
package app.recommend3;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParser;
import app.device.ConfigFacade;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Map;

public class RecommendConfigParser extends AbsConfigFileParser {

	public final String wkSwitchKey = "wk_switch";
	public final String wkTitleKey = "wk_title";
	public final String wkBtnKey = "wk_btn";
	public final String wkIconKey = "wk_icon";
	public final String wkJumpUrlKey = "wk_jumpUrl";
	public final String appSwitchKey = "app_switch";
	public final String appTitleKey = "app_title";
	public final String appBtnKey = "app_btn";
	public final String appIconKey = "app_icon";
	public final String appPkgNameKey = "app_pkgName";

	@Override
	public ConfigResult getConfig(int fileId) {
		FileLog.logInfoByObject(this, "parseConfigFile() fileId = " + fileId);

		Map<String, String> map = parseConfigFile3(fileId);
		if (map == null) {
			FileLog.logInfoByObject(this, "null==map");
			// An unreadable config yields null, whereas an exception while parsing below yields
			// the default.
			return null;
		}

		if (ConfigFacade.isReleaseEnv()) {
			FileLog.logInfoByObject(this, "" + map);
		}

		// 根据配置map解析成RecommendConfig对象供外部调用
		RecommendConfig config = null;
		try {
		config = new RecommendConfig();
		
		// Boolean.valueOf yields true only for "true" in any letter case, so a missing or
		// misspelled switch is false.
		config.wkSwitch = Boolean.valueOf(map.get(wkSwitchKey));
		// Text values are copied as they are, and an absent key leaves its field null. The loader
		// rejects that null only if the matching switch is on.
		config.wkTitle = map.get(wkTitleKey);
		config.wkBtn = map.get(wkBtnKey);
		config.wkIcon = map.get(wkIconKey);
		config.wkJumpUrl = map.get(wkJumpUrlKey);
		
		config.appSwitch = Boolean.valueOf(map.get(appSwitchKey));
		config.appTitle = map.get(appTitleKey);
		config.appBtn = map.get(appBtnKey);
		config.appIcon = map.get(appIconKey);
		config.appPkgName = map.get(appPkgNameKey);
		
		} catch (Exception e) {
			if (ConfigFacade.isReleaseEnv()) {
				e.printStackTrace();
			}
			config = RecommendConfig.createDefault();
		}
		return config;
	}

}
