package com.tencent.transfer.tool;

import com.tencent.t4p.newphone.HotspotManager;
import com.tencent.t4p.oldphone.TransferConnection;
import com.tencent.wifi.WifiController2;

import app.AppContext;

import java.io.File;

/**
 * One session of the photo transfer screens, from choosing old or new phone until leaving them:
 * the transfer's folders exist, the Wi-Fi radio is kept on while the session runs, and the
 * hotspot or connection of the session is closed at its end.
 */
public class TransferEnvironment {

    /** Makes the folders the transfer keeps its files in. */
    public static void init() {
        new File(Constant.SDCARD_MUSIC_DIR).mkdirs();
        new File(Constant.SDCARD_THUMBNAIL_DIR).mkdirs();
        new File(Constant.SDCARD_LOCAL_DATA_DIR).mkdirs();
    }

    /** Keeps the Wi-Fi radio on for the session. */
    public static void start() {
        WifiController2.getInstance(AppContext.context).acquireWifiLock();
    }

    /** Closes the session's hotspot or connection and lets the Wi-Fi radio sleep again. */
    public static void stop() {
        HotspotManager.getInstance().stop();
        TransferConnection.getInstance().disconnect();
        WifiController2.getInstance(AppContext.context).releaseWifiLock();
    }

    /** Drops what the session's hotspot and connection hold. */
    public static void release() {
        HotspotManager.getInstance().release();
        TransferConnection.getInstance().release();
    }
}
