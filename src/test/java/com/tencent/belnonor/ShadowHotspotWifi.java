package com.tencent.belnonor;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's Wi-Fi, what a phone's radio and the air between two phones do, which Robolectric's
 * Wi-Fi leaves out: switching Wi-Fi on and off, a scan and a hotspot end in the system's broadcasts;
 * the app's local-only hotspot comes up; the other phone's hotspot (see {@link #hotspot}) is seen
 * by a scan and can be joined. A hotspot's network is 127.0.43.0/24 on this machine: the phone
 * that holds the hotspot is .1, the phone that joins it .2. Both phones serve their pairing requests
 * on one fixed port, which one machine has once; the other phone's own port stands in for it at its
 * hotspot address (the network carries HTTP there).
 */
@Implements(WifiManager.class)
public class ShadowHotspotWifi extends ShadowWifiManager {

    /** The hotspot's own address, and the one a phone that joins it gets. */
    static final String HOTSPOT_HOST = "127.0.43.1";
    static final String HOTSPOT_GUEST = "127.0.43.2";
    /** The pairing port both phones serve on. */
    private static final int PAIRING_PORT = 8088;

    /** Hotspots of other phones in reach: name -> the other phone's pairing endpoint. */
    private static final Map<String, InetSocketAddress> AIR = new LinkedHashMap<>();
    /** address:port on the hotspot -> where the other phone really listens. */
    private static final Map<String, InetSocketAddress> ROUTES = new LinkedHashMap<>();
    private static ProxySelector before;

    @RealObject
    private WifiManager manager;

    private int apState = WifiManager.WIFI_AP_STATE_DISABLED;

    /** Another phone opens its hotspot of this name; its pairing requests are served at endpoint. */
    static synchronized void hotspot(String ssid, InetSocketAddress endpoint) {
        AIR.put(ssid, endpoint);
        ShadowWifiManager.setSignalLevelInPercent(1f);
    }

    /** Another phone joins this phone's hotspot (as its .2); its pairing requests are served at endpoint. */
    static synchronized void joinHotspot(InetSocketAddress endpoint) {
        route(HOTSPOT_GUEST, endpoint);
    }

    private static synchronized void route(String address, InetSocketAddress endpoint) {
        ROUTES.put(address + ":" + PAIRING_PORT, endpoint);
        if (before == null) {
            before = ProxySelector.getDefault();
            final ProxySelector fallback = before;
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    InetSocketAddress to;
                    synchronized (ShadowHotspotWifi.class) {
                        to = "http".equals(uri.getScheme()) ? ROUTES.get(uri.getHost() + ":" + uri.getPort()) : null;
                    }
                    if (to != null) {
                        return Collections.singletonList(new Proxy(Proxy.Type.HTTP, to));
                    }
                    return fallback != null ? fallback.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                    if (fallback != null) {
                        fallback.connectFailed(uri, address, e);
                    }
                }
            });
        }
    }

    /** The phones are gone: no hotspot in reach, no routes (Robolectric resets none of a test's shadows). */
    static synchronized void clearAir() {
        AIR.clear();
        ROUTES.clear();
        if (before != null) {
            ProxySelector.setDefault(before);
            before = null;
        }
    }

    @Implementation
    @Override
    protected boolean setWifiEnabled(boolean enabled) {
        int previous = getWifiState();
        boolean result = super.setWifiEnabled(enabled);
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, getWifiState())
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, previous));
        return result;
    }

    @Implementation
    @Override
    protected boolean startScan() {
        boolean result = super.startScan();
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        return result;
    }

    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        List<ScanResult> found = new ArrayList<>();
        synchronized (ShadowHotspotWifi.class) {
            for (String ssid : AIR.keySet()) {
                ScanResult result = new ScanResult();
                result.SSID = ssid;
                result.BSSID = "02:00:00:00:43:01";
                result.capabilities = "[ESS]";
                result.level = -40;
                found.add(result);
            }
        }
        return found;
    }

    /** Joining a hotspot in reach: the phone gets the hotspot's second address and is connected. */
    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean result = super.enableNetwork(netId, attemptConnect);
        WifiConfiguration config = getWifiConfiguration(netId);
        String ssid = config == null || config.SSID == null ? "" : config.SSID.replace("\"", "");
        InetSocketAddress endpoint;
        synchronized (ShadowHotspotWifi.class) {
            endpoint = AIR.get(ssid);
        }
        if (!attemptConnect || endpoint == null) {
            return result;
        }
        route(HOTSPOT_HOST, endpoint);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(netId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName(HOTSPOT_GUEST));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = toInt(HOTSPOT_GUEST);
        dhcp.gateway = toInt(HOTSPOT_HOST);
        dhcp.netmask = toInt("255.255.255.0");
        setDhcpInfo(dhcp);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        return result;
    }

    @Implementation
    protected void startLocalOnlyHotspot(final WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
        setAp(WifiManager.WIFI_AP_STATE_ENABLED);
        SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid("AndroidShare_4301")
                .setPassphrase("hotspot4301", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
        final WifiManager.LocalOnlyHotspotReservation reservation = manager.new LocalOnlyHotspotReservation(config);
        new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper()).post(() -> callback.onStarted(reservation));
    }

    @Implementation
    protected void cancelLocalOnlyHotspotRequest() {
        setAp(WifiManager.WIFI_AP_STATE_DISABLED);
    }

    @Implementation
    protected boolean isWifiApEnabled() {
        return apState == WifiManager.WIFI_AP_STATE_ENABLED;
    }

    @Implementation
    protected int getWifiApState() {
        return apState;
    }

    private void setAp(int state) {
        int previous = apState;
        apState = state;
        broadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")
                .putExtra("wifi_state", state).putExtra("previous_wifi_state", previous));
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** An IPv4 address as Android gives it in DhcpInfo (first byte lowest). */
    private static int toInt(String address) {
        String[] parts = address.split("\\.");
        int value = 0;
        for (int i = 3; i >= 0; i--) {
            value = (value << 8) | Integer.parseInt(parts[i]);
        }
        return value;
    }
}
