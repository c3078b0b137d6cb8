/*
 * Holds a peer device's identity, addresses and transport options, plus mutable reachability and
 * online state, and converts it to and from the JSON exchanged with devices. fromJson accepts
 * fields either nested in an info object or at the top level, while toJson always writes a flat
 * object. Parsing never fills reachableIp, reachabilityProbed, isOnline, nameUpdatedAtMs or
 * supportsSignalingControl, so they keep their defaults until callers set them.
 * supportsSignalingControl is declared in the class body, so the data class equals, hashCode, copy
 * and toString ignore it.
 */
package com.tencent.ep.transfer.signaling

import org.json.JSONArray
import org.json.JSONObject

/**
 * 设备信息
 *
 * 与设备通信的 JSON 格式一致
 */
data class DeviceInfo(
    /** 设备唯一标识 (PeerID) */
    var deviceId: String,
    
    /** 显示名称 */
    var deviceName: String,
    
    /** 设备类型: "mobile" / "pc" */
    val deviceType: String = "mobile",
    
    /** 平台信息 */
    val platform: String = "android",
    
    /** IP 地址列表 */
    var ipList: List<String>,
    
    /** 支持的传输方式 */
    val supportedTransports: List<String> = listOf("webrtc"),
    
    /** WiFi BSSID (可选) */
    val bssid: String? = null,
    
    /** 端口 (可选) */
    val port: Int? = null,
    
    /** 可达的 IP 地址 */
    var reachableIp: String? = null,
    
    /** 是否已进行可达性探测 */
    var reachabilityProbed: Boolean = false,
    
    /** 是否在线 */
    var isOnline: Boolean = false,
    
    /** 名称最后更新时间戳 */
    var nameUpdatedAtMs: Long = 0
) {
    /**
     * 是否可达
     */
    val isReachable: Boolean get() = reachableIp != null
    
    /**
     * 是否支持 SignalingControl DataChannel
     */
    var supportsSignalingControl: Boolean = false
    
    /**
     * 从 JSON 解析 (兼容设备 format)
     */
    companion object {
        fun fromJson(json: JSONObject): DeviceInfo {
            val peerID = json.optString("peerID", null)
            // peerID takes priority over deviceId, and with neither key present the id is an empty
            // string.
            val deviceId = peerID ?: json.optString("deviceId", "")
            
            val deviceType = json.optString("deviceType", "mobile")
            
            // 尝试从 info 字段解析
            val info = json.optJSONObject("info")
            
            // optString with an empty fallback never returns null, so the top-level deviceName is
            // read only when info is absent, not when info merely lacks the key.
            val deviceName = info?.optString("deviceName", "") ?: json.optString("deviceName", "")
            // The order is info.deviceModel, then info.os, then top-level platform, ending at
            // unknown rather than the constructor's android default.
            val platform = info?.optString("deviceModel", null) 
                ?: info?.optString("os", null) 
                ?: json.optString("platform", "unknown")
            
            val ipListArray = info?.optJSONArray("ipList") ?: json.optJSONArray("ipList")
            val ipList = ipListArray?.let { arr -> (0 until arr.length()).map { arr.getString(it) } } ?: emptyList()
            
            val supportedTransports = info?.optJSONArray("supportedTransports") 
                ?: json.optJSONArray("supportedTransports")
            // Falls back to webrtc only when neither level has the array; an empty array yields an
            // empty list.
            val transports = supportedTransports?.let { arr -> 
                (0 until arr.length()).map { arr.getString(it) } 
            } ?: listOf("webrtc")
            
            val bssid = info?.optString("bssid", null) ?: json.optString("bssid", null)
            // A port of zero or below counts as missing, so a non-positive info port falls through
            // to the top-level one, and 0 in both gives null.
            val port = info?.optInt("port", 0)?.takeIf { it > 0 } ?: json.optInt("port", 0).takeIf { it > 0 }
            
            return DeviceInfo(
                deviceId = deviceId,
                deviceName = deviceName,
                deviceType = deviceType,
                platform = platform,
                ipList = ipList,
                supportedTransports = transports,
                bssid = bssid,
                port = port
            )
        }
        
        /**
         * 判断两个 IP 是否在同一子网
         */
        fun isSameSubnet(ip1: String, ip2: String, prefixLength: Int = 24): Boolean {
            try {
                val parts1 = ip1.split(".")
                val parts2 = ip2.split(".")
                
                if (parts1.size != 4 || parts2.size != 4) return false
                
                val fullBytes = prefixLength / 8
                for (i in 0 until fullBytes) {
                    if (parts1[i] != parts2[i]) return false
                }
                
                val remainingBits = prefixLength % 8
                // With prefix 24 or 32 no partial octet remains, and the matching whole octets
                // decide the result.
                if (remainingBits > 0 && fullBytes < 4) {
                    val mask = (0xFF shl (8 - remainingBits)) and 0xFF
                    val byte1 = parts1[fullBytes].toInt() and mask
                    val byte2 = parts2[fullBytes].toInt() and mask
                    return byte1 == byte2
                }
                
                return true
            } catch (e: Exception) {
                // A non-numeric partial octet, or a prefix above 32 that indexes past the fourth
                // octet, throws and ends up here as false.
                return false
            }
        }
    }
    
    /**
     * 转换为 JSON (设备 format)
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("peerID", deviceId)
            put("deviceType", deviceType)
            put("deviceName", deviceName)
            // platform is written under deviceModel, and os is fixed to Android whatever platform
            // holds.
            put("deviceModel", platform)
            put("os", "Android")
            put("ipList", JSONArray(ipList))
            put("supportedTransports", JSONArray(supportedTransports))
            // A null bssid or port is left out rather than written as JSON null.
            bssid?.let { put("bssid", it) }
            port?.let { put("port", it) }
        }
    }
}
