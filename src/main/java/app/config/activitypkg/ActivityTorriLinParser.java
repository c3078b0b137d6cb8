/*
 * Turns the "item" rows of a sectioned config file into an ActivityTorriLin rule map. getConfig
 * fetches the rows through parseConfigFile2 and returns null when there are none.
 * buildActivityTorriLin then converts each row, and one bad row discards the whole result.
 */
package app.config.activitypkg;

import com.tencent.wscl.wslib.platform.FileLog;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParserV2;

import java.util.List;
import java.util.Map;

/**
 * Activity包名类名配置文件解析
 */
public class ActivityTorriLinParser extends AbsConfigFileParserV2
{
	private static final String TAG = "a";

	@Override
	public ConfigResult getConfig(int fileId)
	{
		FileLog.logInfo(TAG, "parseConfigFile() fileId = " + fileId);
		Map<String, List<Map<String, String>>> dataList = parseConfigFile2(fileId);
		if (dataList == null || dataList.size() <= 0)
			return null;
		if (dataList.get("item") == null || dataList.get("item").size() <= 0)
			return null;
		List<Map<String, String>> item = dataList.get("item");
		return buildActivityTorriLin(item);
	}

	private ConfigResult buildActivityTorriLin(List<Map<String, String>> dlist)
	{
		ActivityTorriLin config = new ActivityTorriLin();
		try
		{
			for (Map<String, String> map : dlist)
			{
				// A missing or non-numeric pulltype throws and aborts the whole build with null. A
				// known pulltype with an unknown code is just skipped.
				ActivityPkgRule.PullType type = ActivityPkgRule.PullType.from(Integer.valueOf(map.get("pulltype")));
				if (type == null)
				{
					continue;
				}
				switch (type)
				{
				case activityusepkgcls:
					ActivityPkgRule rule = new ActivityPkgRule();
					rule.clsName =  map.get("cls");
					rule.pkgName =  map.get("pkg");
					rule.type = ActivityPkgRule.PullType.activityusepkgcls;
					// This field is required too: a missing nousetargetbiggerthan throws, so one
					// incomplete row drops every rule already collected.
					rule.noUseTargetBiggerThan =Integer.valueOf( map.get("nousetargetbiggerthan"));
					
					config.rules.put(rule.pkgName, rule);
					break;

				default:
					break;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return config;
	}

}
