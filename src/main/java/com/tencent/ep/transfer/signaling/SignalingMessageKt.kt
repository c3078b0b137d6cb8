/*
 * Converts a JSONArray of objects into device or binding lists, element by element and in order.
 */
@file:JvmName("SignalingMessageKt")

package com.tencent.ep.transfer.signaling

import org.json.JSONArray

/**
 * 扩展函数：解析设备列表
 */
fun JSONArray.toDeviceList(): List<DeviceInfo> {
    val list = mutableListOf<DeviceInfo>()
    for (i in 0 until length()) {
        // getJSONObject throws JSONException on a non-object element, so one bad entry fails the
        // whole list. An empty array gives an empty list.
        list.add(DeviceInfo.fromJson(getJSONObject(i)))
    }
    return list
}

/**
 * 扩展函数：解析绑定列表
 */
fun JSONArray.toBindingList(): List<BindingInfo> {
    val list = mutableListOf<BindingInfo>()
    for (i in 0 until length()) {
        list.add(BindingInfo.fromJson(getJSONObject(i)))
    }
    return list
}
