/*
 * Builds a KillProcessConfig from a key-value config file. getConfig reads the file with
 * parseConfigFile3, and buildKillProcessConfig splits the whiteApp and blackApp values on '|' into
 * the two lists.
 */
package app.config.killprocess;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 强杀进程的配置文件解析
 */
public class KillProcessConfigParser extends AbsConfigFileParser {
	@Override
	public ConfigResult getConfig(int fileId) {
		FileLog.logInfo("KillProcessConfigFileParser", "parseConfigFile() fileId = " + fileId);
		HashMap<String, String> bodyKeyValue = parseConfigFile3(fileId);
		if (bodyKeyValue == null)
			return null;

		return buildKillProcessConfig(bodyKeyValue);
	}

	private ConfigResult buildKillProcessConfig(Map<String, String> bodyKeyValue) {
		KillProcessConfig config = new KillProcessConfig();
		try {
			// whiteApp
			String whiteApp = bodyKeyValue.get("whiteApp");
			// A missing or empty key leaves that list empty instead of failing.
			if (!TextUtils.isEmpty(whiteApp)) {
				// The pipe is escaped because split takes a regex. For example, "a|b||c" gives a,
				// b, an empty string and c, and the empty entry is added as is.
				String[] cls = whiteApp.split("\\|");
				if (null != cls && cls.length > 0) {
					for (String str : cls) {
						config.whiteApps.add(str);
					}
				}
			}

			// blackApp
			String blackApp = bodyKeyValue.get("blackApp");
			if (!TextUtils.isEmpty(blackApp)) {
				String[] cls = blackApp.split("\\|");
				if (null != cls && cls.length > 0) {
					for (String str : cls) {
						config.blackApps.add(str);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return config;
	}
}
