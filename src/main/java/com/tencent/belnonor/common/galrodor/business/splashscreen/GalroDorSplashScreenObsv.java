/*
 * Turns a pushed splash-screen response, a list of strings, into a SplashScreenCmd and, when the
 * result succeeds and the command is enabled, hands its values to SplashScreenManager for storage
 * and image download. parse fills the command through handleResp and returns null if the list is
 * too short or a number does not parse. handleResult casts its data to SplashScreenCmd, so it
 * expects what parse returned. It ignores a non-zero retCode or null data, attaches a
 * GalroDorConfigEntry filled from the command info and parse time, and then forwards the command.
 */
package com.tencent.belnonor.common.galrodor.business.splashscreen;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.observer.PushResultListener;
import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class GalroDorSplashScreenObsv implements PushResultListener {
	
	private final String TAG = "GalroDorSplashScreenObsv";

	@Override
	public Object parse(List<String> response) {
		try {
			SplashScreenCmd egg = new SplashScreenCmd();
			handleResp(egg, response);
			return egg;
		} catch (IndexOutOfBoundsException e1) {
			FileLog.logError(TAG, "e1 = " + e1.getMessage());
			e1.printStackTrace();
		} catch (NumberFormatException e2) {
			FileLog.logError(TAG, "e2 = " + e2.getMessage());
			e2.printStackTrace();
		}
		// If this null reaches handleResult as data, the null check there stops it, so a malformed
		// response stores nothing.
		return null;
	}
	
	/*
	 * 响应返回时拼接顺序：
	 * enabled;start_time; end_time; open_mode; bg_color; image_url; web_url; duration; webImageurl
	 */
	
	@Override
	public void handleResult(int retCode, GalroDorInfo cmd, Object data, long parseDuration, long totalDuration, GalroDorExtra extraResult) {
		FileLog.logInfo(TAG, "GalroDorSplashScreenObsv handleResult() retCode = " + retCode);
		if (retCode != 0 || data == null) {
			return;
		}
		SplashScreenCmd cmdData = (SplashScreenCmd) data;
		cmdData.galroDor = new GalroDorConfigEntry();
		GalroDorConverter.fillGalroDorObject(cmdData.galroDor, cmd, parseDuration);
		
		handleResult(cmdData);
	}
	
	private void handleResp(SplashScreenCmd splashScreenCmd, List<String> response) throws IndexOutOfBoundsException, NumberFormatException{
		
		// Any non-zero integer means enabled; text such as "true" throws NumberFormatException
		// here.
		boolean enabled = Integer.valueOf(response.get(0)) != 0 ? true : false;
		splashScreenCmd.enabled = enabled;
		
		Long startTime = Long.valueOf(response.get(1));
		splashScreenCmd.startTime = startTime;
		
		Long endTime = Long.valueOf(response.get(2));
		splashScreenCmd.endTime = endTime;
		
		Integer openMode = Integer.valueOf(response.get(3));
		splashScreenCmd.openMode = openMode;
		
		String hexStr = response.get(4);
		
		FileLog.logInfo(TAG, "hexStr = " + hexStr);
		
		// The first two characters are dropped and the rest is read as hex: "0xFF336699" becomes
		// "FF336699", which is 4281558681, and the int cast in saveCmd later turns that into
		// -13408615. Values of two characters or fewer leave bgColor at its default.
		if (hexStr != null && hexStr.length() > 2) {
			hexStr = hexStr.substring(2);
			long bgColor = Long.parseLong(hexStr, 16);
			splashScreenCmd.bgColor = bgColor;
		}
		
		splashScreenCmd.imageUrl = response.get(5);
		
		splashScreenCmd.webUrl = response.get(6);
		
		splashScreenCmd.duration = Integer.valueOf(response.get(7));
		
		splashScreenCmd.webImageUrl = response.get(8);
	}
	
	private void handleResult(SplashScreenCmd cmdData) {
		// A disabled command saves nothing, so any splash settings stored earlier are left as they
		// were.
		if (cmdData.enabled) {
			FileLog.logInfo(TAG, "has splashScreenGalroDor");
			// saveCmd takes ints, so every long field is narrowed with a cast here.
			SplashScreenManager.getInstance().saveCmd((int)cmdData.startTime, (int)cmdData.endTime, (int)cmdData.bgColor, cmdData.imageUrl, (int)cmdData.openMode, cmdData.webUrl, (int)cmdData.duration, cmdData.webImageUrl);
		}
	}
}
