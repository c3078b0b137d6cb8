/*
 * Reads a binding record from one JSON object. The ids and the online flag come from top-level
 * keys. The nested pcDeviceInfo object is parsed only when present. The same object goes to
 * BindingConfig.fromJson, so the config keys sit beside the binding keys.
 */
package com.tencent.ep.transfer.signaling

import org.json.JSONObject

data class BindingInfo(
    val bindingId: String,
    val pcPeerID: String,
    val isOnline: Boolean,
    val pcDeviceInfo: DeviceInfo?,
    val config: BindingConfig = BindingConfig()
) {
    companion object {
        fun fromJson(json: JSONObject): BindingInfo {
            val pcDeviceInfoJson = json.optJSONObject("pcDeviceInfo")
            // Missing ids become empty strings and a missing flag becomes false, rather than
            // failing.
            return BindingInfo(
                bindingId = json.optString("bindingId", ""),
                pcPeerID = json.optString("pcPeerID", ""),
                isOnline = json.optBoolean("isOnline", false),
                pcDeviceInfo = pcDeviceInfoJson?.let { DeviceInfo.fromJson(it) },
                config = BindingConfig.fromJson(json)
            )
        }
    }
}
