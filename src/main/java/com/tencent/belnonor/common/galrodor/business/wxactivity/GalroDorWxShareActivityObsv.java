/*
 * Parses a pushed share activity of ten strings into a ShareActivityParams; the tenth string packs
 * four extra fields joined by @@, which handleTag splits out. On flag 0 with a non-null result,
 * handleResult fills a config entry and passes every field to the ShareActivityCache singleton.
 */
package com.tencent.belnonor.common.galrodor.business.wxactivity;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

public class GalroDorWxShareActivityObsv implements PushResultListener {
	private static final String TAG = "GalroDorWxShareActivityObsv";
	
	@Override
	public Object parse(List<String> dataList) {
		try {
			ShareActivityParams cmdParams = new ShareActivityParams();
            // A null list throws here and ends in the general catch, so parse returns null.
            FileLog.logInfo(TAG, dataList.toString());
			handleWxShareActivity(cmdParams, dataList);
			return cmdParams;
		} catch (IndexOutOfBoundsException e1) {
			FileLog.logError(TAG, "e1 = " + e1.getMessage());
			e1.printStackTrace();	
		} catch (NumberFormatException e2) {
			FileLog.logError(TAG, "e2 = " + e2.getMessage());
			e2.printStackTrace();
		} catch (Exception e3) {
			FileLog.logError(TAG, "e3 = " + e3.getMessage());
			e3.printStackTrace();
		}
		return null;
	}

	@Override
	public void handleResult(int flag, GalroDorInfo cmd, Object parsedCmd, long utcTimeSecond, long currentUTCSecond, GalroDorExtra ext) {
		if (flag == 0 && parsedCmd != null) {
			ShareActivityParams cmdParams = (ShareActivityParams) parsedCmd;
			cmdParams.entry = new GalroDorConfigEntry();
			GalroDorConverter.fillGalroDorObject(cmdParams.entry, cmd, utcTimeSecond);
			FileLog.logDebug(TAG, "handleShareActivityGalroDor() seqid = " + cmdParams.entry.updateTime);
			FileLog.logInfo(TAG, "handleShareActivityGalroDor() execute = " + cmdParams.entry.status);
			ShareActivityCache.getInstance().storeShareActivityParams(cmdParams.activityId, 
					cmdParams.linkUrl, cmdParams.showFlag, cmdParams.title, cmdParams.subTitle, cmdParams.buttonText, 
					cmdParams.picUrl, cmdParams.startTime, cmdParams.endTime, 
					cmdParams.extraKey, cmdParams.extraValue, cmdParams.extraTime, cmdParams.extraInfo);
		}
	}
	
	private void handleWxShareActivity(ShareActivityParams cmdParams, List<String> dataList) throws IndexOutOfBoundsException, NumberFormatException {
		cmdParams.activityId = dataList.get(0);
		cmdParams.linkUrl = dataList.get(1);
		// Zero gives false and any other integer gives true, unlike the handlers where only 1 is
		// on.
		cmdParams.showFlag = Integer.valueOf(dataList.get(2)).intValue() == 0 ? false : true;
		cmdParams.title = dataList.get(3);
		cmdParams.subTitle = dataList.get(4);
		cmdParams.buttonText = dataList.get(5);
		cmdParams.picUrl = dataList.get(6);
		cmdParams.startTime = Long.valueOf(dataList.get(7));
		cmdParams.endTime = Long.valueOf(dataList.get(8));

		// Entries after index 9 are ignored.
		handleTag(cmdParams, dataList.get(9));
	}

	// tag: extraKey@@extraValue@@extraTime@@extraInfo
	private void handleTag(ShareActivityParams cmdParams, String tagParams) {
		FileLog.logInfo(TAG, "tagParams = " + tagParams);
		// split drops trailing empty strings, so k@@v@@60@@ with an empty extraInfo gives three
		// parts and the whole tag is skipped.
		String []fileds = tagParams.split("@@");

		if (fileds.length != 4)
			return;

		// Leading empty parts survive the split: @@@@@@info gives four parts, so only extraInfo is
		// set and the key, value and time stay unset.
		if (fileds[0] != null && fileds[1] != null && fileds[2] != null &&
				!fileds[0].equals("") && !fileds[1].equals("") && !fileds[2].equals("")) {
			cmdParams.extraKey = fileds[0];
			cmdParams.extraValue = fileds[1];
			// A non-numeric time throws NumberFormatException, which parse catches, so the whole
			// command is dropped.
			cmdParams.extraTime = Long.valueOf(fileds[2]);
		}
		cmdParams.extraInfo = fileds[3];
	}
}
