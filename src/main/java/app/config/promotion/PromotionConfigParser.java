/*
 * Turns a key-value config file into a PromotionConfig. It returns null when the file is empty,
 * the current time falls outside the start-end window, or the jump info throws while being parsed.
 */
package app.config.promotion;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Map;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParser;
import configfile.util.ConfigFileUtil;
import app.jump.JumpChecker;

/**
 * 推广信息的配置文件解析
 */
public class PromotionConfigParser extends AbsConfigFileParser
{
	private static final String TAG = "a";

	@Override
	public ConfigResult getConfig(int fileId)
	{
		FileLog.logInfo(TAG, "parseConfigFile fileId = " + fileId);
		Map<String, String> keyValueList = parseConfigFile3(fileId);
		if (keyValueList != null && keyValueList.size() > 0)
			return buildPromotionConfig(keyValueList);
		FileLog.logInfo(TAG, "keyValueList is null");
		return null;
	}

	private PromotionConfig buildPromotionConfig(Map<String, String> keyValueList)
	{
		FileLog.logInfo(TAG, "parseData : " + keyValueList.toString());
		long now = System.currentTimeMillis();
		long start = ConfigFileUtil.parseDateToMillis(keyValueList.get("startTime"));
		long end = ConfigFileUtil.parseDateToMillis(keyValueList.get("endTime"));
		// Both bounds are inclusive, so a current time equal to start or end still passes. The
		// window is checked before anything is built.
		if (now < start || now > end)
		{
			FileLog.logInfo(TAG, "out of date!");
			return null;
		}

		PromotionConfig bean = new PromotionConfig();
		try
		{
			bean.startTime = start;
			bean.endTime = end;

			bean.iconUrl = keyValueList.get("iconUrl");
			bean.dialogBgUrl = keyValueList.get("dialogBgUrl");
			bean.dialogBtnUrl = keyValueList.get("dialogBtnUrl");
			// JumpChecker reads its own keys from the same map; an exception there is logged and
			// drops the whole config.
			bean.extra = JumpChecker.parseJumpInfo(keyValueList);
		} catch (Exception e)
		{
			FileLog.logInfo(TAG, e.getMessage());
			return null;
		}
		return bean;
	}

}
