/*
 * Adapts the matching service, looked up by name from WsServiceContext, to the IMatching
 * operations that MatchingBackServer calls. Each method forwards its arguments to that service
 * unchanged and returns its result, so error codes, addresses and SSIDs mean whatever the service
 * defines. The only state is the service reference, which the constructor fetches and gives the
 * Context before any other call can reach it.
 */
package com.tencent.transfer.background.matching;

import android.content.Context;

import com.tencent.transfer.services.matchingsrv.IMatchingManager;
import com.tencent.transfer.services.matchingsrv.IScanResultAvailableObserver;
import com.tencent.transfer.services.matchingsrv.IWiFiStateObserver;
import com.tencent.wscl.wsframework.access.WsServiceContext;

class Matching implements IMatching {

    private IMatchingManager mMatchManager = null;


    /**
     * The service is fetched once per instance. setContext runs here, so every later delegated
     * call sees the context that MatchingBackFactory passed down through MatchingBackServer.
     */
    Matching(Context context) {
        mMatchManager = (IMatchingManager) WsServiceContext
                .getService("WsMatchingManager");
        mMatchManager.setContext(context);
    }

    @Override
    public void openWifi() {
        mMatchManager.openWifi();
    }

    @Override
    public void closeWifi() {
        mMatchManager.closeWifi();
    }

    @Override
    public void openAP(String ssid) {
        mMatchManager.openAP(ssid);
    }

    @Override
    public void closeAP() {
        mMatchManager.closeAP();
    }

    @Override
    public int connAP(String ssid, int encryptType, String password) {
        return mMatchManager.connAP(ssid, encryptType, password);
    }

    @Override
    public void disConnectAP() {
        mMatchManager.disConnectAP();
    }

    @Override
    public String getLocalIP() {
        return mMatchManager.getLocalIP();
    }

    @Override
    public String getSSID() {
        return mMatchManager.getSSID();
    }

    @Override
    public void acquireWifiLock() {
        mMatchManager.acquireWifiLock();
    }

    @Override
    public void releaseWifiLock() {
        mMatchManager.releaseWifiLock();
    }

    @Override
    public void regWifiBroadcastReceiver(
            IScanResultAvailableObserver scanResultAvailableObserver,
            IWiFiStateObserver wiFiStateObserver) {
        mMatchManager.regWifiBroadcastReceiver(scanResultAvailableObserver, wiFiStateObserver);
    }

    @Override
    public void unRegWifiBroadcastReceiver() {
        mMatchManager.unRegWifiBroadcastReceiver();
    }

    @Override
    public void resetWifiState(boolean apState, int apNamePostfixNum) {
        mMatchManager.resetWifiState(apState, apNamePostfixNum);
    }
}
