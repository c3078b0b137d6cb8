/*
 * Collects the "host" value of each "item" row of a sectioned config file into a HostListConfig.
 * getConfig returns null only when the file yields no sections or building throws.
 */
package app.config.host;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParserV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HostListConfigParser extends AbsConfigFileParserV2
{

    private static final String TAG = "b";

	@Override
	public ConfigResult getConfig(int fileId)
	{
		FileLog.logInfo(TAG, "parseConfigFile() fileId = " +fileId);
		Map<String, List<Map<String, String>>> dataList = parseConfigFile2(fileId);
		if (dataList == null || dataList.size() <= 0)
		{
			return null;
		}
		try
		{
			return buildHostListConfig(dataList);
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}

	private HostListConfig buildHostListConfig(Map<String, List<Map<String, String>>> dataList)
	{
		HostListConfig config = new HostListConfig();
		List<String> hosts = new ArrayList<String>();
		//只获取item
		List<Map<String, String>> items = dataList.get("item");
		// A file with sections but no item rows still yields a config with an empty host list, not
		// null.
		if(items!=null&&items.size()>0){
			for (Map<String, String> map : items) {
				String host = map.get("host");
				// Blank hosts are dropped, and duplicates are kept in file order.
				if(!StringUtil.isBlank(host)) 
					hosts.add(host);
			}
		}
		config.hosts = hosts;
		return config;
	}

}
