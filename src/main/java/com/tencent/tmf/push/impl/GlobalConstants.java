/*
 * Constants and process-wide state for the push code: provider type codes, the notification
 * channel id and name, and static fields holding the application context and shark service.
 */
package com.tencent.tmf.push.impl;

import android.content.Context;

import shark.SharkService2;

/**
 * 用于存放全局使用的常量
 */
public class GlobalConstants {
    public static final int TYPE_SHARK = 0;
    public static final int TYPE_MANU = -1;
    public static final int TYPE_HUAWEI = 1;
    public static final int TYPE_XIAOMI = 2;
    public static final int TYPE_OPPO = 3;
    public static final int TYPE_VIVO = 4;
    public static final int TYPE_FCM = 8;

    public static final String CHANNEL_ID = "tmf_push_channel";
    public static final String CHANNEL_NAME = "消息推送";

    /**
     * Both static holders are assigned outside this class; PushDataDispatcher and PushReporter
     * null-check sSharkService before using it.
     */
    public static Context sAppContext;
    public static SharkService2 sSharkService;
}
