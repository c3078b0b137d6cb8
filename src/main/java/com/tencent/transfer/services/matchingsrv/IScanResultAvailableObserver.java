package com.tencent.transfer.services.matchingsrv;

import java.util.List;

public interface IScanResultAvailableObserver 
{
	/**
	 * The SSIDs of the access points found by the last scan (WiFiSequenceOperator passes
	 * WifiController.getAvailableAPSSID()).
	 */
	public void onlineDevicesHaveUpdated(List<String> wifiList);
	
	public void authErr(int reason);
	
	public void connAPSuccess(String displayName);
}
