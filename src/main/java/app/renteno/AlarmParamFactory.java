/*
 * Builds a StatusRecord describing the schedule settings for one alarm action, reading the
 * ScheduleConfig from the strategy factory. The action becomes the title; for the fully handled
 * actions the config's start hour goes into count, end hour into total, switch into enabled and
 * interval into startTime.
 */
package app.renteno;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import app.config.strategy.ConfigStrategyFactory;
import app.model.StatusRecord;
import app.schedule.ScheduleConfig;

public final class AlarmParamFactory {

	public static StatusRecord createParams(String action) {
		StatusRecord item = new StatusRecord();
		// Empty or null input returns early with an empty title, before any config is fetched.
		if (TextUtils.isEmpty(action)) {
			item.title = "";
			return item;
		}

		item.title = action;

		ScheduleConfig config = ConfigStrategyFactory.getStrategy40304()
				.getObteRelConfig();

		if (action.equals("com.tencent.belnonor.action.CHECK_CURRENTAPP")) {
			item.count = config.checkCurrentAppStartHour;
			item.total = config.checkCurrentAppEndHour;
			item.enabled = config.checkCurrentAppSwitch;
			item.startTime = config.checkCurrentAppInterval;
		} else if (action.equals("com.tencent.belnonor.action.ALARM_CONTACT_SCHEDULE")) {
			item.enabled = config.contactScheduleSwitch;
			item.startTime = config.contactScheduleInterval;
		} else if (action.equals("com.tencent.belnonor.action.GET_PRE_DOWNLOAD")) {
			item.count = config.getPreDownloadStartHour;
			item.total = config.getPreDownloadEndHour;
			item.enabled = config.getPreDownloadSwitch;
			item.startTime = config.getPreDownloadInterval;
		} else if (action.equals("com.tencent.belnonor.action.ALARM_PUSH_GET")) {
			item.count = config.getPushStartHour;
			item.total = config.getPushEndHour;
			item.enabled = config.getPushSwitch;
			item.startTime = config.getPushInterval;
		} else if (action.equals("com.tencent.belnonor.action.ALARM_PUSH_TIMING")) {
			FileLog.logInfo("AlarmParamFactory", "ACTION_ALARM_PUSH_TIMING");
		} else if (action.equals("com.tencent.belnonor.action.UPLOAD_SOFTUSE")) {
			item.count = config.uploadSoftUseStartHour;
			item.total = config.uploadSoftUseEndHour;
			item.enabled = config.uploadSoftUseSwitch;
			item.startTime = config.uploadSoftUseInterval;
		}
		return item;
	}
}
