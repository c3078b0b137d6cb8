/*
 * Callback interface for flag, SSID and state changes and for a release notice.
 */
package com.tencent.wifi;

public interface WifiStateListener {
    void onFlagChanged(String flag, boolean value);

    void onRelease();

    void onSsidChanged(String oldSsid, String newSsid);

    void onStateChanged(int newState);

}
