/*
 * Wraps the system WifiManager in a process-wide singleton that switches Wi-Fi on and off, joins
 * networks by SSID or by saved network id, reads the current link, scans, and runs a hotspot.
 * Joining goes through openWifi, then a wait until the radio reports enabled, then a check of the
 * current link, then a search of saved configurations that is reused, updated or added before the
 * network is enabled. Hidden hotspot methods are called by reflection, with the local-only hotspot
 * used when that method is missing. The join paths and isConnectedToSSID block the calling thread
 * with sleeps. Most methods log failures and return false, null or -1 instead of throwing.
 */
package com.tencent.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WifiController2 {
    /**
     * Volatile, so that a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile WifiController2 instance;
    private final WifiManager wifiManager;
    private final WifiManager.WifiLock wifiLock;
    /** The local-only hotspot this app holds (Android 8.0 on), while it is up. */
    private WifiManager.LocalOnlyHotspotReservation localHotspot;
    /** Whether the local-only hotspot was last asked to be on. */
    private volatile boolean localHotspotWanted;

    /**
     * Only the first caller's context builds the instance and later contexts are ignored. The
     * second null check inside the lock stops two threads that both saw null from each building
     * one.
     */
    public static WifiController2 getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiController2.class) {
                if (instance == null) {
                    instance = new WifiController2(context);
                }
            }
        }
        return instance;
    }

    private WifiController2(Context context) {
        // The lock is made once here and shared by acquireWifiLock and releaseWifiLock.
        this.wifiManager = (WifiManager) context.getSystemService("wifi");
        this.wifiLock = this.wifiManager.createWifiLock(1, "WeShare");
    }

    /**
     * Returns true at once when Wi-Fi is already on. Otherwise it returns what setWifiEnabled
     * reported, or false if that call threw. True only means the request was accepted, which is
     * why the join paths go on to poll getWifiState.
     */
    public boolean openWifi() {
        boolean result = true;
        if (this.wifiManager.isWifiEnabled()) {
            Logger.d("WifiController", "openWifi() before is true after is true");
        } else {
            result = false;
            try {
                result = this.wifiManager.setWifiEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("WifiController", "openWifi():" + e.toString());
            }
            Logger.d("WifiController", "openWifi() before is false after is" + result);
        }
        return result;
    }

    /**
     * Joins the saved network with this id rather than only switching Wi-Fi on; see
     * connectToNetworkId.
     */
    public boolean openWifiForNetwork(int networkId) {
        Logger.d("WifiController", "openWifi() networkId = " + networkId);
        return connectToNetworkId(networkId);
    }

    public boolean isWifiEnabled() {
        boolean enabled = this.wifiManager.isWifiEnabled();
        Logger.d("WifiController", "isWifiEnable():" + enabled);
        return enabled;
    }

    public int getWifiState() {
        return this.wifiManager.getWifiState();
    }

    /**
     * Gives -1 both when no connection info is available and when the call throws.
     */
    public int getCurrentNetworkId() {
        try {
            WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return -1;
            }
            return wifiInfo.getNetworkId();
        } catch (Exception e) {
            Logger.e("WifiController", "getCurrentNetworkId():" + e.toString());
            return -1;
        }
    }

    public String getSSID() {
        try {
            WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                Logger.d("WifiController", "getSSID():isWifiEnabled is false. WifiInfo is null");
                return null;
            }
            // The returned name can be wrapped in double quotes, which is why isConnectedToSSID
            // accepts both forms.
            return wifiInfo.getSSID();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("WifiController", "getSSID():" + e.toString());
            return null;
        }
    }

    // Returns 0 when connected to the given SSID with a valid IP, otherwise a status code.
    private int isConnectedToSSID(String argSSID) {
        // 20 stays the result for an empty argument and for a null current SSID. The other codes
        // are 10 for no connection info, 30 for a bad address, 40 for a handshake timeout, 50 for
        // a different network and 60 for a radio that is not enabled.
        int result = 20;
        if (!TextUtils.isEmpty(argSSID)) {
            if (this.wifiManager.getWifiState() == 3) {
                WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
                if (wifiInfo == null) {
                    Logger.d("WifiController", "isConnectedToSSID():isWifiEnabled is false. WifiInfo is null");
                    result = 10;
                } else {
                    String SSID = wifiInfo.getSSID();
                    Logger.d("WifiController", "getConnectionInfo SSID:" + SSID + ", argSSID:" + argSSID);
                    if (SSID == null) {
                        Logger.d("WifiController", "isConnectedToSSID():isWifiEnabled is false. SSID is null");
                    } else if (SSID.equals("\"" + argSSID + "\"") || SSID.equals(argSSID)) {
                        String ipAddr = getIpAddress();
                        // An address string starting with "0" is taken as no usable address, and
                        // the link is dropped before 30 is returned.
                        if (ipAddr.startsWith("0")) {
                            this.wifiManager.disconnect();
                            Logger.d("WifiController", "isConnectedToSSID ip is invalid");
                            result = 30;
                        } else {
                            SupplicantState state = wifiInfo.getSupplicantState();
                            // Polls every 200 ms for up to 5000 ms, so about 25 polls happen
                            // before 40 is returned. An interrupt is only logged and the wait goes
                            // on. A null connection info keeps the last state read.
                            long start = System.currentTimeMillis();
                            while (state != SupplicantState.COMPLETED) {
                                Logger.d("WifiController", "state = " + state + " waiting for SupplicantState completed.");
                                if (System.currentTimeMillis() - start > 5000) {
                                    return 40;
                                }
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    Logger.e("WifiController", "isConnectedToSSID():" + e.toString());
                                    e.printStackTrace();
                                }
                                WifiInfo currentInfo = this.wifiManager.getConnectionInfo();
                                if (currentInfo != null) {
                                    state = currentInfo.getSupplicantState();
                                }
                            }
                            Logger.d("WifiController", "isConnectedToSSID():isWifiEnabled is true. getIpAddressFromDHCP = " + ipAddr);
                            result = 0;
                        }
                    } else {
                        // The disconnect happens inside this log call, so removing the log line
                        // would also stop a different network from being dropped.
                        Logger.d("WifiController", "isConnectedToSSID():isWifiEnabled is false. SSID is not enquals,disconn:" + this.wifiManager.disconnect());
                        result = 50;
                    }
                }
            } else {
                Logger.d("WifiController", "isConnectedToSSID():isWifiEnabled is false");
                result = 60;
            }
        }
        return result;
    }

    /**
     * Counts failed attempts across the recursive calls in closeWifi.
     */
    private int mRetry = 0;

    /**
     * Tries up to three times: failures move mRetry from 0 to 1, 1 to 2 and 2 to 3, and then it
     * resets and returns false. A success resets it too, so each call starts from zero.
     */
    public boolean closeWifi() {
        boolean result = false;
        try {
            Logger.d("WifiController", "closeWifi()");
            result = this.wifiManager.setWifiEnabled(false);
            this.mRetry = 0;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("WifiController", "closeWifi():mRetry = " + this.mRetry + "." + e.toString());
            this.mRetry++;
            if (this.mRetry < 3) {
                return closeWifi();
            }
            this.mRetry = 0;
            return false;
        }
        return result;
    }

    /**
     * Holds the Wi-Fi lock so the radio stays on while a transfer runs.
     */
    public void acquireWifiLock() {
        // The isHeld check means repeated calls take the lock once, so a single releaseWifiLock
        // frees it.
        if (!this.wifiLock.isHeld()) {
            this.wifiLock.acquire();
        }
    }

    public void releaseWifiLock() {
        if (this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }
    }

    /**
     * Leaves the network this phone is connected to.
     */
    public boolean disconnectAp() {
        return this.wifiManager.disconnect();
    }

    public String getIpAddress() {
        // isConnectedToSSID reads a leading "0" in this string as no address.
        return NetworkUtil.intToIp(this.wifiManager.getDhcpInfo().ipAddress);
    }

    // Hidden WifiManager APIs are reached through reflection.
    public boolean isWifiApEnabled() {
        boolean result = false;
        try {
            // Gives false when the method is missing or any call in the chain throws.
            result = ((Boolean) this.wifiManager.getClass().getMethod("isWifiApEnabled", new Class[0]).invoke(this.wifiManager, new Object[0])).booleanValue();
            Logger.d("WifiController", "isWifiApEnable():" + result);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("WifiController", "setWifiApEnabled():" + e.toString());
        }
        return result;
    }

    public String getWifiApSsid() {
        String result = null;
        try {
            // A null configuration throws inside the try, so the result stays null.
            result = ((WifiConfiguration) this.wifiManager.getClass().getMethod("getWifiApConfiguration", new Class[0]).invoke(this.wifiManager, new Object[0])).SSID;
            Logger.d("WifiController", "getWifiApConfiguration():" + result);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("WifiController", "getWifiApConfiguration():" + e.toString());
        }
        return result;
    }

    public boolean setWifiApEnabled(boolean enabled, String ssid) {
        boolean result = false;
        try {
            // The ssid reaches only the configuration built here. On this path the boolean
            // returned by the hidden method is passed back as is.
            result = ((Boolean) this.wifiManager.getClass().getMethod("setWifiApEnabled", new Class[]{WifiConfiguration.class, Boolean.TYPE}).invoke(this.wifiManager, new Object[]{buildOpenApConfiguration(ssid), Boolean.valueOf(enabled)})).booleanValue();
            Logger.d("WifiController", "setWifiApEnabled you want " + enabled + ", return " + result);
        } catch (NoSuchMethodException e) {
            // Android 8.0 took the hidden switch away: an app's hotspot is then the local-only one,
            // whose name the system chooses; its state comes in the same AP broadcasts.
            result = setLocalHotspotEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("WifiController", "setWifiApEnabled():" + e.toString());
        }
        return result;
    }

    /**
     * Switching off clears the wish before closing, so an onStarted that arrives late closes its
     * own reservation. Both branches return true, which only means the request was made or the
     * reservation dropped.
     */
    private boolean setLocalHotspotEnabled(boolean enabled) {
        if (!enabled) {
            this.localHotspotWanted = false;
            if (this.localHotspot != null) {
                this.localHotspot.close();
                this.localHotspot = null;
            }
            return true;
        }
        this.localHotspotWanted = true;
        // A null handler means the callbacks run on the main thread, as the platform documents.
        this.wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                // Closes a reservation that is no longer wanted, or a second one when one is
                // already held, so at most one is kept.
                if (!localHotspotWanted || localHotspot != null) {
                    reservation.close();
                    return;
                }
                localHotspot = reservation;
            }

            @Override
            public void onFailed(int reason) {
                // Only logged: localHotspotWanted stays true and localHotspot stays null.
                Logger.e("WifiController", "startLocalOnlyHotspot() failed: " + reason);
            }
        }, null);
        return true;
    }

    public boolean startScan() {
        boolean result;
        try {
            // True only means the scan request was accepted. Results are read later through
            // getAvailableSsids.
            result = this.wifiManager.startScan();
        } catch (Exception e) {
            Logger.e("WifiController", "startScan():" + e.toString());
            return false;
        }
        Logger.d("WifiController", "startScan():" + result);
        return result;
    }

    public List<String> getAvailableSsids() {
        int level;
        try {
            List<ScanResult> results = this.wifiManager.getScanResults();
            if (results == null) {
                return null;
            }
            List<String> foundApSsidList = new ArrayList();
            for (ScanResult sIndex : results) {
                // Maps RSSI to levels 0 to 4, so only levels 3 and 4 are kept. Names are not
                // deduplicated, so one SSID seen from several access points appears more than
                // once.
                level = WifiManager.calculateSignalLevel(sIndex.level, 5);
                if (level > 2) {
                    foundApSsidList.add(sIndex.SSID);
                }
            }
            // Can be empty when nothing is strong enough. Null means no results or an exception.
            return foundApSsidList;
        } catch (Exception e) {
            Logger.e("WifiController", "getAvailableAPSSID():" + e.toString());
            return null;
        }
    }

    public int connectAp(String SSID, int encodeType, String password) {
        // The password is shown only as asterisks, or as nothing when empty.
        Logger.d("WifiController", "connAP() SSID:" + SSID + ",encryptType:" + encodeType + ",password:" + (TextUtils.isEmpty(password) ? "" : "******"));
        if (openWifi()) {
            // This status is kept so that it can be encoded in the later return values.
            int ret = isConnectedToSSID(SSID);
            if (ret == 0) {
                Logger.i("WifiController", "connAP() isConnectToSSID TRUE");
                return 0;
            }
            Logger.i("WifiController", "connAP() isConnectToSSID FALSE");
            // Blocks with 100 ms sleeps until the state reads 3 (enabled). There is no timeout,
            // but an interrupt ends the wait.
            while (true) {
                int state = this.wifiManager.getWifiState();
                if (state == 3) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 1;
                }
            }
            List<WifiConfiguration> wifiList = this.wifiManager.getConfiguredNetworks();
            WifiConfiguration mWiFiExist = null;
            if (wifiList != null) {
                for (WifiConfiguration existWiFi : wifiList) {
                    // Saved entries store SSID and key in quotes, so both are compared in quoted
                    // form. A saved network is reused if the SSID matches and its key is absent,
                    // masked or matches.
                    if (existWiFi != null && existWiFi.SSID != null && ("\"" + SSID + "\"").equals(existWiFi.SSID) && (existWiFi.preSharedKey == null || "*".equals(existWiFi.preSharedKey) || ("\"" + password + "\"").equals(existWiFi.preSharedKey))) {
                        Logger.d("WifiController", "connAP():find exist " + SSID);
                        mWiFiExist = existWiFi;
                        break;
                    }
                }
            }
            if (mWiFiExist == null) {
                // The new network is enabled with the others disabled. ret is never 0 here, so 50
                // for a different network gives 52.
                int netId = this.wifiManager.addNetwork(buildConfiguration(SSID, encodeType, password));
                this.wifiManager.enableNetwork(netId, true);
                return ret + 2;
            }
            // No update is needed when the saved key already equals the quoted password.
            if (!("\"" + password + "\"").equals(mWiFiExist.preSharedKey)) {
                // A masked or absent saved key may be stale, so the saved network takes this key.
                WifiConfiguration config = buildConfiguration(SSID, encodeType, password);
                // Reusing the saved networkId makes updateNetwork overwrite that entry instead of
                // adding one.
                config.networkId = mWiFiExist.networkId;
                this.wifiManager.updateNetwork(config);
            }
            Logger.d("WifiController", "connAP():WifiConfiguration exist, Enable network " + this.wifiManager.enableNetwork(mWiFiExist.networkId, true));
            boolean reconnect = this.wifiManager.reconnect();
            Logger.d("WifiController", "connAP() reconnect = " + reconnect);
            // Gives ret plus 3, so a radio that was not yet enabled during the first check (60)
            // gives 63. 1 is kept for failure to open Wi-Fi or an interrupted wait.
            return ret + 3;
        }
        Logger.d("WifiController", "connAP() " + SSID + " false because openWifi false");
        return 1;
    }

    /**
     * encodeType 0 sets no key. 1 sets a quoted WEP key and 2 a quoted pre-shared key. Any other value leaves only
     * SSID and priority set. The very high priority ranks this entry above other saved networks.
     */
    private WifiConfiguration buildConfiguration(String SSID, int encodeType, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.priority = 999999;
        config.SSID = "\"" + SSID + "\"";
        switch (encodeType) {
            case 0:
                config.allowedKeyManagement.set(0);
                break;
            case 1:
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                // Enables shared-key authentication and all four group ciphers (WEP40, WEP104,
                // TKIP, CCMP), with key management NONE as WEP requires.
                config.allowedAuthAlgorithms.set(1);
                config.allowedGroupCiphers.set(3);
                config.allowedGroupCiphers.set(2);
                config.allowedGroupCiphers.set(0);
                config.allowedGroupCiphers.set(1);
                config.allowedKeyManagement.set(0);
                break;
            case 2:
                config.preSharedKey = "\"" + password + "\"";
                // Open authentication with WPA_PSK key management carries the pre-shared key.
                config.allowedAuthAlgorithms.set(0);
                config.allowedKeyManagement.set(1);
                break;
            default:
                break;
        }
        return config;
    }

    /**
     * When the hidden profile field exists and is non-null, it is set to an open network with this
     * SSID and DHCP on. When it is null, only key management NONE is set and SSID stays unset.
     */
    private WifiConfiguration buildOpenApConfiguration(String SSID) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedKeyManagement.set(0);
        try {
            java.lang.reflect.Field profile = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
            profile.setAccessible(true);
            Object obj = profile.get(config);
            // Access is switched back off as soon as the profile object has been read.
            profile.setAccessible(false);
            if (obj != null) {
                Field field = obj.getClass().getDeclaredField("SSID");
                field.setAccessible(true);
                field.set(obj, SSID);
                field.setAccessible(false);
                field = obj.getClass().getDeclaredField("secureType");
                field.setAccessible(true);
                field.set(obj, "open");
                field.setAccessible(false);
                field = obj.getClass().getDeclaredField("dhcpEnable");
                field.setAccessible(true);
                field.set(obj, Integer.valueOf(1));
                field.setAccessible(false);
            }
        } catch (Exception e) {
            config.allowedKeyManagement.set(0);
            // In this fallback the SSID is set without quotes, unlike in buildConfiguration.
            config.SSID = SSID;
        }
        return config;
    }

    /**
     * Returns false on an interrupt during the wait, when Wi-Fi will not open, or when no saved
     * entry has this id. Otherwise it returns whether reconnect was accepted.
     */
    private boolean connectToNetworkId(int networkId) {
        boolean reconnect;
        Logger.d("WifiController", "connect() isConnectedToNetworkIdBefore networkId:" + networkId);
        if (openWifi()) {
            while (true) {
                int state = this.wifiManager.getWifiState();
                if (state == 3) {
                    break;
                }
                Logger.e("WifiController", "connect waiting...");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            // Here the link is checked only after the radio is enabled, whereas connectAp checks
            // before it waits.
            if (isConnectedToNetworkId(networkId)) {
                Logger.i("WifiController", "connect isConnectedToNetworkId TRUE");
                return true;
            }
            Logger.i("WifiController", "connect isConnectedToNetworkId FALSE");
            List<WifiConfiguration> wifiList = this.wifiManager.getConfiguredNetworks();
            WifiConfiguration wifiConfiguration = null;
            if (wifiList != null) {
                for (WifiConfiguration existWiFi : wifiList) {
                    if (existWiFi != null && existWiFi.networkId == networkId) {
                        Logger.d("WifiController", "connect():find exist networkId = " + networkId + ", SSID = " + existWiFi.SSID);
                        wifiConfiguration = existWiFi;
                        break;
                    }
                }
            }
            if (wifiConfiguration == null) {
                Logger.e("WifiController", "isConnectedToNetworkIdBefore NOT FOUND");
                return false;
            }
            Logger.d("WifiController", "connect():WifiConfiguration exist, Enable network " + this.wifiManager.enableNetwork(wifiConfiguration.networkId, true));
            reconnect = this.wifiManager.reconnect();
            Logger.d("WifiController", "connect() reconnect = " + reconnect);
            return reconnect;
        }
        Logger.d("WifiController", "connect() " + networkId + " false because openWifi false");
        return false;
    }

    /**
     * True only when the radio is enabled and the current id equals the argument. -1 from
     * getNetworkId means not associated.
     */
    private boolean isConnectedToNetworkId(int networkId) {
        boolean z = false;
        if (this.wifiManager.getWifiState() == 3) {
            WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                Logger.d("WifiController", "isConnectedToSSID():isWifiEnabled is false. WifiInfo is null");
            } else {
                int connectedNetworkId = wifiInfo.getNetworkId();
                if (connectedNetworkId == -1) {
                    Logger.d("WifiController", "isConnectedToNetworkId():isWifiEnabled is false. connectedNetworkId is -1");
                } else if (connectedNetworkId == networkId) {
                    Logger.d("WifiController", "isConnectedToNetworkId():isWifiEnabled is true. getIpAddressFromDHCP = " + getIpAddress());
                    z = true;
                } else {
                    // As in isConnectedToSSID, the disconnect call sits inside the log statement,
                    // so a different network is dropped as part of the check.
                    Logger.d("WifiController", "isConnectedToSSID():isWifiEnabled is false. SSID is not enquals,disconn:" + this.wifiManager.disconnect());
                }
            }
        } else {
            Logger.d("WifiController", "isConnectedToSSID():isWifiEnabled is false");
        }
        return z;
    }

    /**
     * Null when no connection info is available.
     */
    public SupplicantState getSupplicantState() {
        WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        return wifiInfo.getSupplicantState();
    }
}
