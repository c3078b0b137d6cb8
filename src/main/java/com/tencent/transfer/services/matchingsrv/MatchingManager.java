/*
 * Implements IMatchingManager by forwarding each call to a WiFiSequenceOperator that setContext
 * creates. setContext must therefore come first; until then every other method throws
 * NullPointerException. The only logic of its own is in openAP, which checks the device model
 * against WhetherCanOpenAp before asking the operator for a hotspot. getLocalIP reports the
 * DHCP-assigned address that the operator returns.
 */
package com.tencent.transfer.services.matchingsrv;

import android.content.Context;

import com.tencent.transferqqpim.sdk.utils.log.Plog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class MatchingManager  implements IMatchingManager 
{
    private final static String TAG = "MatchingManager";    
	    
	private WiFiSequenceOperator mWiFiSequenceOperator = null;

	public MatchingManager()
	{
		super();
		
		Plog.i(TAG, "MatchingManager()");
	}
    
	@Override
	public void setContext(Context context) 
	{
		// Each call builds a new operator and replaces the previous one. Later calls then go only
		// to the newest operator.
		mWiFiSequenceOperator = new WiFiSequenceOperator(context);
	}
	
	@Override
	public void openWifi()
	{
		mWiFiSequenceOperator.openWifi();
	}

	@Override
	public void closeWifi()
	{
		mWiFiSequenceOperator.closeWifi();
	}
	
	@Override
	public void openAP(String ssid) 
	{
		String phoneModel = PlatformInfo.getModel();
		// A rejected model never reaches the operator's openAP; apRealFail is called instead.
		if (WhetherCanOpenAp.canOpenAp(phoneModel)) {
			mWiFiSequenceOperator.openAP(ssid);
		} else {
			mWiFiSequenceOperator.apRealFail();
		}
	}
	
	@Override
	public void closeAP()
	{
		mWiFiSequenceOperator.closeAP();
	}

	@Override
	public int connAP(String ssid, int apencrypttype, String passwd)
	{
		return mWiFiSequenceOperator.connAP(ssid, apencrypttype, passwd);
	}
	
	@Override
	public void disConnectAP()
	{
		mWiFiSequenceOperator.disConnectAP();
	}
	
	@Override
	public String getLocalIP()
	{
		return mWiFiSequenceOperator.getIpAddressFromDHCP();
	}
	
	@Override
	public String getSSID()
	{
		return mWiFiSequenceOperator.getSSID();
	}

	@Override
	public void acquireWifiLock() 
	{
		mWiFiSequenceOperator.acquireWifiLock();
	}

	@Override
	public void releaseWifiLock() 
	{
		mWiFiSequenceOperator.releaseWifiLock();
	}	

	@Override
	public void regWifiBroadcastReceiver(IScanResultAvailableObserver scanResultAvailableObserver, IWiFiStateObserver wiFiStateObserver) 
	{
		mWiFiSequenceOperator.regWifiBroadcastReceiver(scanResultAvailableObserver, wiFiStateObserver);
	}

	@Override
	public void unRegWifiBroadcastReceiver() 
	{
		mWiFiSequenceOperator.unRegWifiBroadcastReceiver();
	}
	
    public void resetWifiState(boolean bNowReset, int delayexectm)
    {
    	mWiFiSequenceOperator.resetWifiState(bNowReset, delayexectm);
    }
}
