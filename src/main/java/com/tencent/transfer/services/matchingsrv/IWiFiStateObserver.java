/*
 * Callback that receives one WIFI_STATE value for each change of Wi-Fi or access-point state.
 */
package com.tencent.transfer.services.matchingsrv;

public interface IWiFiStateObserver
{
    public void onWifiStateChanged(WIFI_STATE wiFi_STATE);

    public enum WIFI_STATE
    {
    	AP_ENABLED_SUCCESS,
    	
    	AP_DISABLED_SUCCESS,
    	
        WIFI_ENABLED_SUCCESS,
        
        WIFI_DISABLED_SUCCESS,
        
        AP_STATE_FAIL,
        
        WIFI_FAIL,
        
        /**
         * Unlike WIFI_AP_STAE, this enum has AP_REAL_FAIL and has no CONN_AP_SUCCESS.
         */
        AP_REAL_FAIL
    }
}
