/*
 * Represents a request to list the entries under one path, stored in the payload as a single path
 * string; encoding and decoding mirror each other.
 */
package com.tencent.ep.transfer.protocol

import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

/**
 * 拉取文件列表请求消息。
 *
 * payload:
 *  {
 *    "path": "" // 缺省时解析为空字符串
 *  }
 */
data class FileListMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val path: String
) : ControlMessage() {

    override val command: ControlCommand = ControlCommand.file_list

    @Throws(JSONException::class)
    override fun toPayloadData(): JSONObject {
        val data = JSONObject()
        data.put("path", path)
        return data
    }

    companion object {
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): FileListMessage {
            // An absent path decodes to the empty string rather than throwing, which is why this
            // decoder declares no JSONException, unlike the paths-based messages.
            return FileListMessage(
                id = id,
                timestamp = timestamp,
                path = data.optString("path", "")
            )
        }
    }
}
