/*
 * Reacts to a broadcast by logging the current network type and starting TransmitService with what
 * set to 1, which the service handles as a network change.
 */
package com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gallerymanager.gtssdk.internal.util.NetworkUtil;
import util.PLogger;

/**
 * 广播监听网络，开启上传任务
 */

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PLogger.info("NetworkReceiver", "checkNetWork netType = " + NetworkUtil.getNetworkType(context));
        // A failure to start the service is logged and swallowed, so onReceive always returns
        // normally.
        try {
            TransmitService.startTransmitWithWhat(context,1);
        } catch (Exception e) {
            PLogger.error("NetworkReceiver", e);
        }


    }
}
