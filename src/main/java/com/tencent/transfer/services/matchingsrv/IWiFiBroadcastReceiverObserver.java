/*
 * Receiver-side callbacks: scan results are ready, a change is reported as a WIFI_AP_STAE value,
 * or authentication failed with an integer reason code.
 */
package com.tencent.transfer.services.matchingsrv;

public interface IWiFiBroadcastReceiverObserver 
{
    public void onScanResultAvailable();

    public void onReceive(WIFI_AP_STAE wifi_ap_state);

    public void authErr(int reason);

    public enum WIFI_AP_STAE
    {
    	WIFI_ENABLED_SUCCESS,
    	
    	WIFI_DISABLED_SUCCESS,
    	
    	WIFI_FAIL,
    	
        AP_ENABLED_SUCCESS,
        
        AP_DISABLED_SUCCESS,
        
        AP_STATE_FAIL,
        
        CONN_AP_SUCCESS
    }
}
