/*
 * Reads a flat key-value config file into a MainRecommendConfig. getConfig fetches the map with
 * parseConfigFile3 and hands a non-empty map to buildMainRecommendConfig. That method runs
 * parseMainRecommendConfig twice over the same map: first with validation, which decides whether
 * any config is returned at all, then without validation to fill the native-download fields. Every
 * exception is caught and turned into null, so callers get either a checked config or nothing.
 */
package app.config.mainrecommend;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParser;
import configfile.util.ConfigFileUtil;

/**
 * 
 * @ Description: MainRecommendConfigFileParser
 */
public class MainRecommendConfigParser extends AbsConfigFileParser
{
	@Override
	public ConfigResult getConfig(int fileId)
	{
		FileLog.logInfo("MainRecommendConfigFileParser", "MainRecommendConfigFileParser.parseConfigFile fileId = " + fileId);

		// A null or empty map returns null without any parsing.
		Map<String, String> keyValueList = parseConfigFile3(fileId);
		if (keyValueList != null && keyValueList.size() > 0) {
			return buildMainRecommendConfig(keyValueList);
		}
		return null;
	}

	private static MainRecommendConfig buildMainRecommendConfig(final Map<String, String> keyValueList)
	{
		FileLog.logInfo("MainRecommendConfigFileParser", "parseData()");
		try {
			// A failed validation here ends the build, so the second pass never runs for an
			// invalid file.
			MainRecommendConfig config = parseMainRecommendConfig(keyValueList, true);
			if (config == null) {
				return null;
			}
			// isDownloadNow is forced to false whatever the file says.
			config.isDownloadNow = false;
			
			MainRecommendConfig nativeConfig = parseMainRecommendConfig(keyValueList, false);
			// Without validation this pass returns null only when parsing throws; in that case the
			// native fields keep the values from the first pass.
			if (nativeConfig != null) {
				config.nativeDownload = nativeConfig.nativeDownload;
				config.nativeBtnTitle = nativeConfig.nativeBtnTitle;
				config.nativeDesc = nativeConfig.nativeDesc;
				config.nativeDownloadRetryUrl = nativeConfig.nativeDownloadRetryUrl;
				config.nativeDownloadUrl = nativeConfig.nativeDownloadUrl;
				config.nativeIcon = nativeConfig.nativeIcon;
				config.nativeTitle = nativeConfig.nativeTitle;
				config.nativeVersionName = nativeConfig.nativeVersionName;
				config.nativeAppLogo = nativeConfig.nativeAppLogo;
				config.nativeAppName = nativeConfig.nativeAppName;
				config.certMd5 = nativeConfig.certMd5;
				config.businessStream = nativeConfig.businessStream;
			}
			
			return config;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Walks every entry once, matching exact, case-sensitive keys and ignoring unknown ones. When
	 * validate is false, the start/end, wording and package checks are skipped and any parsed
	 * object is returned.
	 */
	private static MainRecommendConfig parseMainRecommendConfig(final Map<String, String> bodyKeyValue, boolean validate)
	{
		FileLog.logInfo("MainRecommendConfigFileParser", "getMainRecommendConfig()");
		try {
			if (null == bodyKeyValue) {
				FileLog.logInfo("MainRecommendConfigFileParser", "null == bodyKeyValue");
				return null;
			}
			MainRecommendConfig param = new MainRecommendConfig();
			Set<Entry<String, String>> bodyKeyValueSet = bodyKeyValue.entrySet();
			Iterator<Entry<String, String>> it = bodyKeyValueSet.iterator();
			while (it.hasNext()) {
				Entry<String, String> bodyEntry = it.next();
				String key = bodyEntry.getKey();
				String value = bodyEntry.getValue();
				// Entries with an empty key or value are skipped, so their fields keep their
				// defaults; for example, an empty entryWording leaves the field null.
				if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
					continue;
				}
				if (key.equals("startTime")) {
					FileLog.logInfo("MainRecommendConfigFileParser", "startTime:" + ConfigFileUtil.parseDateTimeToMillis(value));
					// ConfigFileUtil converts the date-time text to milliseconds; the value is
					// parsed once for the log and again for the field.
					param.startTime = ConfigFileUtil.parseDateTimeToMillis(value);
				} else if (key.equals("endTime")) {
					FileLog.logInfo("MainRecommendConfigFileParser", "endTime:" + ConfigFileUtil.parseDateTimeToMillis(value));
					param.endTime = ConfigFileUtil.parseDateTimeToMillis(value);
				} else if (key.equals("position")) {
					FileLog.logInfo("MainRecommendConfigFileParser", "position:" + Integer.parseInt(value));
					// A non-numeric position throws NumberFormatException, which is caught below,
					// so the whole parse returns null.
					param.position = Integer.parseInt(value);
				} else if (key.equals("entryWording")) {
					FileLog.logInfo("MainRecommendConfigFileParser", "entryWording:" + value);
					param.entryWording = value;
				} else if (key.equals("entryIcon")) {
					FileLog.logInfo("MainRecommendConfigFileParser", "entryIcon:" + value);
					param.entryIcon = value;
				} else if (key.equals("isRedDotNeeded")) {
					FileLog.logInfo("MainRecommendConfigFileParser", "isRedDotNeeded:" + value);
					// Only the exact lowercase string "true" sets the flag; "TRUE" or "1" leave it
					// false.
					if (value.equals("true")) {
						param.isRedDotNeeded = true;
					} else {
						param.isRedDotNeeded = false;
					}
				} else if (key.equals("entryDownloadPage")) {
					FileLog.logInfo("MainRecommendConfigFileParser", "entryDownloadPage:" + value);
					param.entryDownloadPage = value;
				} else if (key.equals("isValid")) {
					FileLog.logInfo("MainRecommendConfigFileParser", "isValid:" + value);
					if (value.equals("true")) {
						param.isValid = true;
					} else {
						param.isValid = false;
					}
				} else if (key.equals("packageName")) {
					FileLog.logInfo("MainRecommendConfigFileParser", "packageName:" + value);
					param.packageName = value;
				} else if (key.equals("nativeDownload")) {
					// Boolean.valueOf ignores case, unlike the equals checks above, so "TRUE"
					// counts as true here.
					param.nativeDownload = Boolean.valueOf(value);
				} else if (key.equals("nativeTitle")) {
					param.nativeTitle = value;
				} else if (key.equals("nativeDesc")) {
					param.nativeDesc = value;
				} else if (key.equals("nativeIcon")) {
					param.nativeIcon = value;
				} else if (key.equals("nativeDownloadUrl")) {
					param.nativeDownloadUrl = value;
				} else if (key.equals("nativeBtnTitle")) {
					param.nativeBtnTitle = value;
				} else if (key.equals("nativeDownloadRetryUrl")) {
					param.nativeDownloadRetryUrl = value;
				} else if (key.equals("nativeVersionName")) {
					param.nativeVersionName = value;
				} else if (key.equals("nativeAppName")) {
					param.nativeAppName = value;
				} else if (key.equals("nativeAppLogo")) {
					param.nativeAppLogo = value;
				} else if (key.equals("certMd5")) {
					param.certMd5 = value;
				} else if (key.equals("businessStream")) {
					param.businessStream = value;
				} else if (key.equals("isDownloadNow")) {
					FileLog.logInfo("MainRecommendConfigFileParser", "isDownloadNow:" + value);
					param.isDownloadNow = Boolean.valueOf(value);
				} else if (key.equals("galleryShowTimes")) {
					// Integer.valueOf throws on bad text, which makes the whole parse return null
					// rather than keeping the default.
					param.galleryShowTimes = Integer.valueOf(value);
				} else if (key.equals("localPhotoNums")) {
					param.localPhotoNums = Integer.valueOf(value);
				}
			}

			if (validate) {
				// Equal times fail too: if both keys are missing, the check becomes 0 >= 0 and the
				// config is rejected.
				if (param.startTime >= param.endTime) {
					FileLog.logInfo("MainRecommendConfigFileParser", "invalid startTime & endTime");
					FileLog.logInfo("MainRecommendConfigFileParser", "startTime is " + param.startTime);
					FileLog.logInfo("MainRecommendConfigFileParser", "endTime is " + param.endTime);
					return null;
				}


				if (param.entryWording == null) {
					FileLog.logInfo("MainRecommendConfigFileParser", "invalid entryWording");
					return null;
				}
				// Wording must be 1 to 8 characters long; for example, a 9-character string is
				// rejected.
				if (param.entryWording.length() > 8 || param.entryWording.length() <= 0) {
					FileLog.logInfo("MainRecommendConfigFileParser", "entryWording length is " + param.entryWording.length());
					return null;
				}

				// A config with no packageName is rejected.
				if (param.packageName == null || param.packageName.equals("")) {
					FileLog.logInfo("MainRecommendConfigFileParser", "param.packageName is null!");
					return null;
				}
			}
			return param;
		} catch (Exception e) {
			// Any exception during the walk or the checks becomes null instead of propagating.
			e.printStackTrace();
			return null;
		}
	}
}
