/*
 * Reads the "forbidList" key, splits it on "&&" and fills a ShortcutForbidConfig; a file with no
 * map gives null.
 */
package app.shortcut3;

import com.tencent.wscl.wslib.platform.FileLog;

import app.configfile.parse.AbsConfigFileParser;
import app.config2.ConfigResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ShortcutForbidConfigParser extends AbsConfigFileParser {
	
	private static final String LOG_TAG = "ShortcutForbidConfigFileParser";

	@Override
	public ConfigResult getConfig(int fileId) {
		FileLog.logInfo(LOG_TAG, "parseConfigFile() fileId = " + fileId );
		HashMap<String, String> map = parseConfigFile3(fileId);
		if (map == null){
			return null;
		}
		return parseForbidList(map);
	}
	
	private ShortcutForbidConfig parseForbidList(Map<String, String> config) {
		ShortcutForbidConfig result = new ShortcutForbidConfig();
		try {
			//各条目以&&分割
			String forbidList = config.get("forbidList");
			// Without the key the list stays empty, and isAllowed then permits everything.
			// Example: "A@@*@@*&&*@@I@@C" adds two entries.
			if(forbidList != null) {
				String forbidArray[] = forbidList.split("&&");
				if(forbidArray != null && forbidArray.length > 0) {
					result.forbidList.addAll(Arrays.asList(forbidArray));
				}
			}
			return result;
		} catch(Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

}
