/*
 * Holds process-wide shared state and codes for the push module. ManufacturePushManager.init fills
 * the two static fields, PushReporterV2 reads sSharkService at send time, and the TYPE_ codes are
 * compared against the detected device type.
 */
package com.tencent.ep.pushmanu.impl;

import android.content.Context;

import shark.SharkService2;

public class GlobalConstants {
    public static Context sAppContext = null;
    public static SharkService2 sSharkService = null;

    public static final String TAG_PREFIX = "PushManu_";

    public static final String DIAG_TAG = "ANDROID_LOG_DIAG";

    public static final String CHANNEL_ID = "tmf_push_channel";

    public static final String CHANNEL_NAME = "消息推送";

    public static final int TYPE_SHARK = 0;

    public static final int TYPE_HUAWEI = 1;

    public static final int TYPE_XIAOMI = 2;

    public static final int TYPE_OPPO = 3;

    public static final int TYPE_VIVO = 4;

    public static final int TYPE_HONOR = 9;

    public static final int TYPE_FCM = 8;

    public static final int TYPE_MANU = -1;

}
