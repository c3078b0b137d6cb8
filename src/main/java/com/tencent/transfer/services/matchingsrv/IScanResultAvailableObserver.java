package com.tencent.transfer.services.matchingsrv;

import java.util.List;

public interface IScanResultAvailableObserver 
{
	/**
	 * ScanResult resolves to this package's own type, not the android.net.wifi one.
	 */
	public void onlineDevicesHaveUpdated(List<ScanResult> wifiList);
	
	public void authErr(int reason);
	
	public void connAPSuccess(String displayName);
}
