/*
 * Handles one cloud command for contact coupons. parse turns the command's string list into an
 * ImportExportInfo. handleResult then stores its two values in shared preferences and reports the
 * command as executed, but only when the result code is 0.
 */
package com.tencent.belnonor.apps.importandexport;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.util.Log;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import prefs.SharedPrefsSettings;

public class ContactCouponCloudObsv implements PushResultListener {
	
	private static final String TAG = "ContactCouponCloudObsv";

	public ContactCouponCloudObsv() {
	}

	@Override
	public Object parse(List<String> list) {
		FileLog.logInfo("ContactCouponCloudObsv", "parse:" + 6328);
		ImportExportInfo info = new ImportExportInfo();
		try {
			handleResp(info, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An info object is returned even when the list is short or a value is not a number, and
		// in that case its fields keep their defaults.
		return info;
	}

	private void handleResp(ImportExportInfo info, List<String> list) throws Exception {
		// At least two values are needed, and any extra entries are ignored.
		if (list == null || list.size() < 2) {
			return;
		}
		int probability = Integer.parseInt(list.get(0));
		int featureType = Integer.parseInt(list.get(1));
		// The first value goes into type and the second into count. Both parses run before either
		// assignment, so a bad second value leaves both fields unset.
		info.type = probability;
		info.count = featureType;
		Log.i(TAG, "收到云指令 probability: " + probability);
		Log.i(TAG, "收到云指令 featureType: " + featureType);

	}

	@Override
	public void handleResult(int resultCode, GalroDorInfo info, Object data, long recommendID, long configID, GalroDorExtra galroDorExtra) {
		// data is cast to ImportExportInfo, the type parse returns. Any other result code, or null
		// data, stores and reports nothing.
		if (resultCode == 0 && data != null) {
			ImportExportInfo importExportInfo = (ImportExportInfo)data;
			//填充cloudobject数据
			importExportInfo.cloudObject = new GalroDorConfigEntry();
			GalroDorConverter.fillGalroDorObject(importExportInfo.cloudObject, info, recommendID);
			SharedPrefsSettings.getInstance().putInt("CLOUD_COUPON_PROBABILITY", importExportInfo.type);
			SharedPrefsSettings.getInstance().putInt("CLOUD_COUPON_FEATURE_TYPE", importExportInfo.count);
			//报告云指令执行成功
			GalroDorReport.reportCmdExecResult(info.cmdId, 1);
		}

	}
}
