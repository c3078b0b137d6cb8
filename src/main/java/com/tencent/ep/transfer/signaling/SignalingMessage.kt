/*
 * Models one JSON signaling message exchanged with the PC side, and the companion's factories
 * build each outgoing kind. Every factory takes its type from SignalingType and sets to only for
 * messages aimed at a target device. It packs its arguments into a payload JSONObject, and toJson
 * then turns the message into text. Incoming text goes the other way through fromJson, which works
 * out whether payload is an object or an array and recovers the sender id.
 */
package com.tencent.ep.transfer.signaling

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 信令消息封装类
 * 与PC端交换的信令消息格式
 */
data class SignalingMessage(
    val type: String,
    val to: String? = null,              // 目标设备ID（用于转发消息）
    val payload: JSONObject? = null,
    val payloadArray: JSONArray? = null, // 数组形式的payload
    val from: String? = null             // 发送方设备ID（接收时使用）
) {
    /**
     * 转换为JSON字符串
     */
    fun toJson(): String {
        // Keys are written only when their value is non-null, and from is never written out, so it
        // carries data only on parsed messages.
        val json = JSONObject().apply {
            put("type", type)
            if (to != null) put("to", to)
            // 根据是否有数组数据，设置payload
            if (payload != null) {
                put("payload", payload)
            }
            // Both payload forms share the key payload, so if an instance holds both, this later
            // put replaces the object and only the array is sent.
            if (payloadArray != null) {
                put("payload", payloadArray)
            }
        }
        return json.toString()
    }

    companion object {
        /**
         * 从JSON字符串解析
         */
        @Throws(JSONException::class)
        fun fromJson(json: String): SignalingMessage {
            // Throws JSONException when the text is not a JSON object, and getString below throws
            // when type is absent.
            val jsonObj = JSONObject(json)
            
            // 优先检查payload是否为对象，如果不是则检查是否为数组
            val payloadObj = jsonObj.optJSONObject("payload")
            // At most one payload field gets filled: {"type":"peers","payload":[...]} gives
            // payload = null and payloadArray = the array, while an object payload leaves
            // payloadArray null. A payload of any other kind leaves both null.
            val payloadArr = if (payloadObj == null) jsonObj.optJSONArray("payload") else null
            
            // from prefers the top-level key, and only when that is absent is the payload object's
            // from used. An array payload offers no fallback.
            return SignalingMessage(
                type = jsonObj.getString("type"),
                to = jsonObj.optString("to", null),
                payload = payloadObj,
                payloadArray = payloadArr,
                // 顶层没有from时从payload中读取
                from = jsonObj.optString("from", null) ?: payloadObj?.optString("from", null)
            )
        }

        // ========== 设备信息消息 ==========

        /**
         * 创建设备信息上报消息（注册设备）
         */
        fun deviceInfo(device: DeviceInfo): SignalingMessage {
            // The device's own JSON becomes the payload, and no to is set.
            return SignalingMessage(
                type = SignalingType.DEVICE_INFO,
                payload = device.toJson()
            )
        }

        // ========== 绑定/解绑消息 ==========

        /**
         * 创建绑定请求消息
         */
        fun bindRequest(pcPeerID: String, deviceAlias: String = ""): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.BIND_REQUEST,
                payload = JSONObject().apply {
                    put("pcPeerID", pcPeerID)
                    // An empty alias, the default, omits the key rather than sending an empty
                    // string.
                    if (deviceAlias.isNotEmpty()) {
                        put("deviceAlias", deviceAlias)
                    }
                }
            )
        }

        /**
         * 创建查询绑定列表消息
         */
        fun queryBindings(): SignalingMessage {
            // The payload is an empty object, so toJson emits "payload":{} rather than leaving the
            // key out.
            return SignalingMessage(
                type = SignalingType.QUERY_BINDINGS,
                payload = JSONObject()
            )
        }

        /**
         * 创建解绑消息
         */
        fun unbind(pcPeerID: String): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.UNBIND,
                payload = JSONObject().apply {
                    put("pcPeerID", pcPeerID)
                }
            )
        }

        // ========== 配置管理消息 ==========

        /**
         * 创建修改配置消息
         */
        fun modifyConfig(
            bindingId: String,
            enableAlbumBackup: Boolean? = null,
            enableOptimizeStorage: Boolean? = null,
            thumbnailBackupRange: Int? = null,
            enableAlbumMigrate: Boolean? = null,
            enableAutoBackup: Boolean? = null,
            deviceAlias: String? = null,
            ipList: List<String>? = null
        ): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.MODIFY_CONFIG,
                payload = JSONObject().apply {
                    put("bindingId", bindingId)
                    // Each optional setting is written only when its argument is non-null:
                    // modifyConfig("b1", enableAutoBackup = false) gives payload
                    // {"bindingId":"b1","enableAutoBackup":false}.
                    if (enableAlbumBackup != null) put("enableAlbumBackup", enableAlbumBackup)
                    if (enableOptimizeStorage != null) put("enableOptimizeStorage", enableOptimizeStorage)
                    if (thumbnailBackupRange != null) put("thumbnailBackupRange", thumbnailBackupRange)
                    if (enableAlbumMigrate != null) put("enableAlbumMigrate", enableAlbumMigrate)
                    if (enableAutoBackup != null) put("enableAutoBackup", enableAutoBackup)
                    if (deviceAlias != null) put("deviceAlias", deviceAlias)
                    if (ipList != null) {
                        // The list becomes a JSON array of strings, and an empty list still sends
                        // [].
                        put("ipList", JSONArray(ipList))
                    }
                }
            )
        }

        // ========== WebRTC信令消息 ==========

        /**
         * 创建点对点消息（包装WebRTC信令）
         * @param targetDeviceId 目标设备ID
         * @param payload WebRTC信令数据
         */
        fun message(targetDeviceId: String, payload: JSONObject): SignalingMessage {
            // The caller's JSONObject becomes the payload unchanged under type message.
            return SignalingMessage(
                type = SignalingType.MESSAGE,
                to = targetDeviceId,
                payload = payload
            )
        }

        /**
         * 创建连接请求消息
         */
        fun requestConnection(targetDeviceId: String): SignalingMessage {
            // The target id appears both in to and as payload.deviceId.
            return SignalingMessage(
                type = SignalingType.REQUEST_CONNECTION,
                to = targetDeviceId,
                payload = JSONObject().apply {
                    put("deviceId", targetDeviceId)
                }
            )
        }

        /**
         * 创建同意连接消息
         */
        fun acceptConnection(targetDeviceId: String): SignalingMessage {
            // Uses the same type as requestConnection. The reply differs only in its payload,
            // which holds agree instead of deviceId: true here and false in rejectConnection.
            return SignalingMessage(
                type = SignalingType.REQUEST_CONNECTION,
                to = targetDeviceId,
                payload = JSONObject().apply {
                    put("agree", true)
                }
            )
        }

        /**
         * 创建拒绝连接消息
         */
        fun rejectConnection(targetDeviceId: String): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.REQUEST_CONNECTION,
                to = targetDeviceId,
                payload = JSONObject().apply {
                    put("agree", false)
                }
            )
        }

        /**
         * 创建SDP Offer消息
         * @param targetDeviceId 目标设备ID
         * @param sdp SDP内容
         */
        fun sdpOffer(targetDeviceId: String, sdp: String): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.SDP,
                to = targetDeviceId,
                payload = JSONObject().apply {
                    // The description is nested: payload.sdp is the object
                    // {"type":"offer","sdp":...}, and sdpAnswer differs only in having type
                    // answer.
                    put("sdp", JSONObject().apply {
                        put("type", "offer")
                        put("sdp", sdp)
                    })
                }
            )
        }

        /**
         * 创建SDP Answer消息
         * @param targetDeviceId 目标设备ID
         * @param sdp SDP内容
         */
        fun sdpAnswer(targetDeviceId: String, sdp: String): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.SDP,
                to = targetDeviceId,
                payload = JSONObject().apply {
                    put("sdp", JSONObject().apply {
                        put("type", "answer")
                        put("sdp", sdp)
                    })
                }
            )
        }

        /**
         * 创建ICE候选消息
         * @param targetDeviceId 目标设备ID
         * @param candidate ICE候选字符串
         * @param sdpMid SDP MID
         * @param sdpMLineIndex SDP m-line索引
         */
        @Throws(JSONException::class)
        fun ice(targetDeviceId: String, candidate: String, sdpMid: String?, sdpMLineIndex: Int): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.ICE,
                to = targetDeviceId,
                payload = JSONObject().apply {
                    put("ice", JSONObject().apply {
                        put("candidate", candidate)
                        // sdpMid is left out when null, but sdpMLineIndex is always written.
                        if (sdpMid != null) put("sdpMid", sdpMid)
                        put("sdpMLineIndex", sdpMLineIndex)
                    })
                }
            )
        }

        // ========== 获取AES密钥消息 ==========

        /**
         * 创建获取AES密钥消息
         * @param password 连接密码
         */
        @Throws(JSONException::class)
        fun getAesKey(password: String): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.GET_AES_KEY,
                payload = JSONObject().apply {
                    // The password goes into the payload as given, with no to field.
                    put("password", password)
                }
            )
        }
    }
}
