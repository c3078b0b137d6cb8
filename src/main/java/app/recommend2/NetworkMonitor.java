/*
 * Tracks whether the active network is Wi-Fi or mobile. A receiver for connectivity-change
 * broadcasts re-reads the connection state each time one arrives. It stores "1" for Wi-Fi (type 1)
 * and "0" for mobile (type 0); any other type, no active network or a failure stores null.
 * getNetworkType returns the stored value, and unregister removes the receiver and clears it.
 */
package app.recommend2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {
    private Context context;
    private String networkType = null;
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The value is only set here, so it stays null until a connectivity broadcast arrives
            // after registration.
            networkType = readNetworkType(context);
        }
    };
    private boolean receiverUnregistered = true;

    private static String readNetworkType(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo = null;
            try {
                // Without network-state permission, networkInfo stays null and the result is null.
                networkInfo = connMgr.getActiveNetworkInfo();
            } catch (SecurityException e) {
            }
            if (networkInfo == null) {
                return null;
            }
            if (networkInfo.getType() == 1) {
                return "1";
            }
            if (networkInfo.getType() == 0) {
                return "0";
            }
            return null;
        } catch (Throwable th) {
        }
        return null;
    }

    public NetworkMonitor(Context context) {
        this.context = context;
        if (context != null) {
            try {
                context.registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                receiverUnregistered = false;
            } catch (Exception e) {
            }
        }
    }

    public String getNetworkType() {
        // Once the receiver is gone, the stale value is wiped before it is returned.
        if (receiverUnregistered) {
            networkType = null;
        }
        return networkType;
    }

    public void unregister() {
        networkType = null;
        if (context != null) {
            try {
                context.unregisterReceiver(networkReceiver);
                // The flag is set only when removal succeeds. If it throws, the receiver stays
                // registered and may store a new value after the clear above.
                receiverUnregistered = true;
            } catch (Exception e) {
            }
        }
    }
}
