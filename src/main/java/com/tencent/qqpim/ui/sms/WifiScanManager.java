/*
 * Runs a background loop that keeps Wi-Fi on and rescans for one target network until it is told
 * the target was found or stop is called. Each round either opens Wi-Fi or starts a scan, then
 * waits until onMessage reports the round finished. A found message stops the loop and reports the
 * SSID once to the DialogCallback.
 */
package com.tencent.qqpim.ui.sms;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.tencent.qqpim.transfer.peer.factory.WifiController;
import com.tencent.wscl.wslib.platform.Logger;

public class WifiScanManager {

	private String targetSsid;
	private Context context;
	private WifiController wifiController;
	private DialogCallback listener;
	/**
	 * volatile because onMessage and stop write these flags from other threads while the scan
	 * thread reads them.
	 */
	private volatile boolean stopped = false;
    private volatile boolean wifiReady = false;

	public WifiScanManager(Context context, WifiController wifiController,
                           DialogCallback listener, String targetSsid) {
		this.context = context;
		this.wifiController = wifiController;
		this.listener = listener;
		this.targetSsid = targetSsid;
	}

	public void startScan() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!stopped) {
					if (!isWifiEnabled2()) {
						Logger.i("ScanWifiManage", "openWifi()");
						wifiController.openWifi();
					} else {
						Logger.i("ScanWifiManage", "begin scanWifi()");
						wifiController.scanWifi(targetSsid);
					}

					// Polls every 500 ms; an interrupt is only logged and the wait goes on.
					while (!stopped && !wifiReady) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					wifiReady = false;
				}
			}
		}).start();
	}

	/**
	 * Codes 30 and 33 end the current wait so the next round starts, and 32 ends the loop; other
	 * codes are only logged.
	 */
	public void onMessage(int resCode) {
		Logger.i("ScanWifiManage", "receive id = " + resCode);
		switch (resCode) {
		case 30:
	    case 33:
	        wifiReady = true;
	        break;
			
	    case 32:
	    	Logger.i("ScanWifiManage", "current ssid = " + wifiController.getCurrentSsid() + "scan wifiName = " + targetSsid);
	        // This guard keeps onSelect to a single call even if code 32 arrives again or after
	        // stop.
	        if (!stopped) {
	            stopped = true;
	            if (listener != null) {
	    			listener.onSelect(targetSsid);
	            }
	        }
	        break;
		}
	}

    public void stop() {
        stopped = true;
        wifiController.stopScan();
    }
		
	private boolean isWifiEnabled2() {
        boolean enabled;
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			enabled = wifiManager.isWifiEnabled();
		} catch (Exception e1) {
			// A failing query counts as enabled, so the loop scans instead of opening Wi-Fi.
			enabled = true;
		}
		return enabled;
	}
}
