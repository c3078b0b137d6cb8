/*
 * Declares the operations a Wi-Fi controller offers: lifecycle calls, hotspot setup and start,
 * saving and restoring Wi-Fi state, listener and callback registration, reading the connected SSID
 * and forgetting networks.
 */
package com.tencent.wifi;

public interface WifiController {
    void addListener(WifiStateListener listener);

    void configureHotspot(String ssid, int securityType, String password);

    void destroy();

    void forgetNetwork(String ssid);

    String getConnectedSsid();

    void pause();

    void restoreState();

    void saveState();

    void setStateCallback(WifiEventCallback callback);

    void start();

    void startHotspot(String ssid);

    void stop();
}
