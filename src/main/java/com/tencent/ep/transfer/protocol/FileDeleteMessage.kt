/*
 * Represents a request to delete a list of paths and converts it to and from a payload JSONObject
 * holding a paths array. Decoding takes id and timestamp from the caller, so a parsed message
 * keeps the sender's values rather than the generated defaults.
 */
package com.tencent.ep.transfer.protocol

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 删除文件请求消息。
 *
 * payload:
 *  {
 *    "paths": ["...", "..."]
 *  }
 */
data class FileDeleteMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val paths: List<String>
) : ControlMessage() {

    override val command: ControlCommand = ControlCommand.file_delete

    @Throws(JSONException::class)
    override fun toPayloadData(): JSONObject {
        val data = JSONObject()
        data.put("paths", JSONArray(paths))
        return data
    }

    companion object {
        @Throws(JSONException::class)
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): FileDeleteMessage {
            // A missing or non-array paths field throws JSONException instead of producing an
            // empty list.
            val arr = data.getJSONArray("paths")
            val list = (0 until arr.length()).map { arr.getString(it) }
            return FileDeleteMessage(id = id, timestamp = timestamp, paths = list)
        }
    }
}
