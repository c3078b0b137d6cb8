/*
 * Provides one shared WifiController for the process and forwards each call to a single
 * WifiHotspotController built from the Context of the first getInstance call. Hotspot start is
 * gated by a device-model check. Configuration is stored and then applied in the same call.
 * saveState takes a snapshot of the enabled flag and the Wi-Fi state, and restoreState later hands
 * that pair back to the hotspot controller.
 */
package com.tencent.wifi;

import android.content.Context;

import com.tencent.wscl.wslib.platform.PlatformInfo;

public class WifiManagerImpl implements WifiController {

    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance from other
     * threads.
     */
    private static volatile WifiController instance;
    private final Context context;
    private final WifiHotspotController hotspot;
    private boolean savedEnabled;
    /**
     * Together with savedEnabled, this holds the last snapshot; both keep their defaults of false
     * and 0 until saveState runs.
     */
    private int savedState;

    private WifiManagerImpl(Context context) {
        hotspot = new WifiHotspotController(context);
        this.context = context;
    }

    /**
     * Only the first call builds the instance, under the class lock; every later call ignores its
     * context argument and returns that first instance.
     */
    public static WifiController getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiManagerImpl.class) {
                if (instance == null) {
                    instance = new WifiManagerImpl(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void start() {
        hotspot.start();
    }

    @Override
    public void startHotspot(String ssid) {
        // Some device models cannot run a hotspot
        if (WifiModelChecker.isSupportedModel(PlatformInfo.getModel())) {
            hotspot.startHotspot(ssid);
        } else {
            hotspot.notifyUnsupported();
        }
    }

    @Override
    public void stop() {
        hotspot.stop();
    }

    @Override
    public void configureHotspot(String ssid, int securityType, String password) {
        hotspot.configureHotspot(ssid, securityType, password);
        // The settings are applied straight after being stored, so callers need no separate apply
        // step.
        hotspot.applyConfiguration();
    }

    @Override
    public String getConnectedSsid() {
        return hotspot.getConnectedSsid();
    }

    @Override
    public void addListener(WifiStateListener listener) {
        hotspot.addListener(listener);
    }

    @Override
    public void setStateCallback(WifiEventCallback callback) {
        hotspot.setStateCallback(callback);
    }

    @Override
    public void pause() {
        hotspot.pause();
    }

    @Override
    public void saveState() {
        savedEnabled = hotspot.isWifiEnabled();
        savedState = hotspot.getWifiState();
    }

    @Override
    public void restoreState() {
        // If saveState was never called, this passes false and 0.
        hotspot.restoreState(savedEnabled, savedState);
    }

    @Override
    public void forgetNetwork(String ssid) {
        hotspot.forgetNetwork(ssid);
    }

    @Override
    public void destroy() {
        hotspot.destroy();
    }
}
