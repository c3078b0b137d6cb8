/*
 * Defines how callers drive Wi-Fi and hotspot operations: switching each on and off, joining or
 * leaving an access point, reading the local IP and SSID, holding a Wi-Fi lock, and registering
 * observers for scan results and state changes. In the implementation shown, setContext has to be
 * called before any other method.
 */
package com.tencent.transfer.services.matchingsrv;

import android.content.Context;

public interface IMatchingManager 
{
    public static final String SYMBOLIC_NAME = "WsMatchingManager";
	
	public void setContext(Context context);
	
	public void openWifi();
	
	public void closeWifi();
	
	public void openAP(String apName);
	
	public void closeAP();
	
	public int connAP(String ssid, int apencrypttype, String passwd);
	
	public void disConnectAP();
	
	public String getLocalIP();
	
	public String getSSID();
	
	public void acquireWifiLock();
	
	public void releaseWifiLock();	
	
	public void regWifiBroadcastReceiver(IScanResultAvailableObserver scanResultAvailableObserver, IWiFiStateObserver wiFiStateObserver);
	
	public void unRegWifiBroadcastReceiver();
	
    public void resetWifiState(boolean bNowReset, int delayexectm);
}
