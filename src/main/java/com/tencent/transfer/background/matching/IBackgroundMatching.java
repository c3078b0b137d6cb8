/*
 * Wi-Fi and hotspot commands for the foreground. MatchingBackClient turns each one into a coded
 * server message, and results come back through the listener passed to setListener.
 */
package com.tencent.transfer.background.matching;

public interface IBackgroundMatching {
	void openWifi();

	void closeWifi();

	void openAP(String ssid);

	void closeAP();

	void requestAPConnection(String aplistId);

	void disConnectAP();

	void acquireWifiLock();

	void releaseWifiLock();

	void startLogic();

	void stopLogic();

	void resetWifiState(boolean apState, int apNamePostfixNum);

	boolean setListener(IBackgroundMatchingListener listener);
}
