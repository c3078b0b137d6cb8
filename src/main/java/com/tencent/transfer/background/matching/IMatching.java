/*
 * Wi-Fi, hotspot and connection operations that the background server runs directly; Matching
 * implements them by delegating to the matching service. ConnectApThread treats a connAP result of
 * 0 as connected at once, and regWifiBroadcastReceiver attaches the observers that deliver later
 * events.
 */
package com.tencent.transfer.background.matching;

import com.tencent.transfer.services.matchingsrv.IScanResultAvailableObserver;
import com.tencent.transfer.services.matchingsrv.IWiFiStateObserver;

interface IMatching {
	void openWifi();

	void closeWifi();

	void openAP(String ssid);

	void closeAP();

	int connAP(String ssid, int encryptType, String password);

	void disConnectAP();

	String getLocalIP();

	String getSSID();

	void acquireWifiLock();

	void releaseWifiLock();

	void regWifiBroadcastReceiver(
			IScanResultAvailableObserver scanResultAvailableObserver,
			IWiFiStateObserver wiFiStateObserver);

	void unRegWifiBroadcastReceiver();

	void resetWifiState(boolean apState, int apNamePostfixNum);
}
