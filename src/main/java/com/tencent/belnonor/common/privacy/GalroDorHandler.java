/*
 * Logs the incoming setting flags and, when flagOne or flagThree is set, asks SharkNetworkManager
 * to reset its guid; null flags are only logged.
 */
package com.tencent.belnonor.common.privacy;

import com.tencent.wscl.wslib.platform.FileLog;

import app.recommend.fetch.SharkNetworkManager;

import settings.SettingFlags;

public class GalroDorHandler {
	
	void handleGalroDor(SettingFlags settingFlags) {
		FileLog.logInfo(toString(), "onReceiveGalroDor " + settingFlags);
		if (null == settingFlags) {
			return;
		}
		if (settingFlags.flagThree || settingFlags.flagOne) {
			SharkNetworkManager.getInstance().resetGuid();
		}
	}
	
}
