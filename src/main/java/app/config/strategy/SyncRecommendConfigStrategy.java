/*
 * Supplies the restore config as a ResultCardList whose items have been filtered by their validity
 * windows. getConfigData and getSyncRecommendConfig follow the same path: a missing or empty list
 * becomes an empty one, and otherwise validateParam drops expired cards in place.
 * getSyncRecommendConfig also asks the cloud config manager for a push when the debug switch is on
 * and nothing was configured. execute only logs.
 */
package app.config.strategy;

import app.configfile.parse.ConfigParserManager;
import app.device.ConfigFacade;
import app.sync2.ResultCard;
import app.sync2.ResultCardList;
import configfile.pull.CloudConfigFileManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

public class SyncRecommendConfigStrategy implements ConfigFileStrategy {

	private static final String logTag = "";

	@Override
	public void execute() {
		FileLog.logInfo(logTag, "execConfigFileStrategy()");
	}

	@Override
	public Object getConfigData() {
		FileLog.logInfo(logTag, "getSyncRecommendConfigFromDoctorConfigFile()");
		ResultCardList syncRecommendCfgList = ConfigParserManager.getRestoreConfig();
		if (syncRecommendCfgList == null || syncRecommendCfgList.items == null || syncRecommendCfgList.items.size() <= 0) {
			FileLog.logInfo(logTag, "syncRecommendParam=null");
			syncRecommendCfgList = new ResultCardList();
			syncRecommendCfgList.items = createEmptyItemList();
		} else {
			if (!validateParam(syncRecommendCfgList)) {
				FileLog.logInfo(logTag, "syncRecommendParam!=null");
				syncRecommendCfgList.items = createEmptyItemList();
			}
		}
		return syncRecommendCfgList;
	}
	
	public ResultCardList getSyncRecommendConfig() {
		FileLog.logInfo(logTag, "getSyncRecommendConfigFromDoctorConfigFile()");
		ResultCardList syncRecommendCfgList = ConfigParserManager.getRestoreConfig();
		if (syncRecommendCfgList == null || syncRecommendCfgList.items == null || syncRecommendCfgList.items.size() <= 0) {
			FileLog.logInfo(logTag, "syncRecommendParam == null");
			syncRecommendCfgList = new ResultCardList();
			syncRecommendCfgList.items = createEmptyItemList();
			if(ConfigFacade.isDebugSwitch()){
				// 没有配置表的时候，触发去cloud拿配置
				ArrayList<Integer> al = new ArrayList<Integer>(1);
				// A one-element id list passed to onConfigFilePush requests that config file.
				al.add(40467);
				CloudConfigFileManager.getInstance().onConfigFilePush(al);
			}
		} else {
			if (!validateParam(syncRecommendCfgList)) {
				FileLog.logInfo(logTag, "syncRecommendParam != null");
				syncRecommendCfgList.items = createEmptyItemList();
			}
		}
		return syncRecommendCfgList;
	}

	/**
	 * Filters the list in place and then returns true, so the returned list object is the parsed
	 * one, minus any removed cards.
	 */
	private boolean validateParam(ResultCardList syncRecommendCfgList) {
		syncRecommendCfgList.items.size();
		filterExpiredItems(syncRecommendCfgList);
		return true;
	}

	/**
	 * Each card is judged by its listener window first. If both listener times are non-positive,
	 * the card is kept without checking cardHandler. If the current time falls outside the
	 * listener window, the card is removed. Only a card inside that window goes on to the same
	 * test on its cardHandler window. Example at time 1000: listener 500–900 removes the card,
	 * while listener 0–2000 passes it on to cardHandler. Null cards are kept.
	 */
	private void filterExpiredItems(ResultCardList syncRecommendCfgList) {
		List<ResultCard> items = syncRecommendCfgList.items;
		long currentTime = System.currentTimeMillis();
		int index = 0;
		while (index < items.size()) {
			ResultCard item = items.get(index);
			if (item != null && item.listener != null) {
				if (item.listener.startTime <= 0 && item.listener.endTime <= 0) {
					// 未设置有效期，保留当前项
					index ++;
					continue;
				}
				if (currentTime < item.listener.startTime || currentTime > item.listener.endTime) {
					// 删除后下一项移到当前下标，不自增
					items.remove(item);
					continue;
				}
			}

			if (item != null && item.cardHandler != null) {
				if (item.cardHandler.startTime <= 0 && item.cardHandler.endTime <= 0) {
					index ++;
					continue;
				}
				if (currentTime < item.cardHandler.startTime || currentTime > item.cardHandler.endTime) {
					items.remove(item);
					continue;
				}
			}
			index ++;
		}
	}

	private List<ResultCard> createEmptyItemList() {
		return new ArrayList<ResultCard>();
	}
}
