/*
 * When run with an Intent while Wi-Fi is connected, collects the current BSSID and SSID, plus a
 * security type taken from the first saved network whose SSID equals the current one. It sends
 * them to OperationReporter with code 10, and any error is only logged.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.AppContext;

import com.tencent.belnonor.common.profilereport.object.WifiInformationObject;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import operation.OperationReporter;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * Wifi信息上报
 */
public class WifiProfileTask extends BgTaskBase {

	private static final String TAG = "WifiProfileTask";

	public WifiProfileTask(int PoolType, Object param) {
		super(PoolType, param);
	}

	@Override
	public void run() {
		// A null parameter or a non-Intent parameter is ignored; the intent's action is only
		// logged.
		if (mParam == null) {
			return;
		}
		if (mParam instanceof Intent) {
			Intent intent = (Intent) mParam;
			FileLog.logInfo(TAG, "onReceive :" + intent.getAction());
			try {
				ConnectivityManager connManager = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Nothing is reported unless the Wi-Fi NetworkInfo exists and is CONNECTED.
				if (mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED) {
					WifiManager wifiMgr = (WifiManager) AppContext.context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifiMgr.getConnectionInfo();
					// A null list of saved networks leaves securityType at whatever a new
					// WifiInformationObject holds.
					List<WifiConfiguration> list = wifiMgr.getConfiguredNetworks();
					WifiInformationObject wifi = new WifiInformationObject();
					wifi.bssid = info.getBSSID();
					wifi.ssid = info.getSSID();

					if (list != null) {
						for (WifiConfiguration i : list) {
							// 只取第一个与当前连接SSID相同的配置
							if (info.getSSID() != null && i.SSID != null && info.getSSID().equals(i.SSID)) {
								// Order matters: WPA_PSK wins over WPA_EAP or IEEE8021X, and only
								// a network with none of these is checked for wepKeys[0] to pick
								// WEP, else UNKNOWN.
								if (i.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
									wifi.securityType = WifiInformationObject.WifiSecurityType.WPA;
								} else if ((i.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) || (i.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))) {
									wifi.securityType = WifiInformationObject.WifiSecurityType.EAP;
								} else {
									if (i.wepKeys[0] != null) {
										wifi.securityType = WifiInformationObject.WifiSecurityType.WEP;
									} else {
										wifi.securityType = WifiInformationObject.WifiSecurityType.UNKNOWN;
									}
								}
								break;
							}
						}
					}

					OperationReporter.report(10, wifi);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				FileLog.logError(TAG, t.toString());
			}
		}
	}

	@Override
	public boolean canDiscardIfHaveTaskWaitingForRun() {
		return false;
	}

}
