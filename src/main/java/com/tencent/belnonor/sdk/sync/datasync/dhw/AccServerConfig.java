/*
 * Persists host/port entries and three timeout limits as one serialized ConfigData object in a
 * file named acclist under the internal files directory. load() first resets to defaults and then
 * replaces the whole object with what the file yields. If reading yields null or throws, the lists
 * stay empty and the limits stay at 15. addEntry puts an entry in whiteList and only changes
 * memory until save() runs. addEntryToList puts an entry in blackList and writes the file at once.
 * getEntries and getEntryMap read those two lists back.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw;

import com.tencent.belnonor.sdk.utils.SerializeUtil;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccServerConfig implements Serializable {

	/**
	 * Serialized as one unit; reset() restores the same defaults as the field initializers.
	 */
	private class ConfigData implements Serializable {
		// 保存ACC列表
		private List<AccEntry> whiteList = new ArrayList<AccEntry>();
		// 保存另一份acc列表信息
		private List<AccEntry> blackList = new ArrayList<AccEntry>();
		// 超时相关的配置信息
		private int firstLimit = 15;
		private int secondLimit = 15;
		private int thirdLimit = 15;
		
		protected int getFirstLimit() {
			return firstLimit;
		}

		protected int getSecondLimit() {
			return secondLimit;
		}

		protected int getThirdLimit() {
			return thirdLimit;
		}

		protected void addToWhiteList(AccEntry entry) {
			whiteList.add(entry);
		}

		protected void addToBlackList(AccEntry entry) {
			blackList.add(entry);
		}

		protected void reset() {
			whiteList.clear();
			blackList.clear();
			firstLimit = 15;
			secondLimit = 15;
			thirdLimit = 15;
		}
		
		protected List<AccEntry> getWhiteList() {
			return whiteList;
		}

		protected List<AccEntry> getBlackList() {
			return blackList;
		}	
	}
	
	private ConfigData config = new ConfigData();

	public void load() {
		try {
			config.reset();
			Object data = SerializeUtil.getObject2(getFilePath());
			if (data != null) {
				config = (ConfigData) data;
			}
		} catch (Throwable e) {
			FileLog.logError("AccServerConfig", "readChosedChecked(), " + e.toString());
		}
	}

	public void addEntry(String host, int port) {
		AccEntry entry = new AccEntry(host, port);		
		config.addToWhiteList(entry);
	}

	public void save() {
		try {
			SerializeUtil.saveObject2(getFilePath(), config);
		} catch (IOException ex) {
			FileLog.logError("AccServerConfig", "saveList(), " + ex.toString());
		}
	}

	public List<AccEntry> getEntries() {
		return config.getWhiteList();
	}

	public int getFirstLimit() {
		return config.getFirstLimit();
	}

	public int getSecondLimit() {
		return config.getSecondLimit();
	}

	public int getThirdLimit() {
		return config.getThirdLimit();
	}

	private String getFilePath() {
		return FileUtils.getInternalFilesDir() + File.separator + "acclist";
	}

	public void addEntryToList(AccEntry entry) {
		config.addToBlackList(entry);
		try {
			SerializeUtil.saveObject2(getFilePath(), config);
		} catch (IOException ex) {
			FileLog.logError("AccServerConfig", "saveList(), " + ex.toString());
		}
	}

	/**
	 * Builds a fresh map from blackList keyed host:port and skips null entries. Duplicate keys
	 * keep the later entry, so two entries for a:80 leave only the second.
	 */
	public Map<String, AccEntry> getEntryMap() {
		List<AccEntry> blackList = config.getBlackList();
		Map<String, AccEntry> map = new HashMap<String, AccEntry>();
		if (null != blackList && blackList.size() > 0) {
			for (AccEntry entry : blackList) {
				if (null == entry) {
					continue;
				}
				map.put(entry.host + ":" + entry.port, entry);
			}
		}

		return map;
	}
}
