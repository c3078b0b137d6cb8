package com.tencent.ep.transferui.main

/**
 * 设备事件的界面接收方：各事件动作（DeviceEventListenerXxx）经它拿到 [DataBackupView]。
 */
interface DeviceEventsListener
