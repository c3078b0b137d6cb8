/*
 * Reads a flat key/value config and overwrites all 28 ScheduleConfig fields from keys named by job
 * with _startHour, _endHour, _interval and _switch suffixes. Every number is required: one missing
 * or malformed value throws, and the method returns null rather than a partly filled config.
 */
package app.schedule;

import app.configfile.parse.AbsConfigFileParser;
import app.config2.ConfigResult;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Map;

public class ScheduleConfigParser extends AbsConfigFileParser {

	private static final String TAG = "a";

	@Override
	public ConfigResult getConfig(int fileId) {
		FileLog.logInfo(TAG, "parseConfigFile() fileId = " + fileId);

		HashMap<String, String> map = parseConfigFile3(fileId);
		// An unreadable config returns null before any parsing.
		if (map == null) {
			return null;
		}

		return buildScheduleConfig(map);
	}

	/**
	 * 根据配置map解析成ScheduleConfig对象供外部调用
	 */
	private ScheduleConfig buildScheduleConfig(Map<String, String> map) {
		ScheduleConfig config = new ScheduleConfig();
		try {
			// Integer.parseInt(null) and Long.parseLong(null) both throw NumberFormatException, so
			// an absent number key never falls back to a default. Hour values are not
			// range-checked.
			config.contactChangeStartHour = Integer.parseInt(map.get("contactChange_startHour"));
			config.contactChangeEndHour = Integer.parseInt(map.get("contactChange_endHour"));
			// The interval is stored exactly as parsed; the IntervalUtil.adjust call used for the
			// defaults is not applied to values from the config.
			config.contactChangeInterval = Long.parseLong(map.get("contactChange_interval"));
			// Boolean.parseBoolean never throws. A missing key, or any value other than "true",
			// yields false and turns the job off, even though the default is true.
			config.contactChangeSwitch = Boolean.parseBoolean(map.get("contactChange_switch"));
			config.contactScheduleStartHour = Integer.parseInt(map.get("contactSchedule_startHour"));
			config.contactScheduleEndHour = Integer.parseInt(map.get("contactSchedule_endHour"));
			config.contactScheduleInterval = Long.parseLong(map.get("contactSchedule_interval"));
			config.contactScheduleSwitch = Boolean.parseBoolean(map.get("contactSchedule_switch"));
			config.checkSoftUpdateStartHour = Integer.parseInt(map.get("checkSoftUpdate_startHour"));
			config.checkSoftUpdateEndHour = Integer.parseInt(map.get("checkSoftUpdate_endHour"));
			config.checkSoftUpdateInterval = Long.parseLong(map.get("checkSoftUpdate_interval"));
			config.checkSoftUpdateSwitch = Boolean.parseBoolean(map.get("checkSoftUpdate_switch"));
			config.checkCurrentAppStartHour = Integer.parseInt(map.get("checkCurrentApp_startHour"));
			config.checkCurrentAppEndHour = Integer.parseInt(map.get("checkCurrentApp_endHour"));
			config.checkCurrentAppInterval = Long.parseLong(map.get("checkCurrentApp_interval"));
			config.checkCurrentAppSwitch = Boolean.parseBoolean(map.get("checkCurrentApp_switch"));
			config.getPreDownloadStartHour = Integer.parseInt(map.get("getPreDownload_startHour"));
			config.getPreDownloadEndHour = Integer.parseInt(map.get("getPreDownload_endHour"));
			config.getPreDownloadInterval = Long.parseLong(map.get("getPreDownload_interval"));
			config.getPreDownloadSwitch = Boolean.parseBoolean(map.get("getPreDownload_switch"));
			config.getPushStartHour = Integer.parseInt(map.get("getPush_startHour"));
			config.getPushEndHour = Integer.parseInt(map.get("getPush_endHour"));
			config.getPushInterval = Long.parseLong(map.get("getPush_interval"));
			config.getPushSwitch = Boolean.parseBoolean(map.get("getPush_switch"));
			config.uploadSoftUseStartHour = Integer.parseInt(map.get("uploadSoftUse_startHour"));
			config.uploadSoftUseEndHour = Integer.parseInt(map.get("uploadSoftUse_endHour"));
			config.uploadSoftUseInterval = Long.parseLong(map.get("uploadSoftUse_interval"));
			config.uploadSoftUseSwitch = Boolean.parseBoolean(map.get("uploadSoftUse_switch"));
		} catch (Exception e) {
			// Any exception stops the copy, and the fields already set are discarded along with
			// the object.
			e.printStackTrace();
			return null;
		}
		return config;
	}
}
