/*
 * Listens for Wi-Fi broadcasts on the application context and uses them to drive the shared
 * download and upload centers. register creates a receiver and subscribes it to two actions, and
 * unregister removes the receiver from the latest register call. A wifi_state of 3 resumes paused
 * transfers, but only while the account is logged in. A network info in the DISCONNECTED state
 * pauses uploads and then downloads, whatever the login state.
 */
package app.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.util.Log;

import account.AccountInfo2;
import app.AppContext;
import app.upload.FileUploadCenter;
import download.FileDownloadCenter;

public class WifiStateManager {
    /**
     * This is replaced on each register call, so unregister removes only the receiver from the
     * latest one.
     */
    private WifiStateReceiver wifiStateReceiver;

    public void register() {
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        // A failed registration is caught and printed, and the caller carries on with no receiver
        // subscribed.
        try {
            AppContext.context.registerReceiver(wifiStateReceiver,
                    filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void unregister() {
        // If this is called before any register, the receiver is still null; whatever the call
        // throws is caught and printed.
        try {
            AppContext.context.unregisterReceiver(wifiStateReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent
                    .getAction())) {
                // When the extra is missing, the default 4 is read; it does not equal 3, so
                // nothing resumes.
                int wifiState = intent
                        .getIntExtra("wifi_state", 4);
                if (wifiState == 3) {
                    Log.i("WifiStateManager", "onReceive : wifi已连接 ");
                    Log.i("WifiStateManager", "onReceive: " + firstEvent);

                    if (AccountInfo2.getInstance().isLogined()) {
                        FileDownloadCenter.getInstance().resumeOnWifi(); // 如果有下载任务暂停的则继续下载
                        FileUploadCenter.getInstance().resumeOnWifi();// 如果有上传任务暂停的则继续上传

                    }
                }
            } else if ("android.net.wifi.STATE_CHANGE".equals(intent
                    .getAction())) {
                NetworkInfo networkInfo = (NetworkInfo) intent
                        .getParcelableExtra("networkInfo");
                if ((networkInfo != null)
                        && (networkInfo.getState() == NetworkInfo.State.DISCONNECTED)) {
                    Log.i("WifiStateManager", "网络连接已断开");
                    FileUploadCenter.getInstance().pauseAllNoWifi();//Wifi断开了，暂停上传任务
                    FileDownloadCenter.getInstance().pauseAll();
                }
            }
            // This is cleared after every broadcast of either action, so only the first broadcast
            // received can log it as true.
            firstEvent = false;
        }

    }

    private boolean firstEvent = true;
}
